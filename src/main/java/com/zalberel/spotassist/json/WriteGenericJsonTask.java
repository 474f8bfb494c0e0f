package com.zalberel.spotassist.json;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the entity with the given method; any 2xx answer is a success with no objects.
 */
public class WriteGenericJsonTask extends JsonRequestTask {
    public WriteGenericJsonTask(String url, Header[] headers, JsonListener listener, String method, HttpEntity entity,
            WeakReference<Context> contextReference) {
        super(url, headers, listener, method, entity, contextReference);
    }

    @Override
    protected List<JsonObject> readResponse(InputStream in) {
        return new ArrayList<JsonObject>();
    }
}
