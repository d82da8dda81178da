// Stand-in for Google Analytics (Google Play services): a tracker that takes the hits sent to it and
// sends nothing on.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
