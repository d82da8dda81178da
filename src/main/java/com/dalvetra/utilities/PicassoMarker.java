package com.dalvetra.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that puts the loaded image on a map marker as its icon. Picasso keeps targets
 * only weakly, so the callers hold on to it while the image loads.
 */
public class PicassoMarker implements Target {

    private final Marker mMarker;

    public PicassoMarker(Marker marker, Context context) {
        this.mMarker = marker;
    }

    public Marker getmMarker() {
        return mMarker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // The marker keeps its default icon.
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
