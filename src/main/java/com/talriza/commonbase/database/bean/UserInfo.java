/*
 * Mutable holder for a single nullable id, with a getter, a setter and a toString that prints it.
 */
package com.talriza.commonbase.database.bean;

/**
 * 用户信息 (wire type 12)
 */
public class UserInfo {

    private Long id;

    public UserInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                '}';
    }
}
