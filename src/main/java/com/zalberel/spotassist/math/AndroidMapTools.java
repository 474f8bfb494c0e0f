/*
 * Each public converter measures one side of the bounds in metres and scales by that side's pixel
 * count, so callers must pass the same bounds and screen extent the map is drawn with. Height uses
 * a plain degree length, while width also shrinks by the cosine of the middle latitude.
 */
package com.zalberel.spotassist.math;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Converts metres to screen pixels and back across the visible map bounds: the bounds' north-south span
 * fills the given height, the east-west span (at the centre latitude) the given width.
 */
public class AndroidMapTools {

    /**
     * One degree along a great circle of a sphere of radius 6371000 m, about 111195 m.
     */
    private static final double METERS_PER_DEGREE = Math.PI / 180 * 6371000;

    public static double boundsHeightMeters(LatLngBounds bounds) {
        return (bounds.northeast.latitude - bounds.southwest.latitude) * METERS_PER_DEGREE;
    }

    public static double boundsWidthMeters(LatLngBounds bounds) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            // For example, a southwest longitude of 170 and a northeast longitude of -170 give
            // -340, and adding 360 gives the 20 degrees actually spanned.
            lngSpan += 360; // bounds across the antimeridian
        }
        double centerLat = (bounds.northeast.latitude + bounds.southwest.latitude) / 2;
        // At latitude 60 the cosine is 0.5, so 20 degrees span about 20 × 111195 × 0.5 = 1111950
        // m.
        return lngSpan * METERS_PER_DEGREE * Math.cos(Math.toRadians(centerLat));
    }

    public static float screenHeightMetersToPixels(LatLngBounds bounds, int screenHeightPixels, double meters) {
        return metersToPixels(boundsHeightMeters(bounds), screenHeightPixels, meters);
    }

    public static float screenWidthMetersToPixels(LatLngBounds bounds, int screenWidthPixels, double meters) {
        return metersToPixels(boundsWidthMeters(bounds), screenWidthPixels, meters);
    }

    public static float screenHeightPixelsToMeters(LatLngBounds bounds, int screenHeightPixels, double pixels) {
        return pixelsToMeters(boundsHeightMeters(bounds), screenHeightPixels, pixels);
    }

    public static float screenWidthPixelsToMeters(LatLngBounds bounds, int screenWidthPixels, double pixels) {
        return pixelsToMeters(boundsWidthMeters(bounds), screenWidthPixels, pixels);
    }

    private static float pixelsToMeters(double spanMeters, int spanPixels, double pixels) {
        // A zero or negative pixel span returns 0 rather than producing an infinite or NaN ratio.
        if (spanPixels <= 0) {
            return 0;
        }
        return (float) (pixels * spanMeters / spanPixels);
    }

    private static float metersToPixels(double spanMeters, int spanPixels, double meters) {
        // Zero-height or inverted bounds are handled the same way; otherwise 200 m on a 1000 m
        // span drawn across 500 px gives 100 px.
        if (spanMeters <= 0) {
            return 0;
        }
        return (float) (meters * spanPixels / spanMeters);
    }
}
