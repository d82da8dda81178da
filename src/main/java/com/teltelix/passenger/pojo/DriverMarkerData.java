/*
 * Pairs a driver position, held as a Google Maps LatLng, with a PicassoMarker. Both use plain
 * setters and getters with no checks, so either can be null or changed without the other.
 */
package com.teltelix.passenger.pojo;

import com.google.android.gms.maps.model.LatLng;
import com.dalvetra.utilities.PicassoMarker;

public class DriverMarkerData
{
    private LatLng driverLatLong;
    private PicassoMarker driverMarker;

    public LatLng getDriverLatLong() {
        return driverLatLong;
    }

    public void setDriverLatLong(LatLng driverLatLong) {
        this.driverLatLong = driverLatLong;
    }

    public PicassoMarker getDriverMarker() {
        return driverMarker;
    }

    public void setDriverMarker(PicassoMarker driverMarker) {
        this.driverMarker = driverMarker;
    }
}
