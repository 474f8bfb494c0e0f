package com.zalberel.spotassist.library.math;

import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.StationType;

/**
 * One row of the station status list: a station of one type with its validity. Header rows
 * (type 1) carry only a title.
 */
public class WeatherStatusData {
    /** 0 for a station row, 1 for a section header. */
    public int type = 0;

    private final String stationTitle;
    private final String validityString;
    private final boolean statusValid;
    private final boolean stationSelected;
    private final IStation station;
    private final StationType stationType;

    public WeatherStatusData(String stationTitle, String validityString, boolean statusValid, boolean stationSelected,
            IStation station, StationType stationType) {
        this.stationTitle = stationTitle;
        this.validityString = validityString;
        this.statusValid = statusValid;
        this.stationSelected = stationSelected;
        this.station = station;
        this.stationType = stationType;
    }

    public String getStationTitle() {
        return stationTitle;
    }

    public String getValidityString() {
        return validityString;
    }

    public boolean isStatusValid() {
        return statusValid;
    }

    public boolean isStationSelected() {
        return stationSelected;
    }

    public IStation getStation() {
        return station;
    }

    public StationType getStationType() {
        return stationType;
    }
}
