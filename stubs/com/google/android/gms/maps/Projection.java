// Stand-in for the Google Maps SDK's Projection: web-Mercator with 256-px tiles, north up (bearing and tilt ignored).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Only the visible region exists here; the real Projection also converts between screen points
     * and LatLng with toScreenLocation and fromScreenLocation.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256.0 * Math.pow(2.0, camera.zoom);
        double cx = (camera.target.longitude + 180.0) / 360.0 * world;
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, camera.target.latitude))));
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double north = latitudeAt(Math.max(0, cy - height / 2.0) / world);
        double south = latitudeAt(Math.min(world, cy + height / 2.0) / world);
        double west = -180.0, east = 180.0 - 1e-9; // whole world across (LatLng would wrap 180 to -180)
        if (width < world) {
            west = new LatLng(0, (cx - width / 2.0) / world * 360.0 - 180.0).longitude;
            east = new LatLng(0, (cx + width / 2.0) / world * 360.0 - 180.0).longitude;
        }
        LatLng nearLeft = new LatLng(south, west), nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west), farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Latitude at a fraction (0 = top, 1 = bottom) of the Mercator world's height. */
    private static double latitudeAt(double fraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fraction))));
    }
}
