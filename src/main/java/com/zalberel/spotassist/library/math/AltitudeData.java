package com.zalberel.spotassist.library.math;

import com.zalberel.spotassist.library.json.StationType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The weather at one altitude (feet above ground; 0 is the surface), one item per data source.
 */
public class AltitudeData {
    private final int altitude;
    private final Map<StationType, AltitudeDataItem> altitudeDataMap = new LinkedHashMap<StationType, AltitudeDataItem>();

    public AltitudeData(int altitude) {
        this.altitude = altitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public Map<StationType, AltitudeDataItem> getAltitudeDataMap() {
        return altitudeDataMap;
    }
}
