// Stand-in for the Google Maps Android API (Google Play services): a support Fragment that shows a
// plain placeholder view instead of map tiles and hands its GoogleMap to getMapAsync callbacks on
// the main thread. Touches on the placeholder go to the map (a drag moves the camera).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(229, 227, 223));
        placeholder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return map().onTouch(event);
            }
        });
        return placeholder;
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
