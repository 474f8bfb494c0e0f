/*
 * Stores one weather station as an ORM row: id, name, site, position with precomputed sine and
 * cosine columns, and its weather reports serialized to JSON text columns. The full constructor
 * fills both the decoded objects and their JSON. Rows loaded back from the database have only the
 * JSON, which each getter decodes once and caches in an ignored field. Equality and hash use
 * station_id alone.
 */
package com.zalberel.spotassist.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.Metar;
import com.zalberel.spotassist.library.json.OpenWeather;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.json.Taf;
import com.zalberel.spotassist.library.json.Windaloft;

import java.util.ArrayList;
import java.util.List;

/**
 * A weather station with its latest data. Position trig values are columns, as in RaobStation;
 * the weather data is kept as JSON columns and decoded on first use.
 */
public class Station extends SugarRecord<Station> implements JsonObject, IStation {
    /**
     * One shared Gson encodes and decodes every JSON column of every station.
     */
    public static Gson gson = new Gson();

    private String station_id;
    private String station_name;
    private String site;
    /**
     * The no-arg constructor leaves position and all four trig columns at -1; only the full
     * constructor computes them.
     */
    private double lat = -1;
    private double sin_lat_rad = -1;
    private double cos_lat_rad = -1;
    private double lon = -1;
    private double sin_lon_rad = -1;
    private double cos_lon_rad = -1;

    /**
     * These text columns are what the database keeps of the weather data; the decoded fields below
     * are not stored.
     */
    private String stationTypesJson = null;
    private String metarsJson = null;
    private String tafJson = null;
    private String windaloftJson = null;
    private String openweatherJson = null;

    @Ignore
    private List<StationType> stationTypes = null;
    @Ignore
    private List<Metar> metars = null;
    @Ignore
    private Taf taf = null;
    @Ignore
    private Windaloft windaloft = null;
    @Ignore
    private OpenWeather openweather = null;

    public Station() {
        super();
    }

    public Station(String station_id, String station_name, String site, double lat, double lon,
            List<StationType> station_types, List<Metar> metars, Taf taf, Windaloft windaloft,
            OpenWeather openweather) {
        super();
        this.station_id = station_id;
        this.station_name = station_name;
        this.site = site;
        this.lat = lat;
        this.lon = lon;
        // Example: lat 30 stores sin 0.5 and cos about 0.866; lon -90 stores sin -1 and cos about
        // 0.
        this.sin_lat_rad = Math.sin(Math.toRadians(lat));
        this.cos_lat_rad = Math.cos(Math.toRadians(lat));
        this.sin_lon_rad = Math.sin(Math.toRadians(lon));
        this.cos_lon_rad = Math.cos(Math.toRadians(lon));
        // Null lists become empty ones, so their JSON columns hold [] rather than null.
        this.stationTypes = station_types != null ? station_types : new ArrayList<StationType>();
        this.metars = metars != null ? metars : new ArrayList<Metar>();
        this.stationTypesJson = gson.toJson(this.stationTypes);
        this.metarsJson = gson.toJson(this.metars);
        this.taf = taf;
        this.windaloft = windaloft;
        this.openweather = openweather;
        // An absent report keeps a null column, so its getter keeps returning null.
        this.tafJson = taf != null ? gson.toJson(taf) : null;
        this.windaloftJson = windaloft != null ? gson.toJson(windaloft) : null;
        this.openweatherJson = openweather != null ? gson.toJson(openweather) : null;
    }

    @Override
    public String getStation_id() {
        return station_id;
    }

    /** The name, or the site when there is no name. */
    @Override
    public String getStationTitle() {
        return station_name != null ? station_name : site;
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
    public List<StationType> getStationTypes() {
        // Decodes once; the returned list is the cached instance, so edits to it are seen by later
        // calls but never reach the JSON column.
        if (stationTypes == null) {
            stationTypes = new ArrayList<StationType>();
            if (stationTypesJson != null) {
                List<StationType> types = gson.fromJson(stationTypesJson, new TypeToken<List<StationType>>() {}.getType());
                if (types != null) stationTypes.addAll(types);
            }
        }
        return stationTypes;
    }

    @Override
    public List<Metar> getMetars() {
        if (metars == null) {
            metars = new ArrayList<Metar>();
            if (metarsJson != null) {
                List<Metar> ms = gson.fromJson(metarsJson, new TypeToken<List<Metar>>() {}.getType());
                if (ms != null) metars.addAll(ms);
            }
        }
        return metars;
    }

    /** Null when the station sent none. */
    @Override
    public Taf getTaf() {
        if (taf == null && tafJson != null) taf = gson.fromJson(tafJson, Taf.class);
        return taf;
    }

    @Override
    public Windaloft getWindaloft() {
        if (windaloft == null && windaloftJson != null) windaloft = gson.fromJson(windaloftJson, Windaloft.class);
        return windaloft;
    }

    @Override
    public OpenWeather getOpenweather() {
        if (openweather == null && openweatherJson != null) openweather = gson.fromJson(openweatherJson, OpenWeather.class);
        return openweather;
    }

    /** Equality uses station_id alone, as in RaobStation. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Station)) return false;
        // Two stations without an id are never equal, not even an object compared with itself.
        // AbstractImageView's setter therefore repaints only when the station id changes or is
        // null.
        return station_id != null && station_id.equals(((Station) o).station_id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which fits equals since it treats them as unequal anyway.
        return station_id == null ? 0 : station_id.hashCode();
    }
}
