/*
 * Holds one TAF: its issue time string and its forecast groups, whose from and to times
 * AltitudeDataBuilder and StationTools compare against a date.
 */
package com.zalberel.spotassist.library.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A terminal aerodrome forecast: its issue time and forecast periods.
 */
public class Taf {
    private String issue_time;
    private List<Forecast> forecasts;

    public Taf() {
    }

    public Taf(String issue_time, List<Forecast> forecasts) {
        this.issue_time = issue_time;
        this.forecasts = forecasts;
    }

    public String getIssue_time() { return issue_time; }

    /** Never null. */
    public List<Forecast> getForecasts() {
        // Created and kept on the first call, so a TAF without groups reads as empty.
        if (forecasts == null) {
            forecasts = new ArrayList<Forecast>();
        }
        return forecasts;
    }
}
