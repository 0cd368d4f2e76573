package com.selmetix.tracker.response.overspeed;

/**
 * One recorded speed of a vehicle and when it was recorded (yyyy-MM-dd and HH:mm:ss).
 */
public class Datum {
    private String speed;
    private String date;
    private String time;

    public String getSpeed() {
        return speed;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
