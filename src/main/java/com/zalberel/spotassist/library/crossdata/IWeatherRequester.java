package com.zalberel.spotassist.library.crossdata;

/**
 * Asks the server for weather near a position; the answer is stored and then read back through
 * WeatherDataProvider.readCurrentDbCanopyWeatherData.
 */
public interface IWeatherRequester {
    void readWeather(MapPoint position, String weatherTypes, boolean growHistorical, String cutawayLocalDate);
}
