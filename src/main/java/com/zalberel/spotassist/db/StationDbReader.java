/*
 * Builds one SQL shape that serves both station tables. It keeps rows whose closeness to the point
 * exceeds the cosine of 500 km divided by the Earth's radius, orders them by that closeness and
 * keeps at most 50. nearArgs supplies the bound values in placeholder order, and user station
 * choices are read and replaced per dropzone.
 */
package com.zalberel.spotassist.db;

import com.zalberel.spotassist.json.RaobStation;
import com.zalberel.spotassist.json.Station;
import com.zalberel.spotassist.json.UserDropzoneStation;
import com.zalberel.spotassist.library.crossdata.IUserDropzoneStation;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.db.IStationDbReader;
import com.zalberel.spotassist.library.json.IRaobStation;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.StationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads stored stations near a point, nearest first, using the stored sines and cosines: the
 * cosine of the angle between two points is sinLat1*sinLat2 + cosLat1*cosLat2*cos(lon1-lon2).
 */
public class StationDbReader implements IStationDbReader {
    /** Stations farther than this are left out. */
    private static final double MAX_DISTANCE_KM = 500;
    private static final int MAX_STATIONS = 50;
    /**
     * Expands the cosine of the angle between the points with cos(a-b) = cos a cos b + sin a sin
     * b, which needs four bound values taken from the query point.
     */
    private static final String CLOSENESS = "(SINLATRAD * ? + COSLATRAD * ? * (COSLONRAD * ? + SINLONRAD * ?))";

    private static String nearQuery(String table) {
        // A larger cosine means a shorter distance, so the filter is "closeness minus threshold >
        // 0" and the sort is descending.
        return "SELECT * FROM " + table + " WHERE " + CLOSENESS + " - ? > 0 ORDER BY " + CLOSENESS + " DESC LIMIT "
                + MAX_STATIONS;
    }

    private static String[] nearArgs(MapPoint p) {
        double lat = Math.toRadians(p.latitude), lon = Math.toRadians(p.longitude);
        String[] point = { Double.toString(Math.sin(lat)), Double.toString(Math.cos(lat)),
                Double.toString(Math.cos(lon)), Double.toString(Math.sin(lon)) };
        // There are nine placeholders: four in the WHERE closeness, the threshold, and four in the
        // ORDER BY closeness.
        String[] args = new String[9];
        System.arraycopy(point, 0, args, 0, 4);
        // cos(500 / 6371) is about 0.99692; a station 100 km away has a cosine of about 0.99988
        // and is kept.
        args[4] = Double.toString(Math.cos(MAX_DISTANCE_KM / 6371.0));
        System.arraycopy(point, 0, args, 5, 4);
        return args;
    }

    @Override
    public List<IStation> getStations(MapPoint position) {
        // The copy turns the Station list into a list of the interface type, which the Station
        // list itself cannot be cast to.
        return new ArrayList<IStation>(Station.findWithQuery(Station.class, nearQuery("STATION"), nearArgs(position)));
    }

    @Override
    public List<IRaobStation> getRaobStations(MapPoint position) {
        return new ArrayList<IRaobStation>(
                RaobStation.findWithQuery(RaobStation.class, nearQuery("RAOB_STATION"), nearArgs(position)));
    }

    @Override
    public List<IUserDropzoneStation> getUserDropzoneStations(int dzId) {
        return new ArrayList<IUserDropzoneStation>(
                UserDropzoneStation.find(UserDropzoneStation.class, "dzid=?", Integer.toString(dzId)));
    }

    @Override
    public void saveUserDropzoneStation(int dzId, String stationId, StationType type) {
        // Deleting the existing row for this dropzone and type before saving leaves exactly one
        // row for that pair.
        UserDropzoneStation.deleteAll(UserDropzoneStation.class, "dzid=? and station_type=?", Integer.toString(dzId),
                type.name());
        new UserDropzoneStation(dzId, stationId, type).save();
    }
}
