package com.zalberel.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Usage events. No analytics service is reached: events, screens and user data go to the
 * Android log.
 */
public class AnalyticsReporter {
    private static final String TAG = "AnalyticsReporter";
    private static AnalyticsReporter instance;

    private boolean optOut = false;
    private String userId;

    public static synchronized AnalyticsReporter getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    /**
     * The keys name the analytics and sign-in apps; with optOut set nothing is reported.
     */
    public void init(Context context, String apiKey, String fbAppId, boolean optOut) {
        this.optOut = optOut;
        log("init " + context.getPackageName());
    }

    private void log(String line) {
        if (!optOut) {
            Log.i(TAG, line);
        }
    }

    public void reportScreenOpen(String screen) {
        log("screen open: " + screen);
    }

    public void reportScreenClose(String screen) {
        log("screen close: " + screen);
    }

    public void reportEvent(String name, Map<String, Object> properties) {
        log("event: " + name + (properties != null && !properties.isEmpty() ? " " + properties : "") + " user=" + userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        log("user id: " + userId);
    }

    public void setUserProperty(String key, String value) {
        log("user property: " + key + "=" + value);
    }
}
