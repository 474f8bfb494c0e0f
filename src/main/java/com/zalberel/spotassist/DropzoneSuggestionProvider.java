/*
 * Answers search-suggestion queries with a cursor of dropzones whose names match, read from two
 * stored tables: user dropzones and bundled ones. Each row carries the name as its text and the
 * target position and id as extra data for the searching screen. The provider is read-only, and
 * all three write methods throw.
 */
package com.zalberel.spotassist;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.UserDropzone;
import com.zalberel.spotassist.library.crossdata.MapPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Search suggestions for DropzoneDetailsActivity: dropzones whose name contains the query, user
 * dropzones first, then bundled ones not overridden by a user copy. The intent extra data is
 * "lat:lon:dzId"; no SUGGEST_COLUMN_QUERY, so handleIntent reads the extra data.
 */
public class DropzoneSuggestionProvider extends ContentProvider {

    /**
     * Row id, shown text and extra data, in the order addRow fills them.
     */
    private static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA };
    /**
     * Passed to each of the two finds, so up to 100 rows can come back.
     */
    private static final String LIMIT = "50";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // searchable.xml passes the query as the selection argument; without it, it is the last path segment
        String query = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
        // A query in the path is taken only when the path has two or more segments, as its last
        // one.
        if (query == null && uri.getPathSegments().size() > 1) {
            query = uri.getLastPathSegment();
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // A missing or blank query gives an empty cursor instead of listing every dropzone.
        if (query == null || query.trim().length() == 0) {
            return cursor;
        }
        // Wrapped in % for a substring LIKE match; for example, " cap " becomes "%cap%".
        String[] args = { "%" + query.trim() + "%" };

        List<Dropzone> found = new ArrayList<Dropzone>();
        found.addAll(UserDropzone.find(UserDropzone.class, "DZNAME LIKE ?", args, null, "DZNAME", LIMIT));
        // A bundled dropzone whose id is in this set is skipped below, so the user copy is the
        // only one listed.
        Set<Integer> userIds = new HashSet<Integer>();
        for (Dropzone dz : found) {
            userIds.add(dz.getDz_id());
        }
        for (Dropzone dz : Dropzone.find(Dropzone.class, "DZNAME LIKE ?", args, null, "DZNAME", LIMIT)) {
            if (!userIds.contains(dz.getDz_id())) {
                found.add(dz);
            }
        }

        // Row ids count from 0 in list order, with user matches first.
        long rowId = 0;
        for (Dropzone dz : found) {
            MapPoint p = dz.getTargetLatLng();
            // Extra data is latitude, longitude and id joined by colons, for example 51.5:-0.1:42.
            cursor.addRow(new Object[] { rowId++, dz.getDz_name(), p.latitude + ":" + p.longitude + ":" + dz.getDz_id() });
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
