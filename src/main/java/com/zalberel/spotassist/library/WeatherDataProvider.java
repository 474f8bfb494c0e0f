/*
 * Keeps the weather picture for one dropzone target. requestWeather records the dropzone and its
 * target, reads the stored stations for it at once, notifies listeners and then asks the weather
 * requester for fresh data. The requester's answer comes back later through
 * readCurrentDbCanopyWeatherData, which re-reads the database and notifies again, or through
 * weatherRequestFailed. readStations is the shared step: it rebuilds the nearest-first station
 * list and the one-per-type selection that the getters expose. The cutaway path is separate: it
 * picks one sounding from the nearest rawinsonde station and leaves the canopy stations and
 * selection untouched.
 */
package com.zalberel.spotassist.library;

import com.zalberel.spotassist.library.crossdata.IUserDropzoneStation;
import com.zalberel.spotassist.library.crossdata.IWeatherRequester;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.db.IStationDbReader;
import com.zalberel.spotassist.library.json.IDropzone;
import com.zalberel.spotassist.library.json.IRaobStation;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.Metar;
import com.zalberel.spotassist.library.json.Rawinsonde;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.tools.StationTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Weather for the selected dropzone: asks the weather requester for it, reads the stations near
 * the dropzone back from the database, picks one station per type (the user's choice for this
 * dropzone, else the nearest with data) and tells WeatherDataAware listeners.
 */
public class WeatherDataProvider {
    /**
     * Comma-separated type list passed as is to the weather requester; it includes rawinsonde,
     * which the canopy selection below never picks.
     */
    public static final String WEATHER_TYPES = "metar,taf,windaloft,openweather,rawinsonde";
    /**
     * Types readStations picks a station for, in this order; rawinsonde is left out because
     * soundings are chosen by readCurrentDbCutawayWeatherData instead.
     */
    private static final StationType[] PICKED_TYPES = { StationType.windsaloft, StationType.METAR, StationType.TAF, StationType.openweather };

    private final IStationDbReader stationDbReader;
    private final IWeatherRequester weatherRequester;
    /**
     * Listeners in registration order, without duplicates; each notifying loop iterates over a
     * copy, so a listener may register or unregister from inside its callback.
     */
    private final List<WeatherDataAware> listeners = new ArrayList<WeatherDataAware>();

    /**
     * Dropzone of the last requestWeather call; readStations needs it to look up the user's
     * station choices, and setUserStation does nothing while it is null.
     */
    private IDropzone dropzone;
    /**
     * Target the stations were last read for; null after a request for a dropzone without a
     * target.
     */
    private MapPoint position;
    private List<IStation> stations = new ArrayList<IStation>();
    /**
     * At most one station per picked type; a type with no station holding its data has no entry,
     * so its getter returns null.
     */
    private final Map<StationType, IStation> selectedStations = new EnumMap<StationType, IStation>(StationType.class);
    /**
     * Sounding chosen by the last cutaway read, or null when no nearby station had a sounding with
     * a readable time.
     */
    private Rawinsonde cutawayRawinsonde;

    public WeatherDataProvider(IStationDbReader stationDbReader, IWeatherRequester weatherRequester) {
        this.stationDbReader = stationDbReader;
        this.weatherRequester = weatherRequester;
    }

