// Stand-in for the Google Maps Android API (Google Play services): a marker on the map; it keeps
// the values set on it and leaves its map's marker list when removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private boolean flat;
    private float anchorU = 0.5f, anchorV = 1f;
    private float rotation;

    /** Made by GoogleMap.addMarker, which passes its list of markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        title = options.title;
        flat = options.flat;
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
        icon = descriptor;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public float getRotation() {
        return rotation;
    }

    public void setFlat(boolean value) {
        flat = value;
    }

    public boolean isFlat() {
        return flat;
    }
}
