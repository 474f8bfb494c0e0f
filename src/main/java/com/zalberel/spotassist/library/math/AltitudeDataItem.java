package com.zalberel.spotassist.library.math;

/**
 * Wind and temperature from one source at one altitude; null values are unknown.
 */
public class AltitudeDataItem {
    private final Double temperature_c;
    /** Degrees the wind blows from, -1 when unknown. */
    private final int wind_direction;
    private final Double wind_speedKt;
    private final Double wind_gustKt;

    public AltitudeDataItem(Double temperature_c, int wind_direction, Double wind_speedKt, Double wind_gustKt) {
        this.temperature_c = temperature_c;
        this.wind_direction = wind_direction;
        this.wind_speedKt = wind_speedKt;
        this.wind_gustKt = wind_gustKt;
    }

    public Double getTemperature_c() {
        return temperature_c;
    }

    public int getWind_direction() {
        return wind_direction;
    }

    public Double getWind_speedKt() {
        return wind_speedKt;
    }

    public Double getWind_gustKt() {
        return wind_gustKt;
    }
}
