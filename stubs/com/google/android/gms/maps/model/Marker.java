// Stand-in for the Google Maps SDK's Marker: its state lives in the options it was added with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions o;
    private boolean infoWindowShown;

    /** Made by the stand-in GoogleMap; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.o = options;
    }

    public void remove() { owner.remove(this); }
    public LatLng getPosition() { return o.getPosition(); }
    public void setPosition(LatLng position) { o.position(position); }
    public String getTitle() { return o.getTitle(); }
    public String getSnippet() { return o.getSnippet(); }
    public float getAlpha() { return o.getAlpha(); }
    public float getRotation() { return o.getRotation(); }
    public void setRotation(float rotation) { o.rotation(rotation); }
    public boolean isFlat() { return o.isFlat(); }
    public boolean isDraggable() { return o.isDraggable(); }
    public void setDraggable(boolean draggable) { o.draggable(draggable); }
    public boolean isVisible() { return o.isVisible(); }
    public void setVisible(boolean visible) { o.visible(visible); }
    public void setIcon(BitmapDescriptor icon) { o.icon(icon); }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    /** Read-back for tests (the real Marker has no icon getter). */
    public BitmapDescriptor getIcon() { return o.getIcon(); }
    public float getAnchorU() { return o.getAnchorU(); }
    public float getAnchorV() { return o.getAnchorV(); }
}
