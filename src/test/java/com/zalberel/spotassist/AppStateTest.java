/*
 * Robolectric tests of the state the application object keeps. `state` is the app's private
 * preferences file, where simulation mode and landing direction are expected, and `prefs` is the
 * default preferences, where the canopy, pattern and strategy indexes live. The tests write values
 * through the app's setters, or straight into preferences with `commit()` so the next read sees
 * them, and then check what the getters return, including their fallbacks. The defaults test
 * relies on each test starting with empty storage.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.zalberel.spotassist.json.Canopy;
import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.json.UserCanopy;
import com.zalberel.spotassist.library.crossdata.ISettingsProvider;
import com.zalberel.spotassist.library.json.AdjustPatternStrategy;
import com.zalberel.spotassist.library.json.Pattern;
import com.zalberel.spotassist.library.tools.LocalityTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    private SpotassistApp app;
    private SharedPreferences state;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The same application singleton backs both the `ISettingsProvider` view and the
        // app-specific getters used below.
        app = SpotassistApp.getInstance();
        state = app.getSharedPreferences(SpotassistApp.FILE_SHARED_PREFS, Context.MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    // The app keeps map target, sync times, landing directions, simulation mode and one auth token.
    @Test
    public void appKeepsItsStateAsSettingsProvider() {
        // Using the app through the interface shows it implements `ISettingsProvider`, so these
        // setters are the ones library code calls.
        ISettingsProvider settings = app;
        settings.setSimulationMode(true);
        settings.setSelectedLandingDirection(170);
        settings.setSelectedLandingDirectionMetarWind(350);
        app.setLastTargetAndZoom(new LatLng(41.5, -98.25), 11f);
        Date when = new Date(1700000000000L);
        app.setLastDataSync(when);
        app.setLastDropzoneUpdate(when);
        // These two reads go to the raw private file, which proves the setters persist their
        // values rather than only caching them.
        assertTrue(state.getBoolean(SpotassistApp.KEY_SIMULATION, false));
        assertEquals(170, state.getInt(SpotassistApp.KEY_SELECTED_LANDING_DIRECTION, 0));
        assertTrue(settings.isSimulationMode());
        assertEquals(170, settings.getSelectedLandingDirection());
        assertEquals(350, settings.getSelectedLandingDirectionMetarWind());
        assertEquals(new LatLng(41.5, -98.25), app.getLastTarget());
        assertEquals(11f, app.getLastZoom(), 0f);
        // Storing a non-zero target is enough to end first-run state.
        assertFalse(app.isAppFirstRun());
        assertEquals(when, app.getLastDataSync());
        assertEquals(when, app.getLastDropzoneUpdate());

        app.setAuthToken(new JsonAuthToken("t1", 2, null, false, null, null, null));
        // A second token replaces the first rather than adding a row, and days in use (7) comes
        // from the stored token.
        app.setAuthToken(new JsonAuthToken("t2", 7, null, true, "u", null, null));
        assertEquals(1, JsonAuthToken.listAll(JsonAuthToken.class).size());
        assertEquals("t2", app.getAuthToken().getToken());
        assertEquals(7, app.getDaysInUse());
        app.setAuthToken(null);
        assertNull(app.getAuthToken());
        // The sum checks, in one assertion, that days in use and the stored token count together
        // come to 0 once the token is cleared.
        assertEquals(0, app.getDaysInUse() + JsonAuthToken.listAll(JsonAuthToken.class).size());
    }

    // Defaults when nothing is stored, and getLastTarget's rule that a 0 coordinate means no target.
    @Test
    public void stateDefaultsAndTheZeroRule() {
        // With nothing stored, a fixed fallback target and zoom 3 are returned, and the app counts
        // as on its first run.
        assertEquals(new LatLng(41.0, -95.0), app.getLastTarget());
        assertTrue(app.isAppFirstRun());
        assertEquals(3f, app.getLastZoom(), 0f);
        assertEquals(new GregorianCalendar(2011, Calendar.OCTOBER, 1).getTime(), app.getLastDataSync());
        assertNull(app.getLastDropzoneUpdate());
        // -1 is the value for both landing directions when none has been chosen.
        assertEquals(-1, app.getSelectedLandingDirection());
        assertEquals(-1, app.getSelectedLandingDirectionMetarWind());
        assertFalse(app.isSimulationMode());
        // A 0 latitude makes the target null and keeps first-run true.
        app.setLastTargetAndZoom(new LatLng(0, 10), 5f);
        assertNull(app.getLastTarget());
        assertTrue(app.isAppFirstRun());
        // A 0 longitude also makes the target null but ends first run, so the test expects
        // first-run to follow the latitude alone.
        app.setLastTargetAndZoom(new LatLng(10, 0), 5f);
        assertNull(app.getLastTarget());
        assertFalse(app.isAppFirstRun());
    }

    // No canopy without any; catalog canopies come before user canopies; an index past the end resets to 0 and is stored.
    @Test
    public void getCanopyResetsAnIndexPastTheEnd() {
        assertNull(app.getCanopy());
        new Canopy("Sport 190").save();
        new UserCanopy("Mine 150").save();
        // Index 1 picks the user canopy, which shows catalog canopies are listed first (the
        // catalog one is index 0).
        app.setCanopyIndex(1);
        assertEquals("Mine 150", ((Canopy) app.getCanopy()).getName());
        // With two canopies, index 2 is past the end, so the getter falls back to index 0 and
        // writes 0 back to the default preferences.
        app.setCanopyIndex(2);
        assertEquals("Sport 190", ((Canopy) app.getCanopy()).getName());
        assertEquals(0, prefs.getInt(SpotassistApp.KEY_CANOPY, -1));
    }

    // getPattern: LEFT only for LEFT's index; getAdjustPatternStrategy: unknown value gives CONSIDER_LANDING_CORRIDOR.
    @Test
    public void patternAndAdjustStrategyFallbacks() {
        assertEquals(Pattern.LEFT, app.getPattern());
        app.setPattern(Pattern.RIGHT);
        assertEquals(Pattern.RIGHT, app.getPattern());
        // Any stored index other than LEFT's, here 7, reads as RIGHT.
        prefs.edit().putInt(SpotassistApp.KEY_PATTERN, 7).commit();
        assertEquals(Pattern.RIGHT, app.getPattern());
        assertEquals(AdjustPatternStrategy.CONSIDER_LANDING_CORRIDOR, app.getAdjustPatternStrategy());
        prefs.edit().putInt(SpotassistApp.KEY_ADJUST_PATTERN_STRATEGY, 1).commit();
        assertEquals(AdjustPatternStrategy.IGNORE_LANDING_CORRIDOR, app.getAdjustPatternStrategy());
        // An unknown strategy index, here 9, falls back to CONSIDER_LANDING_CORRIDOR, just as when
        // nothing is stored.
        prefs.edit().putInt(SpotassistApp.KEY_ADJUST_PATTERN_STRATEGY, 9).commit();
        assertEquals(AdjustPatternStrategy.CONSIDER_LANDING_CORRIDOR, app.getAdjustPatternStrategy());
    }

    // The library reads app strings by resource name; an unknown name throws.
    @Test
    public void localStringsByName() {
        assertEquals(app.getString(R.string.manual_dropzone), LocalityTools.getLocalString("manual_dropzone"));
        assertEquals("Spotassist", LocalityTools.getLocalString("app_name"));
        // An unknown name is expected to throw `Resources.NotFoundException` rather than return
        // null or an empty string.
        assertThrows(Resources.NotFoundException.class, () -> LocalityTools.getLocalString("no_such_string"));
    }
}
