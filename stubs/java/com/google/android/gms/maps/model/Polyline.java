// Stand-in for the Google Maps Android API (Google Play services): a line on the map; it keeps its
// points and style and leaves its map's polyline list when removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    /** Made by GoogleMap.addPolyline, which passes its list of polylines. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