    /**
     * Adding the same listener twice keeps a single entry. With notifyNow the caller gets the
     * current stations and selection at once, but not the expired-data warning that notifyReceived
     * may send.
     */
    public void registerWeatherDataAware(WeatherDataAware listener, boolean notifyNow) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (notifyNow) {
            listener.stationsReceived(this);
            listener.weatherStationReceived(this);
        }
    }

    public void unregisterWeatherDataAware(WeatherDataAware listener) {
        listeners.remove(listener);
    }

    /**
     * Shows what the database already holds for the dropzone, then asks the requester for fresh
     * weather; its answer comes back through readCurrentDbCanopyWeatherData. A null dropzone means
     * the current selection.
     */
    public void requestWeather(IDropzone dropzone) {
        // A null argument falls back to the dropzone selected in the UI.
        if (dropzone == null) {
            dropzone = UIFlowDelegate.getInstance().getSelectedDropzone();
        }
        this.dropzone = dropzone;
        // No dropzone or no target: stations, selection and sounding are dropped and listeners see
        // the empty state; an empty selection raises no expiry warning, and no request is sent.
        if (dropzone == null || dropzone.getTargetLatLng() == null) {
            position = null;
            stations = new ArrayList<IStation>();
            selectedStations.clear();
            cutawayRawinsonde = null;
            notifyReceived();
            return;
        }
        position = new MapPoint(dropzone.getTargetLatLng().latitude, dropzone.getTargetLatLng().longitude);
        // Stored data is shown first so listeners are not left empty while the request runs.
        readStations(position);
        notifyReceived();
        weatherRequester.readWeather(position, WEATHER_TYPES, false, null);
    }

    /**
     * The weather request failed: listeners keep what they show and are told of the failure.
     */
    public void weatherRequestFailed() {
        for (WeatherDataAware listener : new ArrayList<WeatherDataAware>(listeners)) {
            listener.weatherStationFailed(this);
        }
    }

    /**
     * Entry point for the requester's result. An empty station list counts as a failed request, so
     * listeners then also get weatherStationFailed.
     */
    public void readCurrentDbCanopyWeatherData(MapPoint position, boolean notify) {
        this.position = position;
        readStations(position);
        if (notify) {
            notifyReceived();
            if (stations.isEmpty()) {
                weatherRequestFailed();
            }
        }
    }

    /**
     * Keeps the sounding of the rawinsonde station nearest the position whose time is closest to
     * the given UTC date (now when empty).
     */
    public void readCurrentDbCutawayWeatherData(MapPoint position, boolean notify, String utcDate) {
        // A negative parse result means no usable date, and the current time is used instead.
        long date = StationTools.datetimeParser.datetimeForString(utcDate);
        if (date < 0) {
            date = System.currentTimeMillis();
        }
        IRaobStation nearest = null;
        // Strict less-than keeps the first of equally distant stations; an empty list leaves
        // nearest null and so the sounding null.
        for (IRaobStation raob : stationDbReader.getRaobStations(position)) {
            if (nearest == null || distance(position, raob.getLat(), raob.getLon()) < distance(position, nearest.getLat(), nearest.getLon())) {
                nearest = raob;
            }
        }
        cutawayRawinsonde = null;
        if (nearest != null) {
            long best = Long.MAX_VALUE;
            // Takes the sounding whose valid time is nearest the date in either direction;
            // soundings whose time does not parse (negative) are skipped. For example, for a 14:00
            // date, soundings at 00:00 and 12:00 differ by 14 h and 2 h, so the 12:00 sounding
            // wins.
            for (Rawinsonde sounding : nearest.getRawinsondes()) {
                long t = StationTools.datetimeParser.datetimeForString(sounding.getValid());
                if (t >= 0 && Math.abs(t - date) < best) {
                    best = Math.abs(t - date);
                    cutawayRawinsonde = sounding;
                }
            }
        }
        // Only stationsReceived is sent, because the canopy selection has not changed.
        if (notify) {
            for (WeatherDataAware listener : new ArrayList<WeatherDataAware>(listeners)) {
                listener.stationsReceived(this);
            }
        }
    }

    public void setUserWindsaloftStation(IStation station) {
        setUserStation(station, StationType.windsaloft);
    }

    public void setUserMetarStation(IStation station) {
        setUserStation(station, StationType.METAR);
    }

    public void setUserTafStation(IStation station) {
        setUserStation(station, StationType.TAF);
    }

    /**
     * Nothing is stored without a current dropzone or a station. After saving, the stations are
     * re-read at the last position so the new choice is applied and shown at once.
     */
    private void setUserStation(IStation station, StationType type) {
        if (dropzone == null || station == null) {
            return;
        }
        stationDbReader.saveUserDropzoneStation(dropzone.getDz_id(), station.getStation_id(), type);
        readCurrentDbCanopyWeatherData(position, true);
    }

    private void readStations(final MapPoint position) {
        // The sort works on a copy, so the reader's list is not reordered; the comparator ranks by
        // great-circle distance to the position, nearest first.
        List<IStation> read = new ArrayList<IStation>(stationDbReader.getStations(position));
        Collections.sort(read, new Comparator<IStation>() {
            @Override
            public int compare(IStation a, IStation b) {
                return Double.compare(distance(position, a.getLat(), a.getLon()), distance(position, b.getLat(), b.getLon()));
            }
        });
        stations = read;
        selectedStations.clear();
        // Without a dropzone there are no user choices, and each type falls back to the nearest
        // station with data.
        List<IUserDropzoneStation> userStations = dropzone != null
                ? stationDbReader.getUserDropzoneStations(dropzone.getDz_id()) : new ArrayList<IUserDropzoneStation>();
        for (StationType type : PICKED_TYPES) {
            IStation picked = null;
            // A user choice counts only if that station is among those read and holds data of this
            // type; if several choices for one type match, the last one wins.
            for (IUserDropzoneStation userStation : userStations) {
                if (userStation.getStationType() == type) {
                    for (IStation station : stations) {
                        if (station.getStation_id().equals(userStation.getStationId()) && StationTools.hasData(station, type)) {
                            picked = station;
                        }
                    }
                }
            }
            // The list is nearest first and the loop stops once picked is set, so this takes the
            // nearest station with data of the type.
            for (int i = 0; picked == null && i < stations.size(); i++) {
                if (StationTools.hasData(stations.get(i), type)) {
                    picked = stations.get(i);
                }
            }
            if (picked != null) {
                selectedStations.put(type, picked);
            }
        }
    }

    /**
     * Tells listeners of the newly read stations, and warns when picked data has expired.
     */
    private void notifyReceived() {
        // One selected station that fails the validity check at the current time is enough to
        // raise the warning; with no selection the flag stays false.
        boolean expired = false;
        long now = System.currentTimeMillis();
        for (Map.Entry<StationType, IStation> entry : selectedStations.entrySet()) {
            expired |= !StationTools.isValid(entry.getValue(), entry.getKey(), StationTools.datetimeParser, now);
        }
        // Each listener gets stations, then the selected station, then the warning if there is
        // one, in that order.
        for (WeatherDataAware listener : new ArrayList<WeatherDataAware>(listeners)) {
            listener.stationsReceived(this);
            listener.weatherStationReceived(this);
            if (expired) {
                listener.weatherDisplayWarningReceived(this);
            }
        }
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(MapPoint p, double lat, double lon) {
        // Haversine formula on a sphere of radius 6,371,000 m. For example, two points one degree
        // of latitude apart on one meridian give 6371000 × π/180 ≈ 111,195 m.
        double dLat = Math.toRadians(lat - p.latitude);
        double dLon = Math.toRadians(lon - p.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p.latitude))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Stations near the target, nearest first. */
    public List<IStation> getStations() {
        // Returns the live list, not a copy; each read replaces it with a new list instead of
        // changing it.
        return stations;
    }

    public IStation getSelectedStation(StationType type) {
        return selectedStations.get(type);
    }

    public IStation getSelectedWindsaloftStation() {
        return selectedStations.get(StationType.windsaloft);
    }

    public IStation getSelectedMetarStation() {
        return selectedStations.get(StationType.METAR);
    }

    public IStation getSelectedTafStation() {
        return selectedStations.get(StationType.TAF);
    }

    public IStation getSelectedOpenweatherStation() {
        return selectedStations.get(StationType.openweather);
    }

    /**
     * The latest METAR of the picked METAR station observed at or before the date, or null.
     */
    public Metar getCurrentMetar(Date date) {
        // date must not be null; the station passed on is null when no METAR station is selected.
        return StationTools.latestMetar(getSelectedMetarStation(), date.getTime(), StationTools.datetimeParser);
    }

    public Rawinsonde getCutawayRawinsonde() {
        return cutawayRawinsonde;
    }
}
