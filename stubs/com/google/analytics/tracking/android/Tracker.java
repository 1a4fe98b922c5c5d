// Stand-in for the Google Analytics tracker: logs, under the tag GoogleAnalytics,
// the session start and each event that it would send with its tracking id.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setStartSession(boolean startSession) {
        if (startSession) {
            Log.i(TAG, trackingId + " session start");
        }
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
