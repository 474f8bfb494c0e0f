/*
 * Fetches the canopy list with a GET and makes it the entire stored Canopy table; the listener
 * then gets the same records.
 */
package com.zalberel.spotassist.json;

import android.content.Context;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the server's canopies ({"results":[...]}) and replaces the stored Canopy rows with them.
 */
public class ReadCanopiesJsonTask extends JsonRequestTask {
    public ReadCanopiesJsonTask(String url, Header[] headers, JsonListener listener, WeakReference<Context> contextReference) {
        super(url, headers, listener, "GET", null, contextReference);
    }

    @Override
    protected List<JsonObject> readResponse(InputStream in) throws IOException {
        // Malformed JSON throws before any row is touched, while a missing results array gives an
        // empty list that still clears the table.
        List<Canopy> items = ResultsReader.readResults(in, Canopy[].class);
        replaceAll(Canopy.class, items);
        return new ArrayList<JsonObject>(items);
    }
}
