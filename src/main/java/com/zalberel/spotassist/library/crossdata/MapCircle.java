/*
 * Describes a circle for IMapDelegate.addCircle: one chainable setter per property, each returning
 * this, plus a slot for the native circle object.
 */
package com.zalberel.spotassist.library.crossdata;

/**
 * A circle of a radius in metres; the map delegate keeps the native circle in it.
 */
public class MapCircle {
    private MapPoint center;
    private double radius;
    private int strokeColor;
    private int fillColor;
    /**
     * Stroke width defaults to 2; both colours default to 0 unless set.
     */
    private float strokeWidth = 2f;
    /**
     * Native circle object for the map delegate; null until setCircleObject is called.
     */
    private Object circleObject;

    public MapCircle center(MapPoint center) { this.center = center; return this; }
    /**
     * The radius is stored as given, with no check for zero or negative values.
     */
    public MapCircle radius(double radius) { this.radius = radius; return this; }
    public MapCircle strokeColor(int color) { this.strokeColor = color; return this; }
    public MapCircle fillColor(int color) { this.fillColor = color; return this; }
    public MapCircle strokeWidth(float width) { this.strokeWidth = width; return this; }

    public MapPoint getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }

    public Object getCircleObject() { return circleObject; }
    public void setCircleObject(Object circleObject) { this.circleObject = circleObject; }
}
