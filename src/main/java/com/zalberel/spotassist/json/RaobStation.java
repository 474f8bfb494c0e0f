/*
 * Stores a sounding station whose rawinsonde list exists in two forms: an in-memory list that
 * persistence skips through @Ignore, and a JSON string that is stored. The list is rebuilt from
 * that string on first use. Each merge writes the string again, so both forms stay in step.
 * Equality and hashing use the station id alone.
 */
package com.zalberel.spotassist.json;

import com.zalberel.spotassist.library.json.IRaobStation;
import com.zalberel.spotassist.library.json.Rawinsonde;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RaobStation extends SugarRecord<RaobStation> implements JsonObject, IRaobStation {
    public RaobStation(String station_id, String station_name, String site, double lat, double lon,
            List<Rawinsonde> rawinsondes) {
        super();
    
        this.station_id = station_id;
        this.station_name = station_name;
        this.site = site;
        this.lat = lat;
        this.lon = lon;
        // Sine and cosine of each coordinate in radians are worked out once here. The no-argument
        // constructor leaves them at -1, as it does lat and lon.
        this.sin_lat_rad = Math.sin(Math.toRadians(this.lat));
        this.cos_lat_rad = Math.cos(Math.toRadians(this.lat));
        this.sin_lon_rad = Math.sin(Math.toRadians(this.lon));
        this.cos_lon_rad = Math.cos(Math.toRadians(this.lon));
        this.rawinsondes = rawinsondes;
        // Serialising at construction makes the stored string match the list that was passed in.
        this.rawinsondesJson = Station.gson.toJson(this.rawinsondes);
    }

    public RaobStation() {
        super();
    }

    private String station_id;
    private String station_name;
    private String site;
    private double lat = -1;
    private double sin_lat_rad = -1;
    private double cos_lat_rad = -1;
    private double lon = -1;
    private double sin_lon_rad = -1;
    private double cos_lon_rad = -1;

    @Ignore
    private List<Rawinsonde> rawinsondes = null;

    private String rawinsondesJson = null;

    @Override
    public String getStation_id() {
        return station_id;
    }
    
    @Override
    public String getStation_name() {
        return station_name;
    }

    @Override
    public String getSite() {
        return site;
    }

    @Override
    public double getLat() {
        return lat;
    }
    
    @Override
    public double getLon() {
        return lon;
    }

    @Override
    public void addRawinsondes(List<Rawinsonde> inRawinsondes) {
        // Duplicates are matched by valid value, and the entry already held wins. For example, if
        // "A" is held and "A" and "B" arrive, only "B" is appended. The lookup loads the list
        // before the first add.
        for (Rawinsonde rw : inRawinsondes) {
            Rawinsonde myCopy = getRawinsonde(rw.getValid());
            if (myCopy == null) {
                rawinsondes.add(rw);
            }
        }
        this.rawinsondesJson = Station.gson.toJson(getRawinsondes());
    }

    @Override
    public List<Rawinsonde> getRawinsondes() {
        // A null list means the stored JSON has not been decoded yet; with no JSON the result is
        // an empty list. The live list is returned, so changing it does not update the JSON.
        if (rawinsondes == null) {
            rawinsondes = new ArrayList<Rawinsonde>();

            if (null != rawinsondesJson) {
                Rawinsonde[] rws_array = Station.gson.fromJson(rawinsondesJson, Rawinsonde[].class);
                List<Rawinsonde> rws = Arrays.asList(rws_array);
                rawinsondes.addAll(rws);
            }
        }
        return rawinsondes;
    }
    
    @Override
    public Rawinsonde getRawinsonde(String valid) {
        // Linear scan where the first match wins; returns null when no entry matches.
        for (Rawinsonde r : getRawinsondes()) {
            if (r.getValid().equals(valid)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public String getStationTitle() {
        if (getStation_name() != null) {
            return getStation_name();
        } else {
            return getSite();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof RaobStation)) {
            return false;
        }
        RaobStation rw = (RaobStation) o;
        return getStation_id().equals(rw.getStation_id());
    }
    
    @Override
    public int hashCode() {
        return getStation_id().hashCode();
    }

    @Override
    public String toString() { return "ID " + getId() + " " + getStation_id() + " Rawinsonde count="  + getRawinsondes().size(); }
}
