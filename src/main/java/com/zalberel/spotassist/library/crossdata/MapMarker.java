/*
 * Describes a marker for IMapDelegate.addMarker, with chainable setters and plain getters that the
 * delegate reads. Besides position, title and snippet, it carries an icon resource name, an
 * optional second resource with its own rotation, and the native marker object once that is set.
 */
package com.zalberel.spotassist.library.crossdata;

/**
 * A map marker described by the library; the map delegate keeps the native marker in it.
 * Setters return this so a marker is built in one expression.
 */
public class MapMarker {
    private MapPoint position;
    /**
     * Fully opaque unless alpha is set.
     */
    private float alpha = 1.0f;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private String title;
    private String snippet;
    private boolean flat;
    private boolean draggable;
    /**
     * Stored as a float here, while IMapDelegate.setMarkerRotation and setMarkerIcon take the
     * rotation as an int.
     */
    private float rotation;
    private String bitmapResourceName;
    /**
     * Optional second resource; its rotation is held separately in overlapResourceRotation, apart
     * from the marker's own rotation.
     */
    private String overlapResourceName;
    private float overlapResourceRotation;
    /**
     * Native marker object; null until setMarkerObject is called. IMapDelegate.getMapMarker maps
     * from that native object back to this description.
     */
    private Object markerObject;

    public MapMarker position(MapPoint position) { this.position = position; return this; }
    public MapMarker alpha(float alpha) { this.alpha = alpha; return this; }
    /**
     * Sets both anchor coordinates in one call; there is no setter for a single axis.
     */
    public MapMarker anchor(float x, float y) { this.anchorX = x; this.anchorY = y; return this; }
    public MapMarker title(String title) { this.title = title; return this; }
    public MapMarker snippet(String snippet) { this.snippet = snippet; return this; }
    public MapMarker flat(boolean flat) { this.flat = flat; return this; }
    public MapMarker draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MapMarker rotation(float rotation) { this.rotation = rotation; return this; }
    public MapMarker bitmapResourceName(String name) { this.bitmapResourceName = name; return this; }
    public MapMarker overlapResourceName(String name) { this.overlapResourceName = name; return this; }
    public MapMarker overlapResourceRotation(float rotation) { this.overlapResourceRotation = rotation; return this; }

    public MapPoint getPosition() { return position; }
    public float getAlpha() { return alpha; }
    public float getAnchorX() { return anchorX; }
    public float getAnchorY() { return anchorY; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public boolean isFlat() { return flat; }
    public boolean isDraggable() { return draggable; }
    public float getRotation() { return rotation; }
    public String getBitmapResourceName() { return bitmapResourceName; }
    public String getOverlapResourceName() { return overlapResourceName; }
    public float getOverlapResourceRotation() { return overlapResourceRotation; }

    public Object getMarkerObject() { return markerObject; }
    public void setMarkerObject(Object markerObject) { this.markerObject = markerObject; }
}
