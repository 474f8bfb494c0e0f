/*
 * Names the display speed units and converts knots into them by a fixed factor.
 */
package com.zalberel.spotassist.library.json;

public enum SpeedUnitSystem {
    SPEED_KNOTS("kt", 1.0),
    SPEED_MPH("mph", 1.150779),
    SPEED_KMH("km/h", 1.852),
    SPEED_MS("m/s", 0.514444);

    private final String title;
    /**
     * Units per knot: 10 kt in SPEED_KMH is 10 × 1.852 = 18.52 km/h.
     */
    private final double perKnot;

    SpeedUnitSystem(String title, double perKnot) {
        this.title = title;
        this.perKnot = perKnot;
    }

    /** Unit label, e.g. "kt". */
    public String getTitle() {
        return title;
    }

    public double fromKnots(double knots) {
        return knots * perKnot;
    }
}
