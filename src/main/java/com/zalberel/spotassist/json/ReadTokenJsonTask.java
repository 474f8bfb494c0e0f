package com.zalberel.spotassist.json;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Requests an auth token with the given form; the result holds the one JsonAuthToken read.
 */
public class ReadTokenJsonTask extends JsonRequestTask {
    public ReadTokenJsonTask(String url, JsonListener listener, String method, HttpEntity entity,
            WeakReference<Context> contextReference) {
        super(url, null, listener, method, entity, contextReference);
    }

    @Override
    protected List<JsonObject> readResponse(InputStream in) throws IOException {
        return new TokenReader().readTokenJsonStream(in);
    }
}
