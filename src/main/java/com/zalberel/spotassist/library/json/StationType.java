package com.zalberel.spotassist.library.json;

/**
 * Station data types; the constant names are the station_type names of the stations JSON.
 */
public enum StationType {
    windsaloft,
    METAR,
    TAF,
    openweather,
    rawinsonde
}
