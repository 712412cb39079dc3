// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), which no Maven registry
// here serves: only the members the game calls. Nothing is sent anywhere; each call is logged.
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppMetrica {

    private static final String TAG = "AppMetrica";

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        Log.i(TAG, "activate " + config);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "reportEvent " + eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "reportEvent " + eventName + " " + attributes);
    }

    public static void reportAdRevenue(AdRevenue adRevenue) {
        Log.i(TAG, "reportAdRevenue " + adRevenue);
    }
}
