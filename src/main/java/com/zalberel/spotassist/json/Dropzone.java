/*
 * Holds one dropzone as a Sugar ORM record and exposes it through IDropzone. Coordinates come back
 * as a new MapPoint on each call, and the pattern strategy is stored as a string and converted to
 * a PatternStrategy when read. Equality compares the stored values, while the hash uses only
 * dz_id, so any two equal records hash alike.
 */
package com.zalberel.spotassist.json;

import com.orm.SugarRecord;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.json.IDropzone;
import com.zalberel.spotassist.library.math.PatternStrategy;

import java.util.Objects;

/**
 * A dropzone from the server's list. The field names are the server's JSON keys; dz_id is stored
 * in the DZID column that "dzid=?" queries name.
 */
public class Dropzone extends SugarRecord<Dropzone> implements JsonObject, IDropzone {
    /**
     * Stays -1 when the record is created without an id.
     */
    private int dz_id = -1;
    private String dz_name;
    private double lat;
    private double lng;
    private String dz_ident;
    private String dz_location;
    private String dz_address;
    private String dz_phone;
    private String dz_email;
    private String dz_url;
    private double dz_elevation_m;
    /**
     * Stays -1 when no landing corridor is set.
     */
    private int dz_landing_corridor = -1;
    /** PatternStrategy constant name, or null. */
    private String dz_pattern_strategy;
    private int dz_downwind_ft;
    private int dz_base_ft;
    private int dz_final_ft;

    public Dropzone() {
    }

    /**
     * lat, lng and elevation_m are unboxed, so passing null for any of them throws
     * NullPointerException.
     */
    public Dropzone(int id, String name, Double lat, Double lng, String ident, String location, String address,
            String phone, String email, String www, Double elevation_m, int landing_corridor, String pattern_strategy,
            int downwind_ft, int base_ft, int final_ft) {
        this.dz_id = id;
        this.dz_name = name;
        this.lat = lat;
        this.lng = lng;
        this.dz_ident = ident;
        this.dz_location = location;
        this.dz_address = address;
        this.dz_phone = phone;
        this.dz_email = email;
        // The www argument is stored as dz_url.
        this.dz_url = www;
        this.dz_elevation_m = elevation_m;
        this.dz_landing_corridor = landing_corridor;
        this.dz_pattern_strategy = pattern_strategy;
        this.dz_downwind_ft = downwind_ft;
        this.dz_base_ft = base_ft;
        this.dz_final_ft = final_ft;
    }

    @Override
    public int getDz_id() {
        return dz_id;
    }

    @Override
    public String getDz_name() {
        return dz_name;
    }

    public void setDz_name(String dz_name) {
        this.dz_name = dz_name;
    }

    @Override
    public MapPoint getTargetLatLng() {
        return new MapPoint(lat, lng);
    }

    @Override
    public String getDz_ident() {
        return dz_ident;
    }

    @Override
    public String getDz_location() {
        return dz_location;
    }

    @Override
    public String getDz_address() {
        return dz_address;
    }

    @Override
    public String getDz_phone() {
        return dz_phone;
    }

    @Override
    public String getDz_email() {
        return dz_email;
    }

    @Override
    public String getDz_url() {
        return dz_url;
    }

    @Override
    public double getDz_elevation_m() {
        return dz_elevation_m;
    }

    @Override
    public int getDz_landing_corridor() {
        return dz_landing_corridor;
    }

    @Override
    public PatternStrategy getDz_pattern_strategy() {
        // valueOf throws IllegalArgumentException when the stored name is not one of the
        // PatternStrategy constants.
        return dz_pattern_strategy == null ? null : PatternStrategy.valueOf(dz_pattern_strategy);
    }

    @Override
    public int getDz_downwind_ft() {
        return dz_downwind_ft;
    }

    @Override
    public int getDz_base_ft() {
        return dz_base_ft;
    }

    @Override
    public int getDz_final_ft() {
        return dz_final_ft;
    }

    /** Stored dropzones are never manual ones; those live only in the drawing tools. */
    @Override
    public boolean isManual() {
        return false;
    }

    /**
     * Equal when every stored value matches, whatever the row id and whether either is a user
     * copy, so an unchanged edit of a bundled dropzone is not saved.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof accepts subclasses, so a user copy can equal the bundled record it was made
        // from.
        if (!(o instanceof Dropzone)) return false;
        Dropzone d = (Dropzone) o;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike ==.
        return dz_id == d.dz_id && Objects.equals(dz_name, d.dz_name) && Double.compare(lat, d.lat) == 0
                && Double.compare(lng, d.lng) == 0 && Objects.equals(dz_ident, d.dz_ident)
                && Objects.equals(dz_location, d.dz_location) && Objects.equals(dz_address, d.dz_address)
                && Objects.equals(dz_phone, d.dz_phone) && Objects.equals(dz_email, d.dz_email)
                && Objects.equals(dz_url, d.dz_url) && Double.compare(dz_elevation_m, d.dz_elevation_m) == 0
                && dz_landing_corridor == d.dz_landing_corridor
                && Objects.equals(dz_pattern_strategy, d.dz_pattern_strategy) && dz_downwind_ft == d.dz_downwind_ft
                && dz_base_ft == d.dz_base_ft && dz_final_ft == d.dz_final_ft;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal records always share dz_id.
        return dz_id;
    }
}
