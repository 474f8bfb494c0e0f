package com.zalberel.spotassist.library.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A winds-aloft forecast valid between two server datetimes, with its levels.
 */
public class Windaloft {
    private String valid_from;
    private String valid_to;
    private List<FlightLevel> flightlevels;

    public Windaloft() {
    }

    public Windaloft(String valid_from, String valid_to, List<FlightLevel> flightlevels) {
        this.valid_from = valid_from;
        this.valid_to = valid_to;
        this.flightlevels = flightlevels;
    }

    public String getValid_from() { return valid_from; }
    public String getValid_to() { return valid_to; }

    /** Never null; empty when the forecast has no levels. */
    public List<FlightLevel> getFlightLevels() {
        if (flightlevels == null) {
            flightlevels = new ArrayList<FlightLevel>();
        }
        return flightlevels;
    }

    /** The level whose flightlevel equals level (3 for 3000 ft), or null. */
    public FlightLevel getFlightLevel(int level) {
        for (FlightLevel fl : getFlightLevels()) {
            if (fl.getFlightlevel() == level) {
                return fl;
            }
        }
        return null;
    }
}
