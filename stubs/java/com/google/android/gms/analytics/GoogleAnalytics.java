// Stand-in for Google Analytics (Google Play services): hands out Trackers, which send nothing on.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
