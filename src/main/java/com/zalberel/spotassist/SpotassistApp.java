/*
 * Application object that starts the app's services and serves as its settings store. In onCreate
 * it registers itself as the process-wide instance, starts analytics, crash reporting and maps,
 * copies the bundled database from assets when the file is missing, and hands the database
 * readers, weather requester, products provider and itself to UIFlowDelegate. As ISettingsProvider
 * it keeps jump and canopy settings in the default SharedPreferences, and map position, sync
 * times, simulation and landing direction in the FILE_SHARED_PREFS file. Canopies and the auth
 * token are cached in fields after the first database read. Many methods reach storage through
 * getInstance(), so they need onCreate to have run first.
 */
package com.zalberel.spotassist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.mobile.CrashReporter;
import com.zalberel.spotassist.crossdata.AndroidLocalityHelper;
import com.zalberel.spotassist.crossdata.ProductProviderBase;
import com.zalberel.spotassist.crossdata.ProductsProviderV4;
import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.db.DatabaseHelper;
import com.zalberel.spotassist.db.DbTools;
import com.zalberel.spotassist.db.DropzoneDbReader;
import com.zalberel.spotassist.db.StationDbReader;
import com.zalberel.spotassist.json.Canopy;
import com.zalberel.spotassist.json.HttpError;
import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.json.JsonListener;
import com.zalberel.spotassist.json.JsonObject;
import com.zalberel.spotassist.json.JsonTools;
import com.zalberel.spotassist.json.Station;
import com.zalberel.spotassist.json.UserCanopy;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.CutawayArea;
import com.zalberel.spotassist.library.crossdata.ISettingsProvider;
import com.zalberel.spotassist.library.json.AdjustPatternStrategy;
import com.zalberel.spotassist.library.json.AltitudeUnitSystem;
import com.zalberel.spotassist.library.json.DistanceUnitSystem;
import com.zalberel.spotassist.library.json.ICanopy;
import com.zalberel.spotassist.library.json.Pattern;
import com.zalberel.spotassist.library.json.SpeedUnitSystem;
import com.zalberel.spotassist.library.json.TemperatureUnitSystem;
import com.zalberel.spotassist.library.json.TimeUnitSystem;
import com.zalberel.spotassist.library.math.AltitudeDataBuilder;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.spotassist.library.tools.PurchaseTools;
import com.zalberel.spotassist.library.tools.StationTools;
import com.zalberel.weather.UnitSystems;
import com.zalberel.weather.formatters.DatetimeParser;
import com.orm.SugarApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Library code reads altitudes, canopy, pattern and unit settings through this instance as
 * ISettingsProvider, and the maps SDK reports the chosen renderer back to it.
 */
public class SpotassistApp extends SugarApp implements ISettingsProvider, OnMapsSdkInitializedCallback {
    private static final String TAG = SpotassistApp.class.getSimpleName();

    /**
     * Set in onCreate and null before that, so getInstance() callers, including checkAndSync and
     * most preference accessors here, need the application to be created first.
     */
    private static SpotassistApp sInstance;

    static {
        // locality helper must be available before any instance is created
        LocalityTools.localityHelper = new AndroidLocalityHelper();
    }

    public static SpotassistApp getInstance(){
        return sInstance;
    }


