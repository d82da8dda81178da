// Stand-in for the Google Maps Android API (Google Play services): the settings of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xff000000;
    boolean geodesic;

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolylineOptions width(float value) {
        width = value;
        return this;
    }

    public PolylineOptions color(int value) {
        color = value;
        return this;
    }

    public PolylineOptions geodesic(boolean value) {
        geodesic = value;
        return this;
    }
}
