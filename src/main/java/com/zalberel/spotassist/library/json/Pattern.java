package com.zalberel.spotassist.library.json;

/**
 * Landing pattern direction; the index is what the settings store.
 */
public enum Pattern {
    LEFT(0, "Left-hand pattern"),
    RIGHT(1, "Right-hand pattern");

    private final int index;
    private final String label;

    Pattern(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }
}
