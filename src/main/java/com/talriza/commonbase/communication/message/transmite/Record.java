/*
 * Carries a list of recordings, each a file name with an isOK flag, plus an int type meant to hold
 * ALL (0), TOWATCH (1) or TOPHONE (2). The no-argument constructor starts with an empty list and
 * type -1, which is none of those three constants. Nothing here checks that a type set later is
 * one of them.
 */
package com.talriza.commonbase.communication.message.transmite;

import java.util.ArrayList;
import java.util.List;

// 手机和手表  录音
public class Record {

    // 每条录音
    private List<Item> recordList;

    // 录音类型，取值见 ALL / TOWATCH / TOPHONE
    private int type = -1;

    // 录音类型：0 ;1 ;2
    public static final int ALL = 0;
    public static final int TOWATCH = 1;
    public static final int TOPHONE = 2;

    public Record() {
        recordList = new ArrayList<>();
    }

    /**
     * Keeps the given list reference rather than copying it, so the caller and this object share
     * one list.
     */
    public Record(List<Item> recordList, int type) {
        this.recordList = recordList;
        this.type = type;
    }

    public List<Item> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<Item> recordList) {
        this.recordList = recordList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 每条录音
    public static class Item {

        private String fileName;

        /**
         * Defaults to true when an Item is built with the no-argument constructor.
         */
        private boolean isOK = true;

        public Item() {
        }

        public Item(String fileName, boolean isOK) {
            this.fileName = fileName;
            this.isOK = isOK;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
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
                    "fileName='" + fileName + '\'' +
                    ", isOK=" + isOK +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Record{" +
                "recordList=" + recordList +
                ", type=" + type +
                '}';
    }

}
