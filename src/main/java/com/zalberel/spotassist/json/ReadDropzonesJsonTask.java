/*
 * Downloads the dropzone list with a GET, swaps it in for every stored Dropzone row and hands the
 * parsed records to the listener.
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
 * Loads the server's dropzones ({"results":[...]}) and replaces the stored Dropzone rows with them.
 */
public class ReadDropzonesJsonTask extends JsonRequestTask {
    public ReadDropzonesJsonTask(String url, Header[] headers, JsonListener listener, WeakReference<Context> contextReference) {
        super(url, headers, listener, "GET", null, contextReference);
    }

    @Override
    protected List<JsonObject> readResponse(InputStream in) throws IOException {
        // Parsing comes first, so bad JSON leaves the stored rows as they were; an absent results
        // array, though, empties the table.
        List<Dropzone> items = ResultsReader.readResults(in, Dropzone[].class);
        replaceAll(Dropzone.class, items);
        return new ArrayList<JsonObject>(items);
    }
}
