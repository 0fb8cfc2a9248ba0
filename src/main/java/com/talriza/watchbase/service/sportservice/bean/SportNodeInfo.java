/*
 * Database row for one sample of a workout, grouped under a session by belongid and exported by
 * UploadSportUtil in id order. The accessors are camel case (getBelongId), but the field keeps its
 * lower-case name. That field name is what the export query filters on.
 */
package com.talriza.watchbase.service.sportservice.bean;

/**
 * 运动节点, saved every 12 s: a session's (belongid) steps, distance (km), calories, position,
 * heart rate, type (2 walking, 3 running, 4 riding), pace, distance and speed (km/h) since the
 * last node.
 */
public class SportNodeInfo {
    /**
     * Has no accessors. UploadSportUtil orders nodes by this column.
     */
    private int id;
    /**
     * Must equal the session id given to UploadSportUtil, whose query filters on the column named
     * belongid.
     */
    private String belongid;
    private int step;
    /**
     * A double here, whereas SportGoal keeps its distance goal as a float.
     */
    private double distance;
    private double cal;
    /**
     * Starts at 0 like latitude. Copied into a LngLat, a node left at (0,0) counts as unset in
     * DisUtils.
     */
    private double longitude;
    private double latitude;
    private int heartRate;
    private int type;
    /**
     * Kept as text for display, unlike speed, which is numeric.
     */
    private String pace;
    private double perDistance;
    private double speed;
    private String perEndTime;

    public String getBelongId() {
        return belongid;
    }

    public void setBelongId(String belongid) {
        this.belongid = belongid;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCal() {
        return cal;
    }

    public void setCal(double cal) {
        this.cal = cal;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public double getPerDistance() {
        return perDistance;
    }

    public void setPerDistance(double perDistance) {
        this.perDistance = perDistance;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getPerEndTime() {
        return perEndTime;
    }

    public void setPerEndTime(String perEndTime) {
        this.perEndTime = perEndTime;
    }

    @Override
    public String toString() {
        return "SportNodeInfo{" +
                "id=" + id +
                ", belongid='" + belongid + '\'' +
                ", step=" + step +
                ", distance=" + distance +
                ", cal=" + cal +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", heartRate=" + heartRate +
                ", type=" + type +
                ", pace='" + pace + '\'' +
                ", perDistance=" + perDistance +
                ", speed=" + speed +
                ", perEndTime='" + perEndTime + '\'' +
                '}';
    }
}
