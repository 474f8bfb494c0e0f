package com.zalberel.spotassist.library.math;

/**
 * Landing pattern rule of a dropzone; the dropzone data names a strategy by its constant name.
 */
public enum PatternStrategy {
    PATTERN_NO_STRATEGY("No pattern strategy"),
    PATTERN_LEFT_ONLY("Left-hand pattern only"),
    PATTERN_RIGHT_ONLY("Right-hand pattern only");

    private final String title;

    PatternStrategy(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
