// Stand-in for the AppsFlyer attribution SDK (com.appsflyer:af-android-sdk): the real one sends
// install and event traffic to AppsFlyer's servers. This one keeps the calls the app makes and
// writes each event to the log; nothing leaves the machine.
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private boolean debugLog;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void start(Context context) {
        started = devKey != null;
        if (debugLog) Log.d(TAG, "start: " + (started ? "started" : "not initialised"));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
