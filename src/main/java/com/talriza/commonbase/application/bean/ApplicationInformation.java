/*
 * Immutable pair of package name and version name for an installed package; the version is null
 * when the package declares none.
 */
package com.talriza.commonbase.application.bean;

/**
 * 已安装应用
 */
public class ApplicationInformation {
    private String pkgName;
    private String version;

    public ApplicationInformation(String pkgName, String version) {
        this.pkgName = pkgName;
        this.version = version;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersion() {
        return version;
    }
}
