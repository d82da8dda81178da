/*
 * Read-only wrapper around the formatted_address string of one result.
 */
package com.teltelix.passenger.pojo;

public class GeocodingAddressList
{
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
