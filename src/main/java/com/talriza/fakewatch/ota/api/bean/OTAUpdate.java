/*
 * Holds the parsed reply of an update check: a success flag, a type string and a list of
 * DatasEntity records, each a flat set of string and int fields with plain getters and setters.
 * JobSchedulerService reads only the flag and the list size to decide whether to notify. The full
 * object goes to registered listeners, and its toString feeds the service's log line.
 */
package com.talriza.fakewatch.ota.api.bean;

import java.util.ArrayList;
import java.util.List;

public class OTAUpdate {
    private boolean isOk;

    private String type;

    /**
     * Starts as an empty list, so a reply that never sets it still gives size 0 and no
     * notification; setDatas stores whatever reference it is given.
     */
    private List<DatasEntity> datas = new ArrayList<>();

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDatas(List<DatasEntity> datas) {
        this.datas = datas;
    }

    public boolean getIsOk() {
        return isOk;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object.
     */
    public List<DatasEntity> getDatas() {
        return datas;
    }

    /**
     * One available update entry; its two int fields default to 0 and the string fields to null
     * when never set.
     */
    public static class DatasEntity {
        private String createdon;
        private String id;
        private String md5;
        private String moreinfo;
        private String softid;
        private String softversion;
        private int updatetype;
        private String updatedon;
        private String url;
        private int watchtype;
        private String softtype;
        private String softname;

        public void setCreatedon(String createdon) {
            this.createdon = createdon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setMoreinfo(String moreinfo) {
            this.moreinfo = moreinfo;
        }

        public void setSoftid(String softid) {
            this.softid = softid;
        }

        public void setSoftname(String softname) {
            this.softname = softname;
        }

        public void setSofttype(String softtype) {
            this.softtype = softtype;
        }

        public void setSoftversion(String softversion) {
            this.softversion = softversion;
        }

        public void setUpdatetype(int updatetype) {
            this.updatetype = updatetype;
        }

        public void setUpdatedon(String updatedon) {
            this.updatedon = updatedon;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWatchtype(int watchtype) {
            this.watchtype = watchtype;
        }

        public String getCreatedon() {
            return createdon;
        }

        public String getId() {
            return id;
        }

        public String getMd5() {
            return md5;
        }

        public String getMoreinfo() {
            return moreinfo;
        }

        public String getSoftid() {
            return softid;
        }

        public String getSoftname() {
            return softname;
        }

        public String getSofttype() {
            return softtype;
        }

        public String getSoftversion() {
            return softversion;
        }

        public int getUpdatetype() {
            return updatetype;
        }

        public String getUpdatedon() {
            return updatedon;
        }

        public String getUrl() {
            return url;
        }

        public int getWatchtype() {
            return watchtype;
        }

        @Override
        public String toString() {
            // Fields appear in a different order than they are declared, with softname right after
            // md5; null fields print as null inside the quotes.
            return "DatasEntity{" +
                    "createdon='" + createdon + '\'' +
                    ", id='" + id + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", softname='" + softname + '\'' +
                    ", moreinfo='" + moreinfo + '\'' +
                    ", softid='" + softid + '\'' +
                    ", softtype='" + softtype + '\'' +
                    ", softversion='" + softversion + '\'' +
                    ", updatetype=" + updatetype +
                    ", updatedon='" + updatedon + '\'' +
                    ", url='" + url + '\'' +
                    ", watchtype=" + watchtype +
                    '}';
        }
    }

    @Override
    public String toString() {
        // The nested list prints through its own toString, which calls DatasEntity.toString on
        // each element, so two entries appear inline as two records; a null list prints as null.
        return "OTAUpdate{" +
                "isOk=" + isOk +
                ", type='" + type + '\'' +
                ", datas=" + datas +
                '}';
    }
}
