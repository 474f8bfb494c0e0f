package com.zalberel.spotassist.json;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes purchases as the {"results":[...]} JSON that ResultsReader reads.
 */
public class PurchaseWriter {
    public void writePurchasesJsonStream(OutputStream out, List<Purchase> purchases) throws IOException {
        ResultsReader.writeResults(out, purchases);
    }
}
