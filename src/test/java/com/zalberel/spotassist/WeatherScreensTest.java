/*
 * Tests the weather screen's winds-aloft and forecast tabs and the weather status screen against
 * the API server, with UIFlowDelegate as the shared state that tests set and the screens read.
 * setUp starts the server, creates a map through a SupportMapFragment to give the flow a
 * MapDelegate, and clears the selected dropzone so each test chooses its own. Tests select a
 * dropzone on the flow, open an activity and use await to idle the main looper until the server's
 * answers are shown. Expected texts are built with LocalityTools so they match the app's localized
 * strings.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.gms.maps.SupportMapFragment;
import com.zalberel.spotassist.crossdata.MapDelegate;
import com.zalberel.spotassist.crossdata.ProductsConstants;
import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.Station;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.math.WeatherStatusData;
import com.zalberel.spotassist.library.tools.LocalityTools;

import de.mrapp.android.dialog.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {
    /**
     * The flow singleton; setUp clears its selected dropzone so each test starts with none.
     */
    private final UIFlowDelegate flow = UIFlowDelegate.getInstance();
    /**
     * The weather tests expect the Central Plains winds-aloft area and the Prairie Field METAR
     * station for this dropzone at 41.5186, -98.4412.
     */
    private final Dropzone prairie = new Dropzone(9001, "Prairie Wind Skydiving", 41.5186, -98.4412, "XPRA", null, null,
            null, null, null, 610.0, 170, null, 1000, 600, 300);

    @Before
    public void setUp() {
        TestServer.start();
        // The map arrives through a callback; idle runs it so the flow has a MapDelegate before
        // any screen opens.
        SupportMapFragment.newInstance().getMapAsync(m -> flow.setMapDelegate(new MapDelegate(m, new View(SpotassistApp.getInstance()))));
        idle();
        // Clears the dropzone a previous test selected.
        flow.setSelectedDropzone(null, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 seconds), idling the main looper between
     * checks; fails if the condition is still false at the end.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Localized string for the key, used to build expected text.
     */
    private static String local(String key) {
        return LocalityTools.getLocalString(key);
    }

    /**
     * Builds the activity through setup and idles so its tabs are created.
     */
    private WeatherActivity openWeather() {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void weatherShowsWindsAloftLocksForecastAndRefreshes() throws Exception {
        flow.setSelectedDropzone(prairie, true);
        WeatherActivity activity = openWeather();
        // tab1 is the winds-aloft tab; its view exists once setup and idle have run.
        View windaloft = activity.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        // The no-data title hides once the server's weather has been shown.
        await(() -> windaloft.findViewById(R.id.noDataTitleWindaloft).getVisibility() == View.GONE);
        assertEquals(local("current_conditions_for") + " Prairie Wind Skydiving", text(windaloft, R.id.weatherTitle));
        assertTrue(((ViewGroup) windaloft.findViewById(R.id.now_container_table)).getChildCount() > 0);
        // The station texts are checked after clicking the title; they name the winds-aloft area
        // and the METAR station.
        windaloft.findViewById(R.id.weatherTitle).performClick();
        assertTrue(text(windaloft, R.id.weatherStationWindaloft).startsWith(local("upper_winds_for") + " Central Plains\n" + local("valid_until")));
        assertTrue(text(windaloft, R.id.weatherStationMetar).startsWith(local("surface_winds_for") + " Prairie Field\n" + local("observed_at")));
        assertEquals(View.VISIBLE, windaloft.findViewById(R.id.weatherStationMetar).getVisibility());

        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab2");
        idle();
        View forecast = activity.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        // The forecast tab is locked because nothing has been bought.
        assertEquals(activity.getString(R.string.forecast_locked), text(forecast, R.id.forecastMessage));
        forecast.findViewById(R.id.forecastUnlockButton).performClick();
        // Unlock starts the screenshot screen with the forecast product id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductScreenshotActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ProductsConstants.FORECAST_PRODUCT_ID, started.getStringExtra("productId"));

        // Waits out any refresh still running so the refresh from the menu item can be seen
        // starting.
        await(() -> !activity.isRefreshing());
        // Selecting refresh returns true and a refresh is running right afterwards.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        assertTrue(activity.isRefreshing());
        await(() -> !activity.isRefreshing());

        // Re-created while another screen was open: that screen's result comes before the first resume.
        WeatherActivity recreated = Robolectric.buildActivity(WeatherActivity.class).create().start().get();
        // An activity that is only created and started must accept a cancelled result without
        // throwing.
        recreated.onActivityResult(1, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void windaloftRowsRunTopDownAndNoDataMessagesFollowTheTarget() throws Exception {
        WeatherActivity activity = openWeather();
        View windaloft = activity.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        TextView noData = windaloft.findViewById(R.id.noDataTitleWindaloft);
        // With no dropzone selected the message asks for a target.
        assertEquals(local("no_target_warning"), noData.getText().toString());
        // For this dropzone at 0,0 the screen switches to the no-data warning and keeps it
        // visible.
        flow.setSelectedDropzone(new Dropzone(1, "Far Away", 0.0, 0.0, null, null, null, null, null, null, 0.0, -1, null, 1000, 600, 300), true);
        idle();
        assertEquals(local("no_data_warning"), noData.getText().toString());
        assertEquals(View.VISIBLE, noData.getVisibility());

        flow.setSelectedDropzone(prairie, true);
        // Far Away's answer may still be stored while Prairie's request runs: read the rows once it is answered.
        await(() -> !activity.isRefreshing() && noData.getVisibility() == View.GONE);
        ViewGroup rows = windaloft.findViewById(R.id.now_container_table);
        List<String> altitudes = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows holding an altitude view are collected; the other rows between them are
            // skipped.
            View altitude = rows.getChildAt(i).findViewById(R.id.altitude);
            if (altitude != null) {
                altitudes.add(((TextView) altitude).getText().toString());
            }
        }
        // Seven altitudes from highest to Surface.
        assertEquals(Arrays.asList("24000 ft", "18000 ft", "12000 ft", "9000 ft", "6000 ft", "3000 ft", "Surface"), altitudes);
        int last = rows.getChildCount() - 1;
        // The table ends with tableRow3, which holds the gust text, right after tableRow2.
        assertEquals(R.id.tableRow3, rows.getChildAt(last).getId());
        assertTrue(text(rows.getChildAt(last), R.id.wind_gust).startsWith(local("wind_gust")));
        assertEquals(R.id.tableRow2, rows.getChildAt(last - 1).getId());
        // Fifteen children: twice the seven altitude rows, plus one.
        assertEquals(7 * 2 + 1, rows.getChildCount());
    }

    @Test
    public void weatherStatusListsStationsAndSwitchesTheMetarStation() throws Exception {
        flow.setSelectedDropzone(prairie, true);
        WeatherStatusActivity activity = Robolectric.buildActivity(WeatherStatusActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.stationsList);
        // The count of 9 includes section header entries, since the adapter lists headers as
        // items.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        // Entry 4 is station XCWD and is not selected; entry 3 is the selected one.
        WeatherStatusData cottonwood = (WeatherStatusData) list.getAdapter().getItem(4);
        assertEquals("XCWD", cottonwood.getStation().getStation_id());
        assertFalse(cottonwood.isStationSelected());
        assertTrue(((WeatherStatusData) list.getAdapter().getItem(3)).isStationSelected());
        assertTrue(((WeatherStatusData) list.getAdapter().getItem(1)).isStatusValid());

        // Builds the row straight from the adapter, without laying out the ListView.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectButton).getVisibility());
        row.findViewById(R.id.selectButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default provider's METAR station is now XCWD, and the selected flag has moved from
        // entry 3 to entry 4.
        assertEquals("XCWD", flow.getDefaultWeatherDataProvider().getSelectedMetarStation().getStation_id());
        assertTrue(((WeatherStatusData) list.getAdapter().getItem(4)).isStationSelected());
        assertFalse(((WeatherStatusData) list.getAdapter().getItem(3)).isStationSelected());
    }

    @Test
    public void weatherStatusSectionsKeepTheirOrderAndOnlyStationRowsOfferSelection() {
        // Stations with only an id, a name and one type; coordinates are 0.
        Station taf = new Station("XT", "T", null, 0, 0, Arrays.asList(StationType.TAF), null, null, null, null);
        Station ow = new Station("XO", "O", null, 0, 0, Arrays.asList(StationType.openweather), null, null, null, null);
        // Insertion order is openweather, TAF, windsaloft; the adapter's different order below
        // shows it sorts sections itself.
        Map<StationType, List<WeatherStatusData>> map = new LinkedHashMap<StationType, List<WeatherStatusData>>();
        map.put(StationType.openweather, Arrays.asList(new WeatherStatusData("O", "v", true, false, ow, StationType.openweather)));
        map.put(StationType.TAF, Arrays.asList(new WeatherStatusData("T", "v", true, false, taf, StationType.TAF)));
        map.put(StationType.windsaloft, Arrays.asList(new WeatherStatusData("W", "v", false, false, null, StationType.windsaloft)));
        WeatherStatusAdapter adapter = new WeatherStatusAdapter(SpotassistApp.getInstance(), map);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getStationTitle() + ":" + adapter.getItemViewType(i));
        }
        // Each entry is title:viewType, where 1 is a header and 0 a row: upper winds, a current
        // conditions header with no rows, forecast with T, then openweather with O.
        assertEquals(Arrays.asList(local("upper_winds") + ":1", "W:0", local("current_conditions") + ":1",
                local("forecast") + ":1", "T:0", local("openweather") + ":1", "O:0"), titles);
        // The header type 1 is pinned and the row type 0 is not.
        assertTrue(adapter.isItemViewTypePinned(1));
        assertFalse(adapter.isItemViewTypePinned(0));
        ListView parent = new ListView(SpotassistApp.getInstance());
        // Select shows only for the TAF station row at 4; the header at 0, the windsaloft row at 1
        // with no station and the openweather row at 6 hide it.
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.selectButton).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.selectButton).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(4, null, parent).findViewById(R.id.selectButton).getVisibility());
        assertEquals(View.GONE, adapter.getView(6, null, parent).findViewById(R.id.selectButton).getVisibility());
    }
}
