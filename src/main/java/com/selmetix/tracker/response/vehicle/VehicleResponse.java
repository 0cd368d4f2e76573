/*
 * Holds the data list of vehicle Datum entries from one vehicles answer.
 */
package com.selmetix.tracker.response.vehicle;

import java.util.List;

public class VehicleResponse {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
