/*
 * Turns the stations chosen in a WeatherDataProvider into rows of AltitudeData for one date, and
 * formats one row's item into display strings. buildAltitudeData fills a single surface row from
 * whichever of METAR, TAF and OpenWeather are asked for and cover the date. It then adds one row
 * per winds-aloft level when that forecast's window holds the date. The static datetimeParser must
 * be assigned before any call that parses or reads the clock. The private helpers map the readers'
 * absent markers to null and render speeds through SpeedUnitSystem.
 */
package com.zalberel.spotassist.library.math;

import com.zalberel.spotassist.library.WeatherDataProvider;
import com.zalberel.spotassist.library.json.FlightLevel;
import com.zalberel.spotassist.library.json.Forecast;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.Metar;
import com.zalberel.spotassist.library.json.OpenWeatherForecast;
import com.zalberel.spotassist.library.json.SpeedUnitSystem;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.json.TemperatureUnitSystem;
import com.zalberel.spotassist.library.json.Windaloft;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.spotassist.library.tools.StationTools;
import com.zalberel.weather.formatters.DatetimeParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Builds altitude rows from the picked stations: the surface (altitude 0) from the current METAR,
 * the TAF forecast or the OpenWeather forecast, and the winds-aloft levels valid at the date.
 */
public class AltitudeDataBuilder {
    /**
     * Shared by all calls; it must be set before getNowLocalDate or any parsing step of
     * buildAltitudeData runs.
     */
    public static DatetimeParser datetimeParser;

    private static final DecimalFormat df = new DecimalFormat("#0");

    public static Date getNowLocalDate() {
        return new Date(datetimeParser.datetimeForNow());
    }

    /**
     * Rows in ascending altitude, the surface first; empty when nothing applies.
     */
    public static List<AltitudeData> buildAltitudeData(WeatherDataProvider provider, Date date, boolean surfaceMetar,
            boolean surfaceTaf, boolean surfaceOpenweather, boolean windsaloft) {
        List<AltitudeData> list = new ArrayList<AltitudeData>();
        if (provider == null) {
            return list;
        }
        // date must be non-null; its millisecond value is compared with every parsed forecast time
        // below.
        long time = date.getTime();
        // All surface sources share this one row, keyed by type in insertion order, so the sources
        // present read in the order METAR, TAF, openweather.
        AltitudeData surface = new AltitudeData(0);
        if (surfaceMetar) {
            Metar metar = provider.getCurrentMetar(date);
            if (metar != null) {
                surface.getAltitudeDataMap().put(StationType.METAR, new AltitudeDataItem(temp(metar.getTemp_c()),
                        metar.getWind_dir_degrees(), value(metar.getWind_speed_kt()), value(metar.getWind_gust_kt())));
            }
        }
        IStation taf = provider.getSelectedTafStation();
        if (surfaceTaf && taf != null) {
            Forecast current = null;
            // Group times include from and exclude to. With 12:00–18:00 and, listed after it,
            // 15:00–16:00, a time of 15:30 ends on the second group and 16:00 on the first.
            for (Forecast f : taf.getTaf().getForecasts()) {
                // Later groups replace earlier ones for the time they cover.
                if (datetimeParser.datetimeForString(f.getFcst_time_from()) <= time && time < datetimeParser.datetimeForString(f.getFcst_time_to())) {
                    current = f;
                }
            }
            if (current != null) {
                // TAF groups carry no temperature here, so it is null and its label stays empty.
                surface.getAltitudeDataMap().put(StationType.TAF, new AltitudeDataItem(null, current.getWind_dir_degrees(),
                        value(current.getWind_speed_kt()), value(current.getWind_gust_kt())));
            }
        }
        IStation openweather = provider.getSelectedOpenweatherStation();
        if (surfaceOpenweather && openweather != null) {
            for (OpenWeatherForecast f : openweather.getOpenweather().getOpenweatherforecasts()) {
                long from = datetimeParser.datetimeForString(f.getDatetime());
                // A negative parsed time is skipped. Each entry covers three hours, so an entry at
                // 12:00 matches 12:00 through 14:59 but not 15:00. If two entries match, the later
                // put replaces the earlier one.
                if (from >= 0 && from <= time && time < from + StationTools.OPENWEATHER_SLOT_MS) {
                    surface.getAltitudeDataMap().put(StationType.openweather, new AltitudeDataItem(temp(f.getTemp()),
                            f.getWind_deg(), value(f.getWind_speed_kt()), value(f.getWind_gust_kt())));
                }
            }
        }
        // The surface row is added only when some source filled it, so the list can start at a
        // winds-aloft level or be empty.
        if (!surface.getAltitudeDataMap().isEmpty()) {
            list.add(surface);
        }
        IStation station = provider.getSelectedWindsaloftStation();
        if (windsaloft && station != null) {
            Windaloft w = station.getWindaloft();
            // Unlike the surface sources, both ends of the winds-aloft window are inclusive.
            if (datetimeParser.datetimeForString(w.getValid_from()) <= time && time <= datetimeParser.datetimeForString(w.getValid_to())) {
                // Sorted on a copy, so the station's own level list keeps its order.
                List<FlightLevel> levels = new ArrayList<FlightLevel>(w.getFlightLevels());
                Collections.sort(levels, new Comparator<FlightLevel>() {
                    @Override
                    public int compare(FlightLevel a, FlightLevel b) {
                        // Ascending by flight level, so the rows come out in ascending altitude.
                        return a.getFlightlevel() - b.getFlightlevel();
                    }
                });
                for (FlightLevel fl : levels) {
                    // Levels at or below zero would give rows at or under the surface altitude of
                    // 0, so they are left out.
                    if (fl.getFlightlevel() <= 0) {
                        continue;
                    }
                    // Flight levels are in thousands of feet, e.g. 3 is 3000 ft.
                    AltitudeData row = new AltitudeData(fl.getFlightlevel() * 1000);
                    // Winds-aloft levels give no gust, so the gust is null.
                    row.getAltitudeDataMap().put(StationType.windsaloft, new AltitudeDataItem(temp(fl.getTemperature()),
                            fl.getDirection(), value(fl.getSpeed()), null));
                    list.add(row);
                }
            }
        }
        return list;
    }

