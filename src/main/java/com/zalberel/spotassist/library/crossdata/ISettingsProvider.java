/*
 * User settings the library reads: altitudes in feet, cutaway date and area, canopy, landing
 * pattern, unit systems and pattern strategy. The pattern, simulation mode and both landing
 * directions can also be written back.
 */
package com.zalberel.spotassist.library.crossdata;

import com.zalberel.spotassist.library.json.AdjustPatternStrategy;
import com.zalberel.spotassist.library.json.AltitudeUnitSystem;
import com.zalberel.spotassist.library.json.DistanceUnitSystem;
import com.zalberel.spotassist.library.json.ICanopy;
import com.zalberel.spotassist.library.json.Pattern;
import com.zalberel.spotassist.library.json.SpeedUnitSystem;
import com.zalberel.spotassist.library.json.TemperatureUnitSystem;
import com.zalberel.spotassist.library.json.TimeUnitSystem;

/**
 * User settings and app state the library reads from the platform.
 */
public interface ISettingsProvider {
    /**
     * Altitudes come in whole feet; AltitudeUnitSystem.fromFeet converts them for display.
     */
    int getOpenAltitudeFt();

    int getCutawayAltitudeFt();

    String getCutawayDatetimeLocal();

    CutawayArea getCutawayArea();

    int getSurfaceWindAltitudeFt();

    void loadCanopies();

    ICanopy getCanopy();

    void setPattern(Pattern pattern);

    Pattern getPattern();

    SpeedUnitSystem getSpeedUnitSystem();

    AltitudeUnitSystem getAltitudeUnitSystem();

    DistanceUnitSystem getDistanceUnitSystem();

    TemperatureUnitSystem getTemperatureUnitSystem();

    TimeUnitSystem getTimeUnitSystem();

    AdjustPatternStrategy getAdjustPatternStrategy();

    boolean isSimulationMode();

    void setSimulationMode(boolean value);

    int getSelectedLandingDirection();

    void setSelectedLandingDirection(int value);

    int getSelectedLandingDirectionMetarWind();

    void setSelectedLandingDirectionMetarWind(int value);
}
