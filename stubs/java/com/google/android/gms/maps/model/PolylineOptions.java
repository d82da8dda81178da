// Stand-in for the Google Maps Android API (Google Play services): the settings of a new polyline
// (the placeholder map draws no line).
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        return this;
    }

    public PolylineOptions width(float value) {
        return this;
    }

    public PolylineOptions color(int value) {
        return this;
    }

    public PolylineOptions geodesic(boolean value) {
        return this;
    }
}
