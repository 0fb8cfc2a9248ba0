/*
 * A row holding only a nullable Long id, with a getter, a setter and toString.
 */
package com.talriza.commonbase.database.bean;

/**
 * 心率记录
 */
public class HeartRate {

    private Long id;

    public HeartRate() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "HeartRate{" +
                "id=" + id +
                '}';
    }
}
