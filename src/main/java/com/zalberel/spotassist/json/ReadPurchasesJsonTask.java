/*
 * Pulls the purchase list with a GET, replaces all stored Purchase rows with it and passes the
 * records on to the listener.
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
 * Loads the server's purchases ({"results":[...]}) and replaces the stored Purchase rows with them.
 */
public class ReadPurchasesJsonTask extends JsonRequestTask {
    public ReadPurchasesJsonTask(String url, Header[] headers, JsonListener listener, WeakReference<Context> contextReference) {
        super(url, headers, listener, "GET", null, contextReference);
    }

    @Override
    protected List<JsonObject> readResponse(InputStream in) throws IOException {
        // Since replaceAll runs only after parsing succeeds, invalid JSON keeps the old purchases;
        // an empty or missing results array deletes them all.
        List<Purchase> items = ResultsReader.readResults(in, Purchase[].class);
        replaceAll(Purchase.class, items);
        return new ArrayList<JsonObject>(items);
    }
}
