/*
 * Hands map drawing to the platform. The library builds MapMarker, MapPolygon, MapPolyline and
 * MapCircle descriptions and passes them here to be added, changed or removed. The camera, zoom,
 * bounds and resource-size queries let it place shapes against the platform map.
 */
package com.zalberel.spotassist.library.crossdata;

/**
 * The platform map as the library draws on it.
 */
public interface IMapDelegate {
    boolean isSatelliteMode();

    void setSatelliteMode(boolean value);

    void animateCamera(MapPoint latLng, float zoom);

    /** Distance in metres. */
    float distanceBetween(MapPoint location1, MapPoint location2);

    float getZoom();

    boolean boundsContainPoint(MapBounds bounds, MapPoint point);

    /**
     * Resource bitmap size in pixels; the two methods below give the same bitmap's size in metres.
     */
    int getResourceBitmapWidthPixels(String resourceName);

    int getResourceBitmapHeightPixels(String resourceName);

    float getResourceBitmapWidthMeters(String resourceName);

    float getResourceBitmapHeightMeters(String resourceName);

    void addMarker(MapMarker marker);

    void removeMarker(MapMarker marker);

    /**
     * Maps a native marker object back to the library's MapMarker description.
     */
    MapMarker getMapMarker(Object nativeMarkerObject);

    void showMarkerInfoWindow(MapMarker marker);

    void hideMarkerInfoWindow(MapMarker marker);

    void setMarkerVisible(MapMarker marker, boolean visible);

    void setMarkerIcon(MapMarker marker, String resourceName, int rotation);

    void setMarkerRotation(MapMarker marker, int rotation);

    void addPolygon(MapPolygon polygon);

    void removePolygon(MapPolygon polygon);

    void setPolygonStrokeColor(MapPolygon polygon, int color);

    void addPolyline(MapPolyline polyline);

    void removePolyline(MapPolyline polyline);

    void addCircle(MapCircle circle);

    void removeCircle(MapCircle circle);
}
