/*
 * Holds the data list of over-speed Datum records from one answer.
 */
package com.selmetix.tracker.response.overspeed;

import java.util.List;

public class OverSpeedResponse {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
