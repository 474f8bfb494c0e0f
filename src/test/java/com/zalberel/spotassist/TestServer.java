package com.zalberel.spotassist;

import android.net.Uri;
import android.provider.Settings;

import com.zalberel.spotassist.stubserver.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Test support: the stand-in API server on the port of R.string.default_api_url, and a device id. */
public final class TestServer {
    /** JVM-wide key: each Robolectric sandbox (e.g. another GraphicsMode) loads this class anew. */
    private static final String KEY = "spotassist.test.server";

    private TestServer() {
    }

    /** Starts the server once per test run; each test gets a device id, as a real device has. */
    public static void start() {
        synchronized (System.class) {
            if (System.getProperties().get(KEY) == null) {
                String url = RuntimeEnvironment.getApplication().getString(R.string.default_api_url);
                System.getProperties().put(KEY, ApiServer.start(Uri.parse(url).getPort(), new File("stubs/api-data")));
            }
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }
}
