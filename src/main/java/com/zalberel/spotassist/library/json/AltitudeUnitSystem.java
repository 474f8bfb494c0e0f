/*
 * Altitude units, each with a display label and a conversion factor from feet.
 */
package com.zalberel.spotassist.library.json;

public enum AltitudeUnitSystem {
    ALTITUDE_FT("ft", 1.0),
    ALTITUDE_M("m", 0.3048);

    private final String title;
    private final double perFoot;

    AltitudeUnitSystem(String title, double perFoot) {
        this.title = title;
        this.perFoot = perFoot;
    }

    /** Unit label, e.g. "ft". */
    public String getTitle() {
        return title;
    }

    public double fromFeet(double feet) {
        // Multiplies by the unit's factor; for example, 1000 ft in metres is 1000 × 0.3048 =
        // 304.8.
        return feet * perFoot;
    }
}
