package com.zalberel.spotassist.library.json;

/**
 * One sounding level: height in metres, wind-from direction in degrees, speed in m/s,
 * temperature in Celsius. -1 (Double.MIN_VALUE for temperature) marks an absent value.
 */
public class SondeLevel {
    private int height_m = -1;
    private int direction_from = -1;
    private double speed_ms = -1;
    private double temp_c = Double.MIN_VALUE;

    public SondeLevel() {
    }

    public SondeLevel(int height_m, int direction_from, double speed_ms, double temp_c) {
        this.height_m = height_m;
        this.direction_from = direction_from;
        this.speed_ms = speed_ms;
        this.temp_c = temp_c;
    }

    public int getDirection_from() { return direction_from; }
    public double getTemp_c() { return temp_c; }
}
