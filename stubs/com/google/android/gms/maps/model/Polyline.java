// Stand-in for the Google Maps SDK's Polyline.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions o;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.o = options;
    }

    public void remove() { owner.remove(this); }
    /**
     * The options' own list, so edits alter this polyline; the Maps SDK returns a copy.
     */
    public List<LatLng> getPoints() { return o.getPoints(); }
    public float getWidth() { return o.getWidth(); }
    public int getColor() { return o.getColor(); }
}
