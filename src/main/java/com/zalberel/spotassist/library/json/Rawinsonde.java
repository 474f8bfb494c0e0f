/*
 * Holds one radiosonde sounding: its valid datetime string and its levels, returned as a list that
 * is created on first access if absent.
 */
package com.zalberel.spotassist.library.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A radiosonde sounding valid at one server datetime.
 */
public class Rawinsonde {
    private String valid;
    private List<SondeLevel> sondelevels;

    public Rawinsonde() {
    }

    public Rawinsonde(String valid, List<SondeLevel> sondelevels) {
        this.valid = valid;
        this.sondelevels = sondelevels;
    }

    public String getValid() { return valid; }

    /** Never null. */
    public List<SondeLevel> getSondeLevels() {
        // Stored once created, so later calls and any additions by callers share the same list.
        if (sondelevels == null) {
            sondelevels = new ArrayList<SondeLevel>();
        }
        return sondelevels;
    }
}
