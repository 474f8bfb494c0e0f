package com.zalberel.spotassist;

import android.net.Uri;
import android.provider.Settings;

import com.zalberel.spotassist.stubserver.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Test support: the stand-in API server on the port of R.string.default_api_url, and a device id. */
public final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    /** Starts the server once per test run; each test gets a device id, as a real device has. */
    public static synchronized void start() {
        if (server == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.default_api_url);
            server = ApiServer.start(Uri.parse(url).getPort(), new File("stubs/api-data"));
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }
}
