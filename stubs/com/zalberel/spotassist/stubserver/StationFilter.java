// Stand-in for the app's REST API server: the /weather/ station selection and the relative data-file times.
package com.zalberel.spotassist.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server datetime format: UTC "yyyy-MM-dd'T'HH:mm:ss'Z'". Data files may write a time as "now",
 * "now-10m", "now+6h", "now-1d" (now, to the minute) or "cycle", "cycle-12h" (the last 00Z/12Z
 * sounding cycle); these are resolved when served.
 */
class StationFilter {

    static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE = Pattern.compile("(now|cycle)(?:([+-]\\d+)([mhd]))?");
    /** Data kinds (station JSON keys) by lower-cased include_fields word or station type name. */
    private static final Map<String, String> KINDS = new HashMap<String, String>();
    static {
        for (String k : new String[] { "metar", "taf", "windaloft", "openweather", "rawinsonde" })
            KINDS.put(k, k);
        KINDS.put("windsaloft", "windaloft");
    }

    static JsonElement resolveTimes(JsonElement e, Instant now) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++)
                a.set(i, resolveTimes(a.get(i), now));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                en.setValue(resolveTimes(en.getValue(), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                long base = now.getEpochSecond();
                base -= base % (m.group(1).equals("now") ? 60 : 43200);
                long offset = m.group(2) == null ? 0 : Long.parseLong(m.group(2))
                        * (m.group(3).equals("m") ? 60 : m.group(3).equals("h") ? 3600 : 86400);
                return new JsonPrimitive(FORMAT.format(Instant.ofEpochSecond(base + offset)));
            }
        }
        return e;
    }

    /**
     * Stations ordered by distance from lat/lon, at most typelimit per station type, with only the
     * kinds named in include_fields (comma separated; empty means all); a non-empty date keeps the
     * one rawinsonde sounding nearest to it.
     */
    static JsonArray select(JsonArray stations, Map<String, String> q) {
        final double lat = Double.parseDouble(String.valueOf(q.get("lat")).replace(',', '.'));
        final double lon = Double.parseDouble(String.valueOf(q.get("lon")).replace(',', '.'));
        String limitText = q.get("typelimit");
        int limit = limitText == null || limitText.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limitText);
        Set<String> wanted = new HashSet<String>();
        String include = q.get("include_fields");
        for (String w : (include == null ? "" : include.toLowerCase()).split("[,;| ]+"))
            if (!w.isEmpty())
                wanted.add(KINDS.containsKey(w) ? KINDS.get(w) : w);
        if (wanted.isEmpty())
            wanted.addAll(KINDS.values());
        String date = q.get("date");
        Instant when = date == null || date.trim().isEmpty() ? null : parseDate(date.trim());

        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement e : stations)
            sorted.add(e.getAsJsonObject());
        sorted.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));

        Map<String, Integer> counts = new HashMap<String, Integer>();
        JsonArray result = new JsonArray();
        for (JsonObject st : sorted) {
            JsonArray types = new JsonArray();
            Set<String> kinds = new HashSet<String>();
            for (JsonElement t : st.getAsJsonArray("station_types")) {
                String type = t.getAsJsonObject().get("station_type").getAsString();
                String kind = KINDS.get(type.toLowerCase());
                int count = counts.containsKey(type) ? counts.get(type) : 0;
                if (wanted.contains(kind) && count < limit) {
                    counts.put(type, count + 1);
                    types.add(t);
                    kinds.add(kind);
                }
            }
            if (types.size() == 0)
                continue;
            JsonObject out = st.deepCopy();
            out.add("station_types", types);
            for (String kind : Arrays.asList("metar", "taf", "windaloft", "openweather", "rawinsonde"))
                if (!kinds.contains(kind))
                    out.remove(kind);
            if (when != null && out.has("rawinsonde"))
                out.add("rawinsonde", nearest(out.getAsJsonArray("rawinsonde"), when));
            result.add(out);
        }
        return result;
    }

    private static JsonArray nearest(JsonArray soundings, Instant when) {
        JsonArray best = new JsonArray();
        long bestGap = Long.MAX_VALUE;
        for (JsonElement s : soundings) {
            long gap = Math.abs(ChronoUnit.SECONDS.between(when, parseDate(s.getAsJsonObject().get("valid").getAsString())));
            if (gap < bestGap) {
                bestGap = gap;
                best = new JsonArray();
                best.add(s);
            }
        }
        return best;
    }

    /** UTC datetime as the server writes it; also takes an offset, a space for 'T', or a bare date. */
    static Instant parseDate(String s) {
        s = s.replace(' ', 'T');
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            // not with an offset
        }
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            // not a local datetime
        }
        return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
    }

    /** Great-circle distance in km. */
    private static double distance(double lat, double lon, JsonObject st) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(st.get("lat").getAsDouble());
        double dla = la2 - la1, dlo = Math.toRadians(st.get("lon").getAsDouble() - lon);
        double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
