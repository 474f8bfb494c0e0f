package com.zalberel.mobile;

import android.content.Context;

import de.mrapp.android.dialog.adapter.ArrayRecyclerViewAdapter;

import java.util.List;

/**
 * Dialog list rows of text, each with the drawable of the same position at its start. The
 * dialog builder's setAdapter takes it (with a null layout manager for a plain list).
 */
public class ArrayAdapterWithIcon extends ArrayRecyclerViewAdapter {

    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
        super(android.R.layout.simple_list_item_1, items.toArray(new CharSequence[0]), toIntArray(images));
    }

    private static int[] toIntArray(List<Integer> images) {
        int[] ids = new int[images.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = images.get(i);
        }
        return ids;
    }
}
