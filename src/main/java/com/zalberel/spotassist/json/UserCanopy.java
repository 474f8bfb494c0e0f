package com.zalberel.spotassist.json;

/**
 * A canopy the user added; kept in its own table and sent to the server.
 */
public class UserCanopy extends Canopy {
    public UserCanopy() {
    }

    public UserCanopy(String name) {
        super(name);
    }
}
