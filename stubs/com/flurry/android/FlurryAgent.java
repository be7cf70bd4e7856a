package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which no registry serves: it sends nothing and only
 * logs the sessions.
 */
public class FlurryAgent {

    /**
     * apiKey is ignored here; real Flurry starts its session under that key.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "analytics stand-in: session started");
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "analytics stand-in: session ended");
    }
}
