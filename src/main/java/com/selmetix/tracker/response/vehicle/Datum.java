/*
 * Holds one entry of the vehicles answer: its imei, name, active and status values, all strings
 * and only readable through getters.
 */
package com.selmetix.tracker.response.vehicle;

public class Datum {
    private String imei;
    private String name;
    private String active;
    private String status;

    public String getImei() {
        return imei;
    }

    public String getName() {
        return name;
    }

    public String getActive() {
        return active;
    }

    public String getStatus() {
        return status;
    }
}
