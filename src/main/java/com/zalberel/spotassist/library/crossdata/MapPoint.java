/*
 * Latitude/longitude pair with value equality and a "lat,lon" string form.
 */
package com.zalberel.spotassist.library.crossdata;

public class MapPoint {
    public double latitude;
    public double longitude;

    public MapPoint() {
    }

    public MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapPoint)) {
            return false;
        }
        MapPoint p = (MapPoint) o;
        // Compares doubles exactly, so two points that differ only by rounding are not equal.
        return latitude == p.latitude && longitude == p.longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        // Produces, for example, "52.5,13.4" for latitude 52.5 and longitude 13.4.
        return latitude + "," + longitude;
    }
}