    /**
     * Last activity passed to setCurrentActivity; null until a caller sets one, and this class
     * never changes it itself.
     */
    private Activity mCurrentActivity = null;
    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }

    /// region UnitSystems
    private UnitSystems unitSystems = new UnitSystems(this);

    public UnitSystems getUnitSystems() {
        return this.unitSystems;
    }
    /// endregion

    private ProductsProviderV4 productsProvider;

    public static final String INAPP_LICENSE_KEY = "YOUR_INAPP_LICENSE_KEY";

    /**
     * Lazily filled by getAuthToken from the first stored token row and replaced by setAuthToken.
     */
    private JsonAuthToken authToken;
    /**
     * Combined catalog and user canopy list built by loadCanopies; getCanopyIndex indexes into it.
     */
    private List<ICanopy> canopies;
    public static final String KEY_TOKEN = "pref_token";

    /**
     * These keys are stored in the default SharedPreferences. Saved values are found by these
     * exact strings, so changing one leaves earlier stored values unreachable.
     */
    public static final String KEY_OPEN_ALTITUDE = "pref_key_open_altitude";
    public static final String KEY_CUTAWAY_ALTITUDE = "pref_key_cutaway_altitude";
    public static final String KEY_CANOPY = "pref_key_canopy";
    public static final String KEY_CUTAWAY_DATE = "pref_key_cutaway_date";
    public static final String KEY_PATTERN = "pref_key_pattern";

    public static final String KEY_INTRO_SHOWN = "pref_intro_shown";
    public static final String KEY_REGISTER_SHOWN = "pref_register_shown";
    public static final String KEY_CROWD_SHOWN = "pref_crowd_intro_shown";
    public static final String KEY_CORRIDOR_SHOWN = "pref_corridor_intro_shown";

    public static final String KEY_CUTAWAY_DATE_TRIAL = "pref_key_cutaway_date_trial";
    /**
     * Flag kept in FILE_SHARED_PREFS that records that clearStations has already deleted the
     * stored stations.
     */
    public static final String KEY_CLEAR_STATIONS = "pref_clear_stations";

    public static final String KEY_ADJUST_PATTERN_STRATEGY = "pref_key_adjust_pattern_strategy";

    /**
     * The keys below, apart from the API URL key, are stored in the private FILE_SHARED_PREFS file
     * rather than in the default preferences.
     */
    public static final String KEY_API_URL = "pref_key_api_url";
    public static final String FILE_SHARED_PREFS = "file_shared_prefs";
    public static final String KEY_LAST_DATA_SYNC = "pref_last_data_sync";
    public static final String KEY_LAST_DROPZONE_UPDATE = "pref_last_dropzone_update";
    public static final String KEY_LAST_LAT = "pref_last_lat";
    public static final String KEY_LAST_LON = "pref_last_lon";
    public static final String KEY_LAST_ZOOM = "pref_last_zoom";
    public static final String KEY_SIMULATION = "pref_simuation";
    public static final String KEY_DAYS_IN_USE = "pref_days_in_use";

    /**
     * Both landing-direction keys read back as -1 when nothing has been saved.
     */
    public static final String KEY_SELECTED_LANDING_DIRECTION = "pref_selected_landing_direction";
    public static final String KEY_SELECTED_LANDING_DIRECTION_WIND = "pref_selected_landing_direction_WIND";


    /**
     * Holds a CutawayArea serialised as JSON text, read back with Gson in getCutawayArea.
     */
    public static final String KEY_CUTAWAY_AREA = "pref_key_cutaway_area";


    // one-time removal of all stored stations
    private void clearStations() {
        // Goes through getInstance(), so this only works once onCreate has assigned sInstance,
        // which it does before calling here.
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SpotassistApp.FILE_SHARED_PREFS, MODE_PRIVATE);

        // On the first start the flag is absent and reads as false, so every Station row is
        // deleted. Setting the flag afterwards makes later starts skip the loop.
        if (!prefs.getBoolean(KEY_CLEAR_STATIONS, false)) {
            Iterator<Station> stations = Station.listAll(Station.class).iterator();
            while (stations.hasNext()) {
                Station station = stations.next();
                station.delete();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_CLEAR_STATIONS, true);
            // commit writes synchronously, so the flag is on disk before startup continues; its
            // boolean result is not checked.
            editor.commit();
        }
    }

    // Sugar opens its database lazily; open it now, on the file just copied from assets
    private void initDbContext() {
        getDatabase().getDB();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the base context, so it is installed only after super.attachBaseContext
        // has attached it.
        MultiDex.install(this);
    }

    /**
     * Logs a digest of each signing certificate through the analytics log reporter. Any failure is
     * logged as text instead of being thrown to the caller.
     */
    public static void printHashKey(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Logs the SHA digest of each signing certificate as Base64. Base64.DEFAULT wraps
                // lines and adds a trailing newline to the logged value.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(SpotassistApp.class.getName() + " Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(SpotassistApp.class.getName() + " Hash Key: error " + e.getLocalizedMessage());
        } catch (Exception e) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(SpotassistApp.class.getName() + " Hash Key: error " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only LATEST and LEGACY are handled; any other renderer value logs nothing. Each case
        // checks the log reporter for null first.
        switch (renderer) {
            case LATEST:
                if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
                    SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(getClass().getName() + ": onMapsSdkInitialized - The latest version of the renderer is used.");
                }
                break;
            case LEGACY:
                if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
                    SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(getClass().getName() + ": onMapsSdkInitialized - The legacy version of the renderer is used.");
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned straight after super.onCreate, before DatabaseHelper, clearStations and the
        // settingsProvider lookup below, all of which call getInstance().
        sInstance = this;

        AnalyticsReporter.getInstance(this).init(this, getResources().getString(R.string.AMPLITUDE_API_KEY), getResources().getString(R.string.fb_app_id), false);
        // The crash reporter is given the same analytics helper that supplies the log reporter
        // used throughout this class.
        CrashReporter.getInstance().init(this, SpotassistAnalyticsHelper.getInstance(), true);

        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(getClass().getName() + ": onCreate");
        }

        // Asks for the latest renderer; the SDK reports the renderer actually chosen through
        // onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        try {
            // The database name and version come from manifest meta-data. If the bundle or a key
            // is missing, the exception is caught below and startup goes on without copying.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String databaseName = bundle.getString("DATABASE");
            int databaseVersion = bundle.getInt("VERSION");

            // The copy runs only when DbTools does not find the database. The helper is created
            // and the name erased before the asset is copied, and initDbContext runs last so Sugar
            // opens the freshly copied file.
            if (!DbTools.checkDataBase(this, databaseName)) {
                // copy DB from asset folder
                new DatabaseHelper(SpotassistApp.getInstance(), databaseName, databaseVersion);
                DbTools.eraseDataBase(SpotassistApp.getInstance(), databaseName);
                DbTools.copyDataBaseFromAsset(this, databaseName, databaseName);
                initDbContext();
            }
        } catch (Exception e) {
            // The error text and stack trace go only to Logcat; the log reporter receives just the
            // class name and "onCreate".
            String errText = "Critical error - problem copying initial database";
            String fullText = errText + ": " + e.getLocalizedMessage();
            Log.e(TAG, fullText, e);
            if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
                SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(getClass().getName() + ": onCreate");
            }
        }
        // Runs after the database step so the Station table it deletes from exists.
        clearStations();

        // Library classes read these static parsers; they are set on every start, before
        // UIFlowDelegate gets its delegates.
        StationTools.datetimeParser = new DatetimeParser();
        PurchaseTools.datetimeParser = new DatetimeParser();
        AltitudeDataBuilder.datetimeParser = new DatetimeParser();
        // Replaces the helper assigned in the static initialiser with a new instance of the same
        // type.
        LocalityTools.localityHelper = new AndroidLocalityHelper();

        DropzoneDbReader dropzoneDbReader = new DropzoneDbReader();
        StationDbReader stationDbReader = new StationDbReader();
        AnalyticsReporter analyticsReporter = AnalyticsReporter.getInstance(this);
        WeatherRequester weatherRequester = new WeatherRequester();

        // Same object as this, passed on as the ISettingsProvider.
        SpotassistApp settingsProvider = SpotassistApp.getInstance();

        // The products provider shares the weather requester's JsonTools instead of making its
        // own.
        productsProvider = new ProductsProviderV4(this, weatherRequester.getJsonTools());
        productsProvider.setContext(this);

        // Needs productsProvider to be assigned first, since the delegate receives the reference
        // as it is at this point.
        UIFlowDelegate.getInstance().setNativeDelegates(dropzoneDbReader,
                stationDbReader, analyticsReporter, weatherRequester, productsProvider, settingsProvider);
    }

    public ProductsProviderV4 getProductsProvider() {
        return productsProvider;
    }

    /**
     * Always the resource default; no stored preference is consulted here.
     */
    public String getApiUrl() {
        return getResources().getString(R.string.default_api_url);
    }

    @Override
    public int getOpenAltitudeFt() {
        // Falls back to the resource default in feet when unset. SharedPreferences.getInt throws
        // ClassCastException if the key holds a non-int value.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_OPEN_ALTITUDE, getResources().getInteger(R.integer.open_altitude_default_ft));
    }

    @Override
    public int getCutawayAltitudeFt() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_CUTAWAY_ALTITUDE, getResources().getInteger(R.integer.cutaway_altitude_default_ft));
    }

    @Override
    public String getCutawayDatetimeLocal() {
        // With nothing stored, the default is the current time formatted with cutawayDateFormat,
        // so it changes from one call to the next.
        Calendar calendar = Calendar.getInstance();
        String defaultValue = DatetimeParser.cutawayDateFormat.format(calendar.getTime());
        return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_CUTAWAY_DATE, defaultValue);
    }

    @Override
    public CutawayArea getCutawayArea() {
        // Parsed fresh on every call, with null when nothing is stored. Gson throws on malformed
        // JSON, and nothing here catches it.
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_CUTAWAY_AREA, null);
        if(json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, CutawayArea.class);
        }else {
            return null;
        }
    }

    @Override
    public int getSurfaceWindAltitudeFt() {
        // A fixed resource value; there is no preference for it.
        return getResources().getInteger(R.integer.surface_wind_altitude_default_ft);
    }

    public int getCanopyIndex() {
        // Defaults to 0. The stored index can point past the end of the canopy list; getCanopy
        // handles that case.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_CANOPY, 0);
    }

    public void setCanopyIndex(int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_CANOPY, value);
        editor.commit();
    }

    public List<ICanopy> getCanopies() {
        // An empty list is treated like a missing one, so with no canopies in the database both
        // tables are queried again on every call.
        if (canopies == null || canopies.size() == 0) {
            loadCanopies();
        }

        return canopies;
    }

    @Override
    public void loadCanopies() {
        // Catalog canopies come first and user canopies after them, and the stored index follows
        // that order. For example, with 3 catalog and 2 user canopies, index 3 is the first user
        // canopy.
        canopies = new ArrayList<ICanopy>();

        List<Canopy> jsonCanopies = Canopy.listAll(Canopy.class);
        if (jsonCanopies.size() > 0) {
            canopies.addAll(jsonCanopies);
        }
        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("SpotassistApp:loadCanopies loaded " + jsonCanopies.size() + " canopies");
        }

        List<UserCanopy> userCanopies = UserCanopy.listAll(UserCanopy.class);
        if (userCanopies.size() > 0) {
            canopies.addAll(userCanopies);
        }
        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("SpotassistApp:loadCanopies loaded " + userCanopies.size() + " user canopies");
        }
    }

    @Override
    public ICanopy getCanopy() {
        // An out-of-range index is reset to 0 and saved. For example, 5 canopies with stored index
        // 7 gives the first canopy. With an empty list the index is also reset, and the method
        // logs and returns null.
        if (getCanopies().size() <= getCanopyIndex()) {
            setCanopyIndex(0);
        }

        if(getCanopies() != null && getCanopies().size() > 0) {
            return getCanopies().get(getCanopyIndex());
        }else{
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("getCanopies() == NULL");
            return null;
        }
    }

    @Override
    public void setPattern(Pattern pattern) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the enum's index value, which getPattern compares against Pattern.LEFT.
        editor.putInt(KEY_PATTERN, pattern.getIndex());
        editor.commit();
    }

    @Override
    public Pattern getPattern() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Any stored value other than LEFT's index maps to RIGHT. With nothing stored, the result
        // depends on whether LEFT's index is 0.
        int value = prefs.getInt(KEY_PATTERN, 0);
        if (value == Pattern.LEFT.getIndex()) {
            return Pattern.LEFT;
        } else {
            return Pattern.RIGHT;
        }
    }

    @Override
    public SpeedUnitSystem getSpeedUnitSystem() {
        // All unit-system getters delegate to the shared UnitSystems built for this application.
        return unitSystems.getSpeedUnitSystem();
    }

    @Override
    public AltitudeUnitSystem getAltitudeUnitSystem() {
        return unitSystems.getAltitudeUnitSystem();
    }

    @Override
    public DistanceUnitSystem getDistanceUnitSystem() {
        return unitSystems.getDistanceUnitSystem();
    }

    @Override
    public TemperatureUnitSystem getTemperatureUnitSystem() {
        return unitSystems.getTemperatureUnitSystem();
    }

    @Override
    public TimeUnitSystem getTimeUnitSystem() {
        return unitSystems.getTimeUnitSystem();
    }

    @Override
    public AdjustPatternStrategy getAdjustPatternStrategy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // find returns null for an unknown stored value, which then falls back to
        // CONSIDER_LANDING_CORRIDOR, the same strategy used when nothing is stored.
        AdjustPatternStrategy strategy = AdjustPatternStrategy.find(prefs.getInt(KEY_ADJUST_PATTERN_STRATEGY, AdjustPatternStrategy.CONSIDER_LANDING_CORRIDOR.getValue()));
        if (strategy == null) {
            strategy = AdjustPatternStrategy.CONSIDER_LANDING_CORRIDOR;
        }

        return strategy;
    }

    public JsonAuthToken getAuthToken() {
        // Only the first stored row is used. While the table is empty the field stays null and the
        // query runs again on each call.
        if (this.authToken == null) {
            List<JsonAuthToken> tokens = JsonAuthToken.listAll(JsonAuthToken.class);
            if (tokens.size() == 0) {
                this.authToken = null;
            } else {
                this.authToken = tokens.get(0);
            }
        }
        return authToken;
    }

    public int getDaysInUse() {
        // Queries the database on every call instead of using the cached token; returns 0 when no
        // token is stored.
        List<JsonAuthToken> tokens = JsonAuthToken.listAll(JsonAuthToken.class);
        if (tokens.size() == 0) {
            return 0;
        } else {
            JsonAuthToken token = tokens.get(0);
            return token.getDaysInUse();
        }
    }

    public void setAuthToken(JsonAuthToken authToken) {
        // Gift status is read before and after the change so that a flip can be reported.
        // deleteAll keeps at most one stored token, and passing null simply removes it.
        boolean wasGift = ProductProviderBase.isGiftActivated();
        JsonAuthToken.deleteAll(JsonAuthToken.class);
        if(authToken != null) {
            authToken.save();
            SpotassistAnalyticsHelper.getInstance().setUserDetails(authToken.getUsername(), authToken.getFullname());
        }
        this.authToken = authToken;
        // The analytics user type is recomputed whether a token was saved or cleared.
        SpotassistAnalyticsHelper.getInstance().setupAnalyticsUserType();
        boolean nowGift = ProductProviderBase.isGiftActivated();
        // True only when gift activation changed, for example from active to inactive after a
        // token is cleared.
        UIFlowDelegate.getInstance().setPaidStatusChanged(wasGift != nowGift);
    }

    public void setLastTargetAndZoom(LatLng target, float zoom) {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The coordinates are narrowed to float, which keeps about seven significant digits;
        // 41.1234567 is stored as roughly 41.12346.
        editor.putFloat(KEY_LAST_LAT, (float) target.latitude);
        editor.putFloat(KEY_LAST_LON, (float) target.longitude);
        editor.putFloat(KEY_LAST_ZOOM, zoom);
        editor.commit();
    }

    public float getLastZoom() {
        try {
            SpotassistApp app = SpotassistApp.getInstance();
            SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
            // Zoom 3 is used when nothing is stored and also when reading throws.
            return preferences.getFloat(KEY_LAST_ZOOM, 3.0F);
        } catch (Exception e) {
            return 3.0F;
        }
    }

    public boolean isAppFirstRun() {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        // First run is inferred from an absent latitude, which reads as 0. A stored latitude of
        // exactly 0 also counts as a first run.
        float lat = preferences.getFloat(KEY_LAST_LAT, 0.0F);
        return lat == 0.0F;
    }

    public LatLng getLastTarget() {
        // These defaults apply when nothing is stored or when reading throws.
        float lat = 41.0F;
        float lon = -95.0F;
        try {
            SpotassistApp app = SpotassistApp.getInstance();
            SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
            lat = preferences.getFloat(KEY_LAST_LAT, 41.0F);
            lon = preferences.getFloat(KEY_LAST_LON, -95.0F);
        } catch (Exception e) {
            // do nothing, just use default coords
        }

        // Null whenever either coordinate is exactly 0. For example, a stored latitude of 0 with
        // longitude 30 gives null, while absent keys give the default point.
        if (lat != 0.0F && lon != 0.0F) {
            return new LatLng(lat, lon);
        } else {
            return null;
        }
    }

    public void setLastDataSync(Date value) {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as milliseconds since the epoch.
        editor.putLong(KEY_LAST_DATA_SYNC, value.getTime());
        editor.commit();
    }

    public Date getLastDataSync() {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so the default is a fixed past date at local midnight (the
        // month argument is zero-based). Any real sync is later, so the first checkAndSync sees
        // the data as expired.
        calendar.clear();
        calendar.set(2011, 9, 1);
        long mills = calendar.getTimeInMillis();
        long valueMills = preferences.getLong(KEY_LAST_DATA_SYNC, mills);

        // Never returns null, because the fallback date is always available.
        return new Date(valueMills);
    }

    public void setLastDropzoneUpdate(Date value) {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_DROPZONE_UPDATE, value.getTime());
        editor.commit();
    }

    public Date getLastDropzoneUpdate() {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        long mills = 0;
        // A stored or default value of 0 means the dropzones were never updated, and the method
        // returns null.
        long valueMills = preferences.getLong(KEY_LAST_DROPZONE_UPDATE, mills);
        if (valueMills > 0) {
            return new Date(valueMills);
        } else {
            return null;
        }
    }

    @Override
    public boolean isSimulationMode() {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        // Off by default and kept in the private preferences file.
        return preferences.getBoolean(KEY_SIMULATION, false);
    }

    @Override
    public void setSimulationMode(boolean value) {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SIMULATION, value);
        editor.commit();
    }

    @Override
    public int getSelectedLandingDirection() {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        // -1 means no landing direction has been selected.
        return preferences.getInt(KEY_SELECTED_LANDING_DIRECTION, -1);
    }

    @Override
    public void setSelectedLandingDirection(int value) {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SELECTED_LANDING_DIRECTION, value);
        editor.commit();
    }

    @Override
    public int getSelectedLandingDirectionMetarWind() {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        // Kept separately from the plain landing direction and also -1 when unset.
        return preferences.getInt(KEY_SELECTED_LANDING_DIRECTION_WIND, -1);
    }

    @Override
    public void setSelectedLandingDirectionMetarWind(int value) {
        SpotassistApp app = SpotassistApp.getInstance();
        SharedPreferences preferences = app.getSharedPreferences(FILE_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SELECTED_LANDING_DIRECTION_WIND, value);
        editor.commit();
    }

    // Syncs token, canopies, dropzones and purchases when the last sync is older than dataExpirationTime ms
    public static void checkAndSync(final ProgressListener progressListener, final JsonTools jsonTools, int dataExpirationTime) {
        Date lastDataSync = SpotassistApp.getInstance().getLastDataSync();
        Date now = Calendar.getInstance().getTime();
        // Sync runs once the elapsed time reaches the limit. For example, with a limit of 3600000
        // ms and a last sync 2 hours ago, 7200000 >= 3600000. Being an int, the limit tops out
        // near 24.8 days.
        if (lastDataSync == null || now.getTime() - lastDataSync.getTime() >= dataExpirationTime) {
            // Given to the canopy write. Its completion always passes null errors to the caller,
            // whatever errors it receives.
            final ProgressListener dropzonesWriteProgressListener = new ProgressListener() {
                @Override
                public void onProgressStart() {
                    progressListener.onProgressStart();
                }
                @Override
                public void onProgressCompletion(List<HttpError> errors) {
                    if(progressListener != null) {
                        progressListener.onProgressCompletion(null);
                    }
                }
            };

            // Runs when canopy loading finishes. It starts the dropzone and purchase writes with
            // no listener, so the caller is notified only by the canopy write and does not wait
            // for the other two.
            ProgressListener canopiesProgressListener = new ProgressListener() {
                @Override
                public void onProgressStart() {
                }
                @Override
                public void onProgressCompletion(List<HttpError> errors) {
                    jsonTools.startWritingDropzones(null);
                    jsonTools.startWritingPurchases(null);
                    jsonTools.startWritingCanopies(dropzonesWriteProgressListener);
                }
            };

            // Reading the token starts the chain. On cancel or failure nothing else runs and
            // progressListener is never called.
            jsonTools.startReadToken(new JsonListener() {
                @Override
                public void onJsonReceived(List<JsonObject> data) {
                    jsonTools.startLoadingCanopies(canopiesProgressListener);
                }

                @Override
                public void onJsonCancelled() {
                }

                @Override
                public void onJsonFailed(HttpError errors) {
                }
            }, null, null, null, false);
            // The sync time is saved as soon as the chain starts, not when it ends, so a failed
            // chain is not retried until the limit passes again.
            SpotassistApp.getInstance().setLastDataSync(Calendar.getInstance().getTime());
        } else {
            // With fresh data the completion fires synchronously with null errors, and
            // onProgressStart is not called.
            if(progressListener != null) {
                progressListener.onProgressCompletion(null);
            }
        }
    }

    /**
     * A constant; no setting is consulted.
     */
    public static boolean isCrashlyticsEnabled() {
        return true;
    }
}
