// Stand-in for the Google Maps Android API (Google Play services): the settings of a new marker
// (its position; the placeholder map draws no marker).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        return this;
    }

    public MarkerOptions title(String text) {
        return this;
    }

    public MarkerOptions flat(boolean value) {
        return this;
    }
}
