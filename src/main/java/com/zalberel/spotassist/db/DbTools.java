package com.zalberel.spotassist.db;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app database file: whether it exists, removing it, and copying the initial one from assets.
 */
public class DbTools {
    public static boolean checkDataBase(Context context, String dbName) {
        return context.getDatabasePath(dbName).exists();
    }

    /** Deletes the database file and its journal files. */
    public static boolean eraseDataBase(Context context, String dbName) {
        return context.deleteDatabase(dbName);
    }

    public static void copyDataBaseFromAsset(Context context, String assetName, String dbName) throws IOException {
        File dbFile = context.getDatabasePath(dbName);
        dbFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
