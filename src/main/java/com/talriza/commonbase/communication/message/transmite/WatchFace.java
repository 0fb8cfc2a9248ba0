/*
 * Carries a list of watch faces plus an int type. Each WatchFace.Item describes one face by index,
 * used flag, download URL, storage path and thumbnail URL. The no-argument constructor starts with
 * an empty list and type -1, while the other constructor and setWatchFaceList store the caller's
 * list reference. No Item constructor takes apkPath, so it is filled only through setApkPath.
 */
package com.talriza.commonbase.communication.message.transmite;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘
 */

public class WatchFace {

    // 表盘 列表
    private List<Item> mWatchFaceList;

    /**
     * Stays -1 unless it is given through the two-argument constructor or setType.
     */
    private int type = -1;


    public WatchFace() {
        mWatchFaceList = new ArrayList<>();
    }

    public WatchFace(List<Item> watchFaceList, int type) {
        mWatchFaceList = watchFaceList;
        this.type = type;
    }

    public List<Item> getWatchFaceList() {
        return mWatchFaceList;
    }

    public void setWatchFaceList(List<Item> watchFaceList) {
        mWatchFaceList = watchFaceList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Every field has a setter, so an Item built with fewer fields can be completed afterwards.
     */
    public static class Item{

        // 表盘 ID
        private String index;

        /**
         * Defaults to false, unlike the isOK flags in Music and Record items, which default to
         * true.
         */
        private boolean hasUsed;

        // 表盘 下载的 URL
        private String downloadUrl;

        // 表盘 存放路径
        private String apkPath;

        // 缩略图地址
        private String thumbUrl;

        public Item() {
        }

        /**
         * Sets only the index; every other field stays null or false.
         */
        public Item(String index) {
            this.index = index;
        }

        /**
         * Leaves thumbUrl and apkPath null.
         */
        public Item(String index, boolean hasUsed, String downloadUrl) {
            this.index = index;
            this.hasUsed = hasUsed;
            this.downloadUrl = downloadUrl;
        }

        /**
         * Same as the three-argument form plus thumbUrl; apkPath still stays null.
         */
        public Item(String index, boolean hasUsed, String downloadUrl, String thumbUrl) {
            this.index = index;
            this.hasUsed = hasUsed;
            this.downloadUrl = downloadUrl;
            this.thumbUrl = thumbUrl;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public boolean isHasUsed() {
            return hasUsed;
        }

        public void setHasUsed(boolean hasUsed) {
            this.hasUsed = hasUsed;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String getApkPath() {
            return apkPath;
        }

        public void setApkPath(String apkPath) {
            this.apkPath = apkPath;
        }

        @Override
        public String toString() {
            // Prints all five fields, apkPath included, with the strings in single quotes.
            return "Item{" +
                    "index='" + index + '\'' +
                    ", hasUsed=" + hasUsed +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", apkPath='" + apkPath + '\'' +
                    ", thumbUrl='" + thumbUrl + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "WatchFace{" +
                "mWatchFaceList=" + mWatchFaceList +
                ", type=" + type +
                '}';
    }
}
