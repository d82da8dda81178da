// Stand-in for the Google Maps Android API (Google Play services): a marker image, either a
// drawable resource id or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable id this image was made from, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap this image was made from, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
