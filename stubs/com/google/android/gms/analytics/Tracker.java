/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), a tracking service: a plain
 * replacement that logs what it is given, with only the members that the app calls.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logs the hit; the library's Tracker dispatches it to Analytics.
        Log.i(TAG, trackingId + " screen=" + screenName + " " + hit);
    }
}
