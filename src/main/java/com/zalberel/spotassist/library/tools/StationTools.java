/*
 * Decides, per station and data type, whether the loaded weather data exists and is still valid,
 * and builds the status rows shown for each type. calculateStationStatus walks every station of
 * the provider through hasData, isValid and getValidUntil. latestMetar picks the observation that
 * the METAR checks and texts rely on. All times come from the given DatetimeParser and are
 * compared in milliseconds.
 */
package com.zalberel.spotassist.library.tools;

import com.zalberel.spotassist.library.WeatherDataProvider;
import com.zalberel.spotassist.library.crossdata.ISettingsProvider;
import com.zalberel.spotassist.library.json.Forecast;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.Metar;
import com.zalberel.spotassist.library.json.OpenWeatherForecast;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.math.WeatherStatusData;
import com.zalberel.weather.formatters.DatetimeParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Validity of station data and the per-type station status lists.
 */
public class StationTools {
    public static DatetimeParser datetimeParser;

    /** A METAR counts as current for this long after its observation. */
    public static final long METAR_VALIDITY_MS = 2 * 60 * 60 * 1000L;
    /** Each OpenWeather forecast entry covers this long from its time. */
    public static final long OPENWEATHER_SLOT_MS = 3 * 60 * 60 * 1000L;

    /**
     * Fixes the order of the status map's keys; rawinsonde gets no status list.
     */
    private static final StationType[] STATUS_TYPES = { StationType.windsaloft, StationType.METAR, StationType.TAF, StationType.openweather };

    /**
     * One list per type (windsaloft, METAR, TAF, openweather; empty when none), with one entry per
     * station near the target that has data of that type, nearest first.
     */
    public static Map<StationType, List<WeatherStatusData>> calculateStationStatus(WeatherDataProvider provider,
            DatetimeParser parser, ISettingsProvider settings) {
        // Each listed type gets a list up front, so callers find all four keys even when the
        // provider is null or no station has that type.
        Map<StationType, List<WeatherStatusData>> map = new LinkedHashMap<StationType, List<WeatherStatusData>>();
        for (StationType type : STATUS_TYPES) {
            map.put(type, new ArrayList<WeatherStatusData>());
        }
        if (provider == null) {
            return map;
        }
        // The date part is fixed and the time part follows the user's setting, e.g. "MMM d, HH:mm"
        // in the 24-hour system.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, " + settings.getTimeUnitSystem().getTimePattern());
        // Read once, so every row of one call is judged against the same instant.
        long now = System.currentTimeMillis();
        // Rows are appended in the order the provider returns stations, and each station adds one
        // row per type it has data for.
        for (IStation station : provider.getStations()) {
            for (StationType type : STATUS_TYPES) {
                if (!hasData(station, type)) {
                    continue;
                }
                boolean valid = isValid(station, type, parser, now);
                String validity;
                if (!valid) {
                    validity = LocalityTools.getLocalString("expired");
                } else if (type == StationType.METAR) {
                    // A valid METAR row always has an observation at or before now here, because
                    // isValid already returned false when latestMetar found none.
                    validity = LocalityTools.getLocalString("observed_at") + " "
                            + format.format(new Date(parser.datetimeForString(latestMetar(station, now, parser).getObservation_time())));
                } else {
                    validity = LocalityTools.getLocalString("valid_until") + " " + format.format(new Date(getValidUntil(station, type, parser)));
                }
                IStation selected = provider.getSelectedStation(type);
                // Selection is matched by station id, not by object identity.
                boolean isSelected = selected != null && selected.getStation_id().equals(station.getStation_id());
                map.get(type).add(new WeatherStatusData(station.getStationTitle(), validity, valid, isSelected, station, type));
            }
        }
        return map;
    }

    public static boolean hasData(IStation station, StationType type) {
        // Winds aloft need only the object. TAF and OpenWeather go through never-null getters, so
        // an empty forecast list counts as no data. Types outside the switch, such as rawinsonde,
        // have none.
        switch (type) {
        case windsaloft:
            return station.getWindaloft() != null;
        case METAR:
            return station.getMetars() != null && !station.getMetars().isEmpty();
        case TAF:
            return station.getTaf() != null && !station.getTaf().getForecasts().isEmpty();
        case openweather:
            return station.getOpenweather() != null && !station.getOpenweather().getOpenweatherforecasts().isEmpty();
        default:
            return false;
        }
    }

    /**
     * Data counts as valid when it has started (winds aloft) or been observed (METAR) by now and
     * its validity has not yet ended.
     */
    public static boolean isValid(IStation station, StationType type, DatetimeParser parser, long now) {
        // A winds-aloft forecast whose start is still in the future is not yet valid, even if its
        // end is later.
        if (type == StationType.windsaloft && station.getWindaloft() != null
                && parser.datetimeForString(station.getWindaloft().getValid_from()) > now) {
            return false;
        }
        if (type == StationType.METAR && latestMetar(station, now, parser) == null) {
            return false;
        }
        // The end is exclusive: a METAR observed at 10:00 lasts until 12:00, so a now of 11:59 is
        // valid and 12:00 is not. An unknown end of -1 is never after a real now.
        return getValidUntil(station, type, parser) > now;
    }

    /**
     * End of validity in ms, or -1 when unknown.
     */
    public static long getValidUntil(IStation station, StationType type, DatetimeParser parser) {
        long until = -1;
        switch (type) {
        case windsaloft:
            return station.getWindaloft() == null ? -1 : parser.datetimeForString(station.getWindaloft().getValid_to());
        case METAR:
            // Long.MAX_VALUE lets the newest METAR of any time set the end, while isValid and the
            // observed_at text only look at or before now.
            Metar metar = latestMetar(station, Long.MAX_VALUE, parser);
            return metar == null ? -1 : parser.datetimeForString(metar.getObservation_time()) + METAR_VALIDITY_MS;
        case TAF:
            if (station.getTaf() != null) {
                for (Forecast forecast : station.getTaf().getForecasts()) {
                    // The latest group end wins; with no groups, until stays -1.
                    until = Math.max(until, parser.datetimeForString(forecast.getFcst_time_to()));
                }
            }
            return until;
        case openweather:
            if (station.getOpenweather() != null) {
                for (OpenWeatherForecast forecast : station.getOpenweather().getOpenweatherforecasts()) {
                    long t = parser.datetimeForString(forecast.getDatetime());
                    // Entries at 00:00, 03:00 and 06:00 give an end of 09:00; an entry with a
                    // negative time adds nothing beyond -1.
                    until = Math.max(until, t < 0 ? -1 : t + OPENWEATHER_SLOT_MS);
                }
            }
            return until;
        default:
            return -1;
        }
    }

    /**
     * The newest METAR of the station observed at or before notAfter (ms), or null.
     */
    public static Metar latestMetar(IStation station, long notAfter, DatetimeParser parser) {
        Metar latest = null;
        long latestTime = -1;
        if (station == null || station.getMetars() == null) {
            return null;
        }
        for (Metar metar : station.getMetars()) {
            long t = parser.datetimeForString(metar.getObservation_time());
            // Negative parse results are skipped, and the strict > keeps the first of several
            // METARs with the same time.
            if (t >= 0 && t <= notAfter && t > latestTime) {
                latest = metar;
                latestTime = t;
            }
        }
        return latest;
    }
}
