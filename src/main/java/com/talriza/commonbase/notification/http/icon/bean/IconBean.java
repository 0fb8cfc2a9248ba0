/*
 * Holds the icon server's JSON answer: a success flag, a message and a data object with the
 * encoded icon.
 */
package com.talriza.commonbase.notification.http.icon.bean;

/**
 * The icon server's answer: the app icon as Base64 text.
 */
public class IconBean {
    private boolean isOk;
    private String info;
    private DataBean data;

    /**
     * The getter name comes from the field isOk, giving the doubled prefix.
     */
    public boolean isIsOk() {
        return isOk;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Base64 text of the icon. Base64Utils.string2Bitmap turns it into a Bitmap.
         */
        private String iconstr;

        public String getIconstr() {
            return iconstr;
        }
    }

    @Override
    public String toString() {
        return "IconBean{" + "isOk=" + isOk + ", info='" + info + '\'' + '}';
    }
}
