// Stand-in for the Google Maps SDK's LatLngBounds (may cross the antimeridian, as in the real SDK).
package com.google.android.gms.maps.model;

/**
 * Equality here is identity, unlike the Maps SDK, where bounds with equal corners are equal.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean inLat = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        double w = southwest.longitude, e = northeast.longitude, x = point.longitude;
        boolean inLng = w <= e ? (w <= x && x <= e) : (w <= x || x <= e);
        return inLat && inLng;
    }
}
