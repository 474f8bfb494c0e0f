package com.zalberel.spotassist.json;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes canopies as the {"results":[...]} JSON that ResultsReader reads.
 */
public class CanopyWriter {
    public void writeCanopiesJsonStream(OutputStream out, List<UserCanopy> canopies) throws IOException {
        ResultsReader.writeResults(out, canopies);
    }
}
