/*
 * Stand-in for Facebook app events (com.facebook.appevents), a tracking service: a plain
 * replacement that logs what it is given, with only the members that the app calls.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only logged here, whereas the Facebook SDK queues app events and uploads them.
        Log.i(TAG, eventName + " " + parameters);
    }
}
