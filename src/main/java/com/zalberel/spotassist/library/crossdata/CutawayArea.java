package com.zalberel.spotassist.library.crossdata;

/**
 * A stored cutaway area: its centre and radius in metres. Stored as JSON through Gson.
 */
public class CutawayArea {
    private MapPoint center;
    private double radius_m;

    public CutawayArea() {
    }

    public CutawayArea(MapPoint center, double radius_m) {
        this.center = center;
        this.radius_m = radius_m;
    }

    public MapPoint getCenter() {
        return center;
    }

    public double getRadius_m() {
        return radius_m;
    }
}
