package com.zalberel.weather;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalberel.spotassist.library.json.AltitudeUnitSystem;
import com.zalberel.spotassist.library.json.DistanceUnitSystem;
import com.zalberel.spotassist.library.json.SpeedUnitSystem;
import com.zalberel.spotassist.library.json.TemperatureUnitSystem;
import com.zalberel.spotassist.library.json.TimeUnitSystem;

/**
 * The user's unit systems, kept in the default shared preferences as enum constant names.
 * Preferences are read on each call, since the context may not be ready when this is built.
 */
public class UnitSystems {
    public static final String KEY_SPEED_UNIT = "pref_key_speed_unit";
    public static final String KEY_ALTITUDE_UNIT = "pref_key_altitude_unit";
    public static final String KEY_DISTANCE_UNIT = "pref_key_distance_unit";
    public static final String KEY_TEMPERATURE_UNIT = "pref_key_temperature_unit";
    public static final String KEY_TIME_UNIT = "pref_key_time_unit";

    private final Context context;

    public UnitSystems(Context context) {
        this.context = context;
    }

    /** The stored constant of the enum, or the default when none or an unknown one is stored. */
    private <E extends Enum<E>> E read(String key, E defaultValue) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue.name());
        try {
            return Enum.valueOf(defaultValue.getDeclaringClass(), name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    public SpeedUnitSystem getSpeedUnitSystem() {
        return read(KEY_SPEED_UNIT, SpeedUnitSystem.SPEED_KNOTS);
    }

    public AltitudeUnitSystem getAltitudeUnitSystem() {
        return read(KEY_ALTITUDE_UNIT, AltitudeUnitSystem.ALTITUDE_FT);
    }

    public DistanceUnitSystem getDistanceUnitSystem() {
        return read(KEY_DISTANCE_UNIT, DistanceUnitSystem.DISTANCE_FT);
    }

    public TemperatureUnitSystem getTemperatureUnitSystem() {
        return read(KEY_TEMPERATURE_UNIT, TemperatureUnitSystem.TEMPERATURE_C);
    }

    public TimeUnitSystem getTimeUnitSystem() {
        return read(KEY_TIME_UNIT, TimeUnitSystem.TIME_24H);
    }
}
