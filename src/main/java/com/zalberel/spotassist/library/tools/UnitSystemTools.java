package com.zalberel.spotassist.library.tools;

import com.zalberel.spotassist.library.json.AltitudeUnitSystem;

public class UnitSystemTools {
    /**
     * An altitude given in feet, as a whole number in the chosen unit with its label and no
     * grouping separator: 328.084 ft gives "328 ft", or "100 m" in metres.
     */
    public static String getAltitudeString(double feet, AltitudeUnitSystem unit) {
        return Math.round(unit.fromFeet(feet)) + " " + unit.getTitle();
    }
}
