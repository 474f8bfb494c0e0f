package com.zalberel.spotassist.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.orm.SugarRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the server's {"results":[...]} lists of records. The JSON keys are the
 * records' own field names; the ORM's id and table fields are neither read nor written.
 */
public class ResultsReader {
    static final Gson recordGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == SugarRecord.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).serializeNulls().create();

    /**
     * Returns the records of the "results" array; an absent or null array gives an empty list.
     * Malformed JSON throws.
     */
    public static <T> List<T> readResults(InputStream in, Class<T[]> arrayType) throws IOException {
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            JsonElement results = JsonParser.parseReader(reader).getAsJsonObject().get("results");
            T[] items = results == null ? null : recordGson.fromJson(results, arrayType);
            return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
        } catch (RuntimeException e) {
            throw new IOException("Invalid JSON: " + e.getMessage(), e);
        }
    }

    /** Writes {"results":[...]} with the records' fields; the stream is flushed, not closed. */
    public static void writeResults(OutputStream out, List<?> records) throws IOException {
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        recordGson.toJson(Collections.singletonMap("results", records), writer);
        writer.flush();
    }
}
