// Stand-in for the Google Maps Android API (Google Play services): a marker on the map; it keeps
// its position and leaves its map's marker list when removed (the placeholder map draws no marker,
// so its looks are not kept).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;

    /** Made by GoogleMap.addMarker, which passes its list of markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor descriptor) {
    }

    public void setAnchor(float u, float v) {
    }

    public void setRotation(float degrees) {
    }

    public void setFlat(boolean value) {
    }
}
