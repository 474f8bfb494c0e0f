package com.zalberel.spotassist.library.db;

import com.zalberel.spotassist.library.crossdata.IUserDropzoneStation;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.json.IRaobStation;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.StationType;

import java.util.List;

/**
 * Reads stored weather stations and the user's station choices per dropzone.
 */
public interface IStationDbReader {
    List<IStation> getStations(MapPoint position);

    List<IRaobStation> getRaobStations(MapPoint position);

    List<IUserDropzoneStation> getUserDropzoneStations(int dzId);

    /**
     * Replaces any earlier choice of this station type for the dropzone.
     */
    void saveUserDropzoneStation(int dzId, String stationId, StationType type);
}
