// Stand-in for the Google Maps SDK's BitmapDescriptor: keeps the resource id or bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Read-back for tests: the drawable id, or 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Read-back for tests: the bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
