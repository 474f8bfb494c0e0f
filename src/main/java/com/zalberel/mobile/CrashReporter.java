package com.zalberel.mobile;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sets up crash reporting and hands its log reporter to the app's analytics helper. Log lines go
 * to the Android log; non-fatal exceptions are also recorded with Crashlytics when enabled.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static CrashReporter instance;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void init(Context context, LogReporterAware logReporterAware, final boolean crashlyticsEnabled) {
        logReporterAware.setLogReporter(new LogReporter() {
            @Override
            public void logMessage(String message) {
                Log.i(TAG, message);
            }

            @Override
            public void logNonFatalException(Throwable throwable) {
                Log.w(TAG, "non-fatal", throwable);
                if (crashlyticsEnabled && throwable != null) {
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                }
            }
        });
    }
}
