/*
 * Stand-in for Flurry's analytics SDK: it logs each event that the app hands it and sends nothing.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d("Flurry", "logEvent " + eventId + " " + parameters);
    }
}
