package com.dalvetra.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Device location from the framework's LocationManager (GPS and network providers).
 * <p>
 * Creating it checks the location setting at once, as its callers build it only on the first
 * permission grant and call {@link #checkLocationSettings()} themselves only on later starts.
 * With location switched on, updates start: the last known location is handed over right away
 * (posted to the main thread), then every new fix. With location switched off, the system's
 * location settings screen is started for result {@link #REQUEST_CHECK_SETTINGS} on the activity,
 * whose onActivityResult checks the settings again when the user comes back.
 * The callers hold the location permission before they create it.
 */
public class LocationUtil implements LocationListener {

    public static final int REQUEST_CHECK_SETTINGS = 1123;

    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 0;

    private final Activity activity;
    private final GetLocationListener listener;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface GetLocationListener {
        void updateLocation(Location location);

        void location_Error(String error);
    }

    public LocationUtil(Activity activity, GetLocationListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        checkLocationSettings();
    }

    /**
     * Starts updates when a provider is on; otherwise opens the location settings for result 1123.
     */
    public void checkLocationSettings() {
        if (locationManager == null) {
            listener.location_Error("Location service not available");
            return;
        }
        if (isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER)) {
            startLocationUpdates();
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    REQUEST_CHECK_SETTINGS);
        } catch (ActivityNotFoundException e) {
            listener.location_Error("Location is switched off");
        }
    }

    public void startLocationUpdates() {
        if (locationManager == null) {
            listener.location_Error("Location service not available");
            return;
        }
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!isEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this,
                        Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                final Location lastKnown = last;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.updateLocation(lastKnown);
                    }
                });
            }
        } catch (SecurityException e) {
            listener.location_Error("Location permission not granted");
        }
    }

    public void stop_Location_Update() {
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    private boolean isEnabled(String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        listener.location_Error(provider + " provider disabled");
    }
}
