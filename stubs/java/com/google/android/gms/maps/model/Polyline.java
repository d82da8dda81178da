// Stand-in for the Google Maps Android API (Google Play services): a line on the map; it leaves its
// map's polyline list when removed (the placeholder map draws no line, so its points and style are
// not kept).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;

    /** Made by GoogleMap.addPolyline, which passes its list of polylines. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
