// Stand-in for the Google Maps Android API (Google Play services): a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this move from {@code from}: a new target, and the new zoom if one was given. */
    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition(target, zoom != null ? zoom : from.zoom, from.tilt, from.bearing);
    }
}
