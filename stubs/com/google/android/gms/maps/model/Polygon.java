// Stand-in for the Google Maps SDK's Polygon.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final PolygonOptions o;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.o = options;
    }

    public void remove() { owner.remove(this); }
    /**
     * Returns the options' own list, so edits to it change this polygon; the Maps SDK returns a
     * fresh list on each call.
     */
    public List<LatLng> getPoints() { return o.getPoints(); }
    public List<List<LatLng>> getHoles() { return o.getHoles(); }
    public int getStrokeColor() { return o.getStrokeColor(); }
    public void setStrokeColor(int color) { o.strokeColor(color); }
    public int getFillColor() { return o.getFillColor(); }
    public float getStrokeWidth() { return o.getStrokeWidth(); }
}