    /**
     * Temperature in C and F, direction in degrees, speed in the chosen unit and in mph, gust in
     * the chosen unit (empty with no gust).
     */
    public static AltitudeDataItemLabels generateAltitudeDataItemLabels(AltitudeDataItem item, SpeedUnitSystem speedUnitSystem) {
        // 20 °C gives "20 °C" and, through 20 × 9 / 5 + 32, "68 °F"; a null temperature gives
        // empty texts for both.
        Double t = item.getTemperature_c();
        String tempC = t == null ? "" : df.format(t) + " °C";
        String tempF = t == null ? "" : df.format(TemperatureUnitSystem.TEMPERATURE_F.fromCelsius(t)) + " °F";
        // %03d pads to three digits, so 90 becomes "090°"; the -1 marker or any other negative
        // gives an empty text.
        String direction = item.getWind_direction() < 0 ? "" : String.format("%03d°", item.getWind_direction());
        Double s = item.getWind_speedKt();
        // 10 kt with SPEED_KMH gives 18.52, shown as "19 km/h", and the mph text from 11.50779,
        // shown as "12 mph".
        String speed = s == null ? "" : speed(s, speedUnitSystem);
        String speedMph = s == null ? "" : speed(s, SpeedUnitSystem.SPEED_MPH);
        Double g = item.getWind_gustKt();
        // A zero gust counts as none. Otherwise the text is the localized wind_gust string, a
        // space, and the gust in the chosen unit.
        String gust = g == null || g <= 0 ? "" : LocalityTools.getLocalString("wind_gust") + " " + speed(g, speedUnitSystem);
        return new AltitudeDataItemLabels(tempC, tempF, direction, speed, speedMph, gust);
    }

    private static String speed(double knots, SpeedUnitSystem unit) {
        // df keeps no decimals, so the converted value is rounded to a whole number before the
        // unit title is appended.
        return df.format(unit.fromKnots(knots)) + " " + unit.getTitle();
    }

    /**
     * The readers mark a missing temperature with Double.MIN_VALUE, and a missing speed with it
     * or -1; those become null.
     */
    private static Double temp(double v) {
        // Only the exact marker becomes null, so real negative temperatures pass through.
        return v == Double.MIN_VALUE ? null : Double.valueOf(v);
    }

    private static Double value(double v) {
        // Both markers become null while zero is kept: value(-1) and value(Double.MIN_VALUE) give
        // null, and value(0) gives 0.0.
        return v == Double.MIN_VALUE || v < 0 ? null : Double.valueOf(v);
    }
}
