// Stand-in for the Google Maps Android API (Google Play services): told when a map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
