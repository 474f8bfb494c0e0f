/*
 * Carries the six ready-made strings that AltitudeDataBuilder.generateAltitudeDataItemLabels
 * produces for one item, for a view to show as they are.
 */
package com.zalberel.spotassist.library.math;

/**
 * Display texts for one AltitudeDataItem; unknown values give empty texts.
 */
public class AltitudeDataItemLabels {
    private final String temperature_c;
    /**
     * Always Fahrenheit whatever the chosen unit, e.g. "68 °F" for 20 °C.
     */
    private final String temperature_f;
    /**
     * Three-digit degrees such as "090°".
     */
    private final String wind_direction;
    private final String wind_speed;
    /**
     * Always in mph, shown beside the chosen unit.
     */
    private final String wind_speed_mph;
    /**
     * Starts with the localized wind_gust string; empty when there is no gust or the gust is zero.
     */
    private final String wind_gust;

    public AltitudeDataItemLabels(String temperature_c, String temperature_f, String wind_direction, String wind_speed,
            String wind_speed_mph, String wind_gust) {
        this.temperature_c = temperature_c;
        this.temperature_f = temperature_f;
        this.wind_direction = wind_direction;
        this.wind_speed = wind_speed;
        this.wind_speed_mph = wind_speed_mph;
        this.wind_gust = wind_gust;
    }

    public String getTemperature_c() {
        return temperature_c;
    }

    public String getTemperature_f() {
        return temperature_f;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public String getWind_speed() {
        return wind_speed;
    }

    public String getWind_speed_mph() {
        return wind_speed_mph;
    }

    public String getWind_gust() {
        return wind_gust;
    }
}
