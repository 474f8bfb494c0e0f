package com.zalberel.weather.formatters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the server's UTC datetime strings ("yyyy-MM-dd'T'HH:mm:ss'Z'") to and from
 * milliseconds, and the cutaway datetime the app stores in local time.
 */
public class DatetimeParser {
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** Server strings are read with the first of these patterns that fits; all are UTC. */
    private static final String[] SERVER_READ_FORMATS = { SERVER_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" };

    /** The cutaway datetime as the settings store it, in the device's time zone. */
    public static SimpleDateFormat cutawayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private static DatetimeParser instance;

    public static synchronized DatetimeParser getInstance() {
        if (instance == null) {
            instance = new DatetimeParser();
        }
        return instance;
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    /** Milliseconds of a server datetime string, or -1 when it is null or not a datetime. */
    public long datetimeForString(String utcString) {
        Date date = dateForString(utcString);
        return date == null ? -1 : date.getTime();
    }

    /** The Date of a server datetime string, or null when it is null or not a datetime. */
    public Date dateForString(String utcString) {
        if (utcString == null) {
            return null;
        }
        for (String pattern : SERVER_READ_FORMATS) {
            try {
                return utcFormat(pattern).parse(utcString.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** The server datetime string of a time in milliseconds. */
    public String stringForDatetime(long millis) {
        return utcFormat(SERVER_FORMAT).format(new Date(millis));
    }

    public long datetimeForNow() {
        return System.currentTimeMillis();
    }

    /**
     * The server datetime string of a cutaway datetime stored in local time, or "" when the
     * local string does not parse.
     */
    public String cutawayLocalStringToUtcString(String cutawayLocal) {
        try {
            SimpleDateFormat local = (SimpleDateFormat) cutawayDateFormat.clone();
            return stringForDatetime(local.parse(cutawayLocal).getTime());
        } catch (ParseException e) {
            return "";
        }
    }
}
