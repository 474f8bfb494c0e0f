package com.zalberel.spotassist.library.json;

public enum TimeUnitSystem {
    TIME_24H("HH:mm"),
    TIME_12H("h:mm a");

    private final String timePattern;

    TimeUnitSystem(String timePattern) {
        this.timePattern = timePattern;
    }

    /** SimpleDateFormat pattern for a time of day in this system. */
    public String getTimePattern() {
        return timePattern;
    }
}
