/*
 * Request body that lists installed software: one system version, plus a package name and version
 * for each app. Neither class has getters or setters, so the values are fixed at construction and
 * leave only through serialization.
 */
package com.talriza.fakewatch.ota.api.bean;

import java.util.List;

/**
 * 更新检查: the system's version and each installed app's, posted to the OTA server.
 */
public class OTA {
    private String systemVersion;
    private List<AppInfo> apps;

    public OTA(String systemVersion, List<AppInfo> apps) {
        this.systemVersion = systemVersion;
        this.apps = apps;
    }

    public static class AppInfo {
        private String pkgName;
        private String version;

        public AppInfo(String pkgName, String version) {
            this.pkgName = pkgName;
            this.version = version;
        }
    }
}
