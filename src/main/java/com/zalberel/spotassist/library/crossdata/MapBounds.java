/*
 * Rectangle given by its south-west and north-east corners, as passed to
 * IMapDelegate.boundsContainPoint.
 */
package com.zalberel.spotassist.library.crossdata;

public class MapBounds {
    public MapPoint southwest;
    public MapPoint northeast;

    public MapBounds() {
    }

    public MapBounds(MapPoint southwest, MapPoint northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
