/*
 * Database row for one segment of a workout, grouped by part_belongid and read back through xUtils
 * DbUtils. The start and end times are stored as strings, and the three goal fields mirror
 * SportGoal's distance, time and calories.
 */
package com.talriza.watchbase.service.sportservice.bean;

/**
 * 运动片段: one run of a session between start or resume and pause or stop, with the mode and
 * goals.
 */
public class PartSport {
    /**
     * Has no accessors. UploadSportUtil orders segments by this column, so it sets their order in
     * the export.
     */
    private int id;
    /**
     * Holds the session id. UploadSportUtil selects rows with part_belongid equal to the id, so
     * renaming this field breaks that query.
     */
    private String part_belongid;
    private String part_starttime;
    private String part_endtime;
    private int mode;
    private float goalDistance;
    private int goalTime;
    private int goalCal;

    public String getPartBelongId() {
        return part_belongid;
    }

    public void setPartBelongId(String part_belongid) {
        this.part_belongid = part_belongid;
    }

    public String getPartStartTime() {
        return part_starttime;
    }

    public void setPartStartTime(String part_starttime) {
        this.part_starttime = part_starttime;
    }

    public String getPartEndTime() {
        return part_endtime;
    }

    public void setPartEndTime(String part_endtime) {
        this.part_endtime = part_endtime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getGoalDistance() {
        return goalDistance;
    }

    public void setGoalDistance(float goalDistance) {
        this.goalDistance = goalDistance;
    }

    public int getGoalTime() {
        return goalTime;
    }

    public void setGoalTime(int goalTime) {
        this.goalTime = goalTime;
    }

    public int getGoalCal() {
        return goalCal;
    }

    public void setGoalCal(int goalCal) {
        this.goalCal = goalCal;
    }

    @Override
    public String toString() {
        return "PartSport{" +
                "id=" + id +
                ", part_belongid='" + part_belongid + '\'' +
                ", part_starttime='" + part_starttime + '\'' +
                ", part_endtime='" + part_endtime + '\'' +
                ", mode=" + mode +
                ", goalDistance=" + goalDistance +
                ", goalTime=" + goalTime +
                ", goalCal=" + goalCal +
                '}';
    }
}
