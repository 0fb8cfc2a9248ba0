/*
 * Carries a watch's totals for power, step count, distance and calorie, all held as strings.
 * Gson's @SerializedName maps the fields to the short JSON keys "a" to "d", so the JSON uses those
 * letters rather than the field names.
 */
package com.talriza.commonbase.communication.message.transmite;

import com.google.gson.annotations.SerializedName;

// 手表 同步总的电量和总的步数
public class PowerStep {
    //电量
    @SerializedName("a")
    private String watchPower;

    //步数
    @SerializedName("b")
    private String step;

    //距离
    @SerializedName("c")
    private String distance;

    //卡路里
    @SerializedName("d")
    private String calorie;


    public PowerStep() {
    }

    /**
     * Fills only power and step; distance and calorie stay null, and Gson leaves null fields out
     * of its JSON by default.
     */
    public PowerStep(String watchPower, String step) {
        this.watchPower = watchPower;
        this.step = step;
    }

    /**
     * Takes all four values in the order power, step, distance, calorie.
     */
    public PowerStep(String watchPower, String step, String distance, String calorie) {
        this.watchPower = watchPower;
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
    }

    public String getWatchPower() {
        return watchPower;
    }

    public void setWatchPower(String watchPower) {
        this.watchPower = watchPower;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    @Override
    public String toString() {
        // Prints the Java field names, not the serialized keys a to d.
        return "PowerStep{" +
                "watchPower='" + watchPower + '\'' +
                ", step='" + step + '\'' +
                ", distance='" + distance + '\'' +
                ", calorie='" + calorie + '\'' +
                '}';
    }

}
