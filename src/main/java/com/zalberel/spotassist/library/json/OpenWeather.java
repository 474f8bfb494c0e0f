/*
 * Holds one OpenWeather download: the time it was fetched and its forecast entries, which
 * StationTools and AltitudeDataBuilder read through getOpenweatherforecasts.
 */
package com.zalberel.spotassist.library.json;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenWeather forecasts downloaded at one server datetime.
 */
public class OpenWeather {
    private String download_time;
    private List<OpenWeatherForecast> openweatherforecasts;

    public OpenWeather() {
    }

    public OpenWeather(String download_time, List<OpenWeatherForecast> openweatherforecasts) {
        this.download_time = download_time;
        this.openweatherforecasts = openweatherforecasts;
    }


    /** Never null. */
    public List<OpenWeatherForecast> getOpenweatherforecasts() {
        // Created and kept on the first call, so a missing list reads as empty and
        // StationTools.hasData reports no OpenWeather data.
        if (openweatherforecasts == null) {
            openweatherforecasts = new ArrayList<OpenWeatherForecast>();
        }
        return openweatherforecasts;
    }
}
