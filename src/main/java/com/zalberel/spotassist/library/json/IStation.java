package com.zalberel.spotassist.library.json;

import java.util.List;

/**
 * A weather station as read back from the database: its place, its types and the latest data
 * kept for each type.
 */
public interface IStation {
    String getStation_id();

    String getStationTitle();

    double getLat();

    double getLon();

    List<StationType> getStationTypes();

    List<Metar> getMetars();

    Taf getTaf();

    Windaloft getWindaloft();

    OpenWeather getOpenweather();
}
