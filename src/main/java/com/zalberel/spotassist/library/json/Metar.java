/*
 * Holds one METAR observation as read back from the station data. AltitudeDataBuilder turns it
 * into the surface row, and StationTools uses its observation time to pick the newest observation
 * and judge validity.
 */
package com.zalberel.spotassist.library.json;

import java.util.List;

/**
 * A surface observation. Absent numbers: Double.MIN_VALUE for temperature, dewpoint and
 * altimeter; -1 for wind and visibility.
 */
public class Metar {
    /**
     * AltitudeDataBuilder maps this marker to a null temperature; a real negative reading is kept
     * as it is.
     */
    private double temp_c = Double.MIN_VALUE;
    private double dewpoint_c = Double.MIN_VALUE;
    private double altim_in_hg = Double.MIN_VALUE;
    private int wind_dir_degrees = -1;
    /**
     * Any negative speed or gust becomes null in the builder, and a zero gust shows no gust text.
     */
    private double wind_speed_kt = -1;
    private double wind_gust_kt = -1;
    private String wx_string;
    private double visibility_statute_mi = -1;
    /**
     * Parsed by DatetimeParser; a negative result keeps this observation out of
     * StationTools.latestMetar.
     */
    private String observation_time;
    private List<SkyCondition> sky_conditions;

    public Metar() {
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public Metar(double temp_c, double dewpoint_c, double altim_in_hg, int wind_dir_degrees, double wind_speed_kt,
            double wind_gust_kt, String wx_string, double visibility_statute_mi, String observation_time,
            List<SkyCondition> sky_conditions) {
        this.temp_c = temp_c;
        this.dewpoint_c = dewpoint_c;
        this.altim_in_hg = altim_in_hg;
        this.wind_dir_degrees = wind_dir_degrees;
        this.wind_speed_kt = wind_speed_kt;
        this.wind_gust_kt = wind_gust_kt;
        this.wx_string = wx_string;
        this.visibility_statute_mi = visibility_statute_mi;
        this.observation_time = observation_time;
        this.sky_conditions = sky_conditions;
    }

    public double getTemp_c() { return temp_c; }
    public int getWind_dir_degrees() { return wind_dir_degrees; }
    public double getWind_speed_kt() { return wind_speed_kt; }
    public double getWind_gust_kt() { return wind_gust_kt; }
    public String getWx_string() { return wx_string; }
    public double getVisibility_statute_mi() { return visibility_statute_mi; }
    public String getObservation_time() { return observation_time; }
    /**
     * May be null, unlike the lazily created lists of the forecast classes.
     */
    public List<SkyCondition> getSky_conditions() { return sky_conditions; }
}
