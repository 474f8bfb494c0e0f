package com.zalberel.spotassist.library.json;

/**
 * One winds-aloft level: flightlevel in thousands of feet (3 is 3000 ft), wind direction in
 * degrees, speed in knots, temperature in Celsius. -1 (Double.MIN_VALUE for temperature) marks
 * an absent value.
 */
public class FlightLevel {
    private int flightlevel = -1;
    private int direction = -1;
    private double speed = -1;
    private double temperature = Double.MIN_VALUE;

    public FlightLevel() {
    }

    public FlightLevel(int flightlevel, int direction, double speed, double temperature) {
        this.flightlevel = flightlevel;
        this.direction = direction;
        this.speed = speed;
        this.temperature = temperature;
    }

    public int getFlightlevel() { return flightlevel; }
    public int getDirection() { return direction; }
    public double getSpeed() { return speed; }
    public double getTemperature() { return temperature; }
}
