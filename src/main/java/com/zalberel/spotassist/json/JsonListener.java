package com.zalberel.spotassist.json;

import java.util.List;

/**
 * Result of a request task; called on the main thread.
 */
public interface JsonListener {
    void onJsonReceived(List<JsonObject> jsons);

    void onJsonFailed(HttpError error);

    void onJsonCancelled();
}
