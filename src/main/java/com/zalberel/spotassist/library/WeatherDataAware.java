package com.zalberel.spotassist.library;

/**
 * Told by a WeatherDataProvider when stations or their data are read back or fail.
 */
public interface WeatherDataAware {
    void stationsReceived(WeatherDataProvider weatherDataProvider);

    void weatherStationReceived(WeatherDataProvider weatherDataProvider);

    void weatherStationFailed(WeatherDataProvider weatherDataProvider);

    void weatherDisplayWarningReceived(WeatherDataProvider weatherDataProvider);
}
