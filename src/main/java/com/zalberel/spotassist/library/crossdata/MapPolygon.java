/*
 * Describes a filled polygon for IMapDelegate.addPolygon, built through chainable setters, with a
 * slot for the native polygon object.
 */
package com.zalberel.spotassist.library.crossdata;

import java.util.List;

/**
 * A filled polygon with an optional hole; the map delegate keeps the native polygon in it.
 */
public class MapPolygon {
    private List<MapPoint> polygonPoints;
    /**
     * Stays null when no hole is set.
     */
    private List<MapPoint> holePoints;
    private int strokeColor;
    /**
     * Stroke width defaults to 2; both colours default to 0 unless set.
     */
    private float strokeWidth = 2f;
    private int fillColor;
    /**
     * Native polygon object; null until setPolygonObject is called.
     */
    private Object polygonObject;

    /**
     * Both point lists are stored as given, not copied, so later changes to a passed list show
     * through the getters.
     */
    public MapPolygon polygonPoints(List<MapPoint> points) { this.polygonPoints = points; return this; }
    public MapPolygon holePoints(List<MapPoint> points) { this.holePoints = points; return this; }
    public MapPolygon strokeColor(int color) { this.strokeColor = color; return this; }
    public MapPolygon strokeWidth(float width) { this.strokeWidth = width; return this; }
    public MapPolygon fillColor(int color) { this.fillColor = color; return this; }

    public List<MapPoint> getPolygonPoints() { return polygonPoints; }
    public List<MapPoint> getHolePoints() { return holePoints; }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getFillColor() { return fillColor; }

    public Object getPolygonObject() { return polygonObject; }
    public void setPolygonObject(Object polygonObject) { this.polygonObject = polygonObject; }
}
