package com.zalberel.spotassist.json;

import android.content.Context;
import android.os.AsyncTask;

import com.orm.SugarRecord;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One HTTP request on a background thread. A 2xx answer is parsed (and stored) by the subclass
 * there; the listener then hears of the result, a failure (HttpError with the status code, 0 when
 * no answer came) or a cancel on the main thread.
 */
public abstract class JsonRequestTask extends AsyncTask<Void, Void, List<JsonObject>> {
    private final String url;
    private final Header[] headers;
    private final JsonListener listener;
    private final String method;
    private final HttpEntity entity;
    /** The caller's context holder; the requests themselves need no context. */
    protected final WeakReference<Context> contextReference;
    private HttpError error;

    protected JsonRequestTask(String url, Header[] headers, JsonListener listener, String method, HttpEntity entity,
            WeakReference<Context> contextReference) {
        this.url = url;
        this.headers = headers;
        this.listener = listener;
        this.method = method;
        this.entity = entity;
        this.contextReference = contextReference;
    }

    /** Parses a 2xx response body and stores what it holds; runs on the background thread. */
    protected abstract List<JsonObject> readResponse(InputStream in) throws IOException;

    @Override
    protected List<JsonObject> doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            if (headers != null) {
                for (Header h : headers) conn.setRequestProperty(h.getName(), h.getValue());
            }
            if (entity != null) {
                if (entity.getContentType() != null) conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                if (entity.getContentEncoding() != null) conn.setRequestProperty("Content-Encoding", entity.getContentEncoding().getValue());
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                error = new HttpError("HTTP " + status + " " + conn.getResponseMessage(), status);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return readResponse(in);
            }
        } catch (IOException | RuntimeException e) {
            error = new HttpError(e.getMessage() != null ? e.getMessage() : e.toString());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(List<JsonObject> result) {
        if (result != null) listener.onJsonReceived(result);
        else listener.onJsonFailed(error);
    }

    @Override
    protected void onCancelled(List<JsonObject> result) {
        listener.onJsonCancelled();
    }

    /** Replaces every stored row of the type with the given records. */
    protected static <T extends SugarRecord<?>> void replaceAll(Class<T> type, List<T> records) {
        SugarRecord.deleteAll(type);
        SugarRecord.saveInTx(records);
    }
}
