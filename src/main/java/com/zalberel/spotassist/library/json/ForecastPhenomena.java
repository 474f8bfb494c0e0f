package com.zalberel.spotassist.library.json;

/**
 * A weather phenomenon of an OpenWeather forecast: its code and description.
 */
public class ForecastPhenomena {
    private int code = Integer.MIN_VALUE;
    private String description;

    public ForecastPhenomena() {
    }

    public ForecastPhenomena(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() { return description; }
}
