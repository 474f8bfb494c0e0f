/*
 * Holds one OpenWeather forecast entry. AltitudeDataBuilder treats datetime as the start of a
 * three-hour slot and takes the temperature and wind for the surface row.
 */
package com.zalberel.spotassist.library.json;

import java.util.List;

/**
 * One OpenWeather forecast time. Absent numbers: Double.MIN_VALUE, Integer.MIN_VALUE for the
 * wind direction.
 */
public class OpenWeatherForecast {
    private String datetime;
    /**
     * The builder passes this into its Celsius field and maps the marker to null.
     */
    private double temp = Double.MIN_VALUE;
    private double humidity = Double.MIN_VALUE;
    /**
     * The label code hides any negative direction, so this marker shows as an empty text.
     */
    private int wind_deg = Integer.MIN_VALUE;
    /**
     * The builder turns both speed markers into null.
     */
    private double wind_speed_kt = Double.MIN_VALUE;
    private double wind_gust_kt = Double.MIN_VALUE;
    private List<ForecastPhenomena> phenomena;

    public OpenWeatherForecast() {
    }

    public OpenWeatherForecast(String datetime, double temp, double humidity, int wind_deg, double wind_speed_kt,
            double wind_gust_kt, List<ForecastPhenomena> phenomena) {
        this.datetime = datetime;
        this.temp = temp;
        this.humidity = humidity;
        this.wind_deg = wind_deg;
        this.wind_speed_kt = wind_speed_kt;
        this.wind_gust_kt = wind_gust_kt;
        this.phenomena = phenomena;
    }

    public String getDatetime() { return datetime; }
    public double getTemp() { return temp; }
    public int getWind_deg() { return wind_deg; }
    public double getWind_speed_kt() { return wind_speed_kt; }
    public double getWind_gust_kt() { return wind_gust_kt; }
}
