// Stand-in for the metaps offer-wall SDK: it keeps what initialize gave and,
// in place of showing the offer wall, logs each launch with it under the tag metaps.
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {

    private static String initialized;

    public static void initialize(Activity activity, Object receiver, String userId, String appId, String appKey, int mode) {
        initialized = "user=" + userId + " app=" + appId + " key=" + appKey + " mode=" + mode;
    }

    public static void launchOfferWall(Activity activity, String appUuid, String scenarioId) {
        Log.i("metaps", "offer wall uuid=" + appUuid + " scenario=" + scenarioId + " " + initialized);
    }
}
