// Stand-in for the Google Maps SDK's Circle.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    /**
     * Getters read this options object, so later edits to it show through; a Maps SDK circle keeps
     * no link to its options.
     */
    private final CircleOptions o;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.o = options;
    }

    public void remove() { owner.remove(this); }
    public LatLng getCenter() { return o.getCenter(); }
    public double getRadius() { return o.getRadius(); }
    public int getStrokeColor() { return o.getStrokeColor(); }
    public int getFillColor() { return o.getFillColor(); }
    public float getStrokeWidth() { return o.getStrokeWidth(); }
}
