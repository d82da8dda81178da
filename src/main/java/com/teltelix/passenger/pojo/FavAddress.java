/*
 * Read-only saved address with addressID, address1, lat, lng and locationType, all Strings, so lat
 * and lng need parsing before any numeric use.
 */
package com.teltelix.passenger.pojo;

public class FavAddress
{
    private String addressID, address1, lat, lng, locationType;

    public String getAddressID() {
        return addressID;
    }

    public String getAddress1() {
        return address1;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLocationType() {
        return locationType;
    }
}
