package com.zalberel.spotassist.library.json;

/**
 * How the landing pattern is turned; the value is what the settings store.
 */
public enum AdjustPatternStrategy {
    CONSIDER_LANDING_CORRIDOR(0),
    IGNORE_LANDING_CORRIDOR(1);

    private final int value;

    AdjustPatternStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null when no strategy has this value.
     */
    public static AdjustPatternStrategy find(int value) {
        for (AdjustPatternStrategy s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return null;
    }
}
