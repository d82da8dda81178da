/*
 * Read-only geocoding answer: a status string and a list of GeocodingAddressList results, each of
 * which holds only formatted_address.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class GeocodingResponse
{
    private String status;
    private ArrayList<GeocodingAddressList> results;

    public String getStatus() {
        return status;
    }

    public ArrayList<GeocodingAddressList> getResults() {
        return results;
    }
}
