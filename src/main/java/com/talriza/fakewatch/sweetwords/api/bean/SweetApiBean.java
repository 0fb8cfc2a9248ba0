/*
 * Holds a paired friend's details, filled from JSON and read only through getters. The caller
 * attaches the head image afterwards with setHeadBitmap. toString leaves the bitmap out, so
 * logging a bean never prints image data.
 */
package com.talriza.fakewatch.sweetwords.api.bean;

import android.graphics.Bitmap;

/**
 * 蜜语好友: the bind state (0 unbound, 1 bound), the friend's name and head image URL; the
 * downloaded head image is not part of the JSON.
 */
public class SweetApiBean {
    /**
     * Only the values 0 and 1 are meaningful. The class does nothing to stop any other int from
     * arriving.
     */
    private int bindstate;
    private String nickname;
    private String img;
    private transient Bitmap headBitmap;

    public int getBindstate() {
        return bindstate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public Bitmap getHeadBitmap() {
        return headBitmap;
    }

    public void setHeadBitmap(Bitmap headBitmap) {
        this.headBitmap = headBitmap;
    }

    @Override
    public String toString() {
        return "SweetApiBean{" + "bindstate=" + bindstate + ", nickname='" + nickname + '\'' + ", img='" + img + '\'' + '}';
    }
}
