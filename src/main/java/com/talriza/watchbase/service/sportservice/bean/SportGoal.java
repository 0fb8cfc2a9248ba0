package com.talriza.watchbase.service.sportservice.bean;

/**
 * 运动目标: distance in km, time in minutes, calories in kcal; 0 is no goal.
 */
public class SportGoal {
    private float distance;
    private int time;
    private int cal;

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }
}
