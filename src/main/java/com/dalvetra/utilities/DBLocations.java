package com.dalvetra.utilities;

/**
 * One stored address: the formatted address, its coordinates as strings and its name (the title
 * or location type it was saved with, "" for recent searches).
 */
public class DBLocations {

    private final String formattedAddress;
    private final String latitude;
    private final String longitude;
    private final String addressName;

    public DBLocations(String formattedAddress, String latitude, String longitude, String addressName) {
        this.formattedAddress = formattedAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressName = addressName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddressName() {
        return addressName;
    }
}
