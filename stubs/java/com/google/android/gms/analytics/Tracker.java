// Stand-in for Google Analytics (Google Play services): a tracker that keeps every hit sent to it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    /** The hits sent, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public int getConfigResId() {
        return configResId;
    }

    public void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}
