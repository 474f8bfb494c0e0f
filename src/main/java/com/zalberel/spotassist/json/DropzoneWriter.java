package com.zalberel.spotassist.json;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes dropzones as the {"results":[...]} JSON that ResultsReader reads.
 */
public class DropzoneWriter {
    public void writeDropzonesJsonStream(OutputStream out, List<UserDropzone> dropzones) throws IOException {
        ResultsReader.writeResults(out, dropzones);
    }
}
