// Stand-in for the Google Maps Android API (Google Play services): a marker image (the placeholder
// map draws no marker, so the image is not kept).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
