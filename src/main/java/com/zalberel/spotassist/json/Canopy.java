package com.zalberel.spotassist.json;

import com.orm.SugarRecord;
import com.zalberel.spotassist.library.json.ICanopy;

/**
 * A canopy from the server's catalog; "name" is its JSON key.
 */
public class Canopy extends SugarRecord<Canopy> implements JsonObject, ICanopy {
    private String name;

    public Canopy() {
    }

    public Canopy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
