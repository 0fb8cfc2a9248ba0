/*
 * Carries a list of Music.Item entries, each a music ID with an isOK flag, plus an int type. The
 * no-argument constructor starts with an empty list and type -1. The two-argument constructor and
 * the setters keep the caller's list reference, so later changes to that list show through here.
 */
package com.talriza.commonbase.communication.message.transmite;

import java.util.ArrayList;
import java.util.List;

// 手表 音乐列表
public class Music {

    // 列表
    private List<Item> musicIDs;

    /**
     * Stays -1 unless it is set through the two-argument constructor or setType.
     */
    private int type = -1;

    public Music() {
        musicIDs = new ArrayList<>();
    }

    public Music(List<Item> musicIDs, int type) {
        this.musicIDs = musicIDs;
        this.type = type;
    }

    public List<Item> getMusicIDs() {
        return musicIDs;
    }

    public void setMusicIDs(List<Item> musicIDs) {
        this.musicIDs = musicIDs;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 每一首 音乐
    public static class Item {
        private String musicID;
        /**
         * Starts true, so an Item built with the no-argument constructor counts as OK until
         * setOK(false) is called.
         */
        private boolean isOK = true;

        public Item() {
        }

        public Item(String musicID, boolean isOK) {
            this.musicID = musicID;
            this.isOK = isOK;
        }

        public String getMusicID() {
            return musicID;
        }

        public void setMusicID(String musicID) {
            this.musicID = musicID;
        }

        public boolean isOK() {
            return isOK;
        }

        public void setOK(boolean OK) {
            isOK = OK;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "musicID='" + musicID + '\'' +
                    ", isOK=" + isOK +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Music{" +
                "musicIDs=" + musicIDs +
                ", type=" + type +
                '}';
    }


}
