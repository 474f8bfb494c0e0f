/*
 * Distance units that carry only a display label; this enum does no conversion.
 */
package com.zalberel.spotassist.library.json;

public enum DistanceUnitSystem {
    DISTANCE_FT("ft"),
    DISTANCE_M("m");

    private final String title;

    DistanceUnitSystem(String title) {
        this.title = title;
    }

    /** Unit label, e.g. "m". */
    public String getTitle() {
        return title;
    }
}
