/*
 * Describes a line for IMapDelegate.addPolyline, with chainable setters and a slot for the native
 * polyline object.
 */
package com.zalberel.spotassist.library.crossdata;

import java.util.List;

/**
 * A line through points; the map delegate keeps the native polyline in it.
 */
public class MapPolyline {
    private List<MapPoint> points;
    /**
     * Width defaults to 2 and colour to 0 unless set.
     */
    private float width = 2f;
    private int color;
    private Object polylineObject;

    /**
     * The point list is stored as given, not copied.
     */
    public MapPolyline points(List<MapPoint> points) { this.points = points; return this; }
    public MapPolyline width(float width) { this.width = width; return this; }
    public MapPolyline color(int color) { this.color = color; return this; }

    public List<MapPoint> getPoints() { return points; }
    public float getWidth() { return width; }
    public int getColor() { return color; }

    public Object getPolylineObject() { return polylineObject; }
    public void setPolylineObject(Object polylineObject) { this.polylineObject = polylineObject; }
}
