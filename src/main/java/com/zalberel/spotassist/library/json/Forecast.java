/*
 * Data holder for one TAF forecast period, with an empty constructor and a full constructor that
 * takes every field in declaration order.
 */
package com.zalberel.spotassist.library.json;

import java.util.List;

/**
 * One TAF forecast period. Absent numbers: Integer.MIN_VALUE for direction and probability,
 * Double.MIN_VALUE for speeds and visibility.
 */
public class Forecast {
    /**
     * Period bounds are kept as strings; parsing them is left to the caller.
     */
    private String fcst_time_from;
    private String fcst_time_to;
    private String time_becoming;
    private String change_indicator;
    /**
     * Integer.MIN_VALUE marks a missing direction, so a direction of 0 stays a real reading.
     */
    private int wind_dir_degrees = Integer.MIN_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number, so a check for a
     * missing value must compare with it exactly; a test such as speed > 0 would treat a missing
     * value as present.
     */
    private double wind_speed_kt = Double.MIN_VALUE;
    private double visibility_statute_mi = Double.MIN_VALUE;
    private double wind_gust_kt = Double.MIN_VALUE;
    private String wx_string;
    private int probability = Integer.MIN_VALUE;
    /**
     * Null when no sky conditions were set.
     */
    private List<SkyCondition> sky_conditions;

    public Forecast() {
    }

    /**
     * Arguments follow field order; pass the MIN_VALUE markers for numbers that are missing.
     */
    public Forecast(String fcst_time_from, String fcst_time_to, String time_becoming, String change_indicator,
            int wind_dir_degrees, double wind_speed_kt, double visibility_statute_mi, double wind_gust_kt,
            String wx_string, int probability, List<SkyCondition> sky_conditions) {
        this.fcst_time_from = fcst_time_from;
        this.fcst_time_to = fcst_time_to;
        this.time_becoming = time_becoming;
        this.change_indicator = change_indicator;
        this.wind_dir_degrees = wind_dir_degrees;
        this.wind_speed_kt = wind_speed_kt;
        this.visibility_statute_mi = visibility_statute_mi;
        this.wind_gust_kt = wind_gust_kt;
        this.wx_string = wx_string;
        this.probability = probability;
        this.sky_conditions = sky_conditions;
    }

    public String getFcst_time_from() { return fcst_time_from; }
    public String getFcst_time_to() { return fcst_time_to; }
    public int getWind_dir_degrees() { return wind_dir_degrees; }
    public double getWind_speed_kt() { return wind_speed_kt; }
    public double getVisibility_statute_mi() { return visibility_statute_mi; }
    public double getWind_gust_kt() { return wind_gust_kt; }
    public String getWx_string() { return wx_string; }
    public List<SkyCondition> getSky_conditions() { return sky_conditions; }
}
