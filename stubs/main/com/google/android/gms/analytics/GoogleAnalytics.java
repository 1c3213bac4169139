package com.google.android.gms.analytics;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics (not served): one instance per process that makes trackers, one
 * per tracking id. Hits stay on the device (see Tracker).
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
