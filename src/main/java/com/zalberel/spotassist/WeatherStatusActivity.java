/*
 * Lists the status of the weather stations, grouped by station type, in a list whose section
 * headers stay pinned while scrolling. The activity registers with the default weather data
 * provider in onCreate and unregisters in onDestroy. Each provider callback stores the provider it
 * was given and rebuilds the list through refreshDataView. A rebuild computes new status data,
 * installs a new adapter and restores the previous scroll position. Analytics records the screen
 * opening in onStart and closing in onStop.
 */
package com.zalberel.spotassist;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.WeatherDataAware;
import com.zalberel.spotassist.library.WeatherDataProvider;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.math.WeatherStatusData;
import com.zalberel.spotassist.library.tools.StationTools;
import com.zalberel.weather.formatters.DatetimeParser;

import java.util.List;
import java.util.Map;

public class WeatherStatusActivity extends AbstractWeatherRefreshableActivity implements WeatherDataAware {

    private static final String TAG = "WeatherStatusActivity";

    private PinnedSectionListView stationsListView;
    private WeatherStatusAdapter adapter;

    /**
     * Null until the first provider callback and again after onDestroy; refreshDataView passes it
     * unchanged to the station status calculation.
     */
    private WeatherDataProvider weatherDataProvider;

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsReporter.getInstance(this).reportScreenOpen("Weather Status");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsReporter.getInstance(this).reportScreenClose("Weather Status");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather_status);

        setTitle(getString(R.string.app_name) + " - Weather Status");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        stationsListView = (PinnedSectionListView)findViewById(R.id.stationsList);

        // Paired with the unregister call in onDestroy; the callbacks that arrive between the two
        // drive every redraw of the list.
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().registerWeatherDataAware(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().unregisterWeatherDataAware(this);

        // Dropping the reference after unregistering means the activity no longer holds the
        // provider once it is destroyed.
        weatherDataProvider = null;


    }

	/**
	 * All four provider callbacks do the same two things: they keep the latest provider and
	 * redraw. This happens whether stations arrived, a station loaded, a station failed or a
	 * warning came in.
	 */
	@Override
	public void stationsReceived(WeatherDataProvider weatherDataProvider) {

		this.weatherDataProvider = weatherDataProvider;

		refreshDataView();

	}
    @Override
    public void weatherStationReceived(WeatherDataProvider weatherDataProvider) {

    	this.weatherDataProvider = weatherDataProvider;
        
        refreshDataView();
    	
    }

	@Override
	public void weatherStationFailed(WeatherDataProvider weatherDataProvider) {
    	this.weatherDataProvider = weatherDataProvider;
        
        refreshDataView();

	}

    @Override
    public void weatherDisplayWarningReceived(
            WeatherDataProvider weatherDataProvider) {

    	this.weatherDataProvider = weatherDataProvider;
        
        refreshDataView();

    }

	  /**
	   * Appends the delimiter after every element, including the last, so join({"a","b"}, ",")
	   * gives "a,b,"; a null or empty array gives an empty string.
	   */
	  private static String join(String[] r, String delimiter) {
		    if (r == null || r.length < 1) // for null or empty array
				return "";
			StringBuilder sb = new StringBuilder();
			for (String str : r) {
				sb.append(str + delimiter);
			}
			return sb.toString();
		}


    protected void refreshDataView() {

        // The first visible position and its pixel offset are read before the adapter is replaced,
        // because setAdapter resets the scroll. For example, if row 5 is first and its top sits 12
        // px above the list edge, getTop is -12, and setSelectionFromTop(5, -12) restores the same
        // view.
        int listViewPos = stationsListView.getFirstVisiblePosition();

        int listViewTopItem = 0;
        // An empty list has no child at index 0, so the offset stays 0.
        View v = stationsListView.getChildAt(0);
        if (v != null)
            listViewTopItem = v.getTop();

        DatetimeParser datetimeParser = new DatetimeParser();
        Map<StationType, List<WeatherStatusData>> linkedHashMap = StationTools.calculateStationStatus(weatherDataProvider, datetimeParser, SpotassistApp.getInstance());

        // Use the list and populate the adapter.
        adapter = new WeatherStatusAdapter(this, linkedHashMap);

        // A new adapter is built on every refresh, so the whole list is regenerated from the map,
        // headers included.
        stationsListView.setAdapter(adapter);


        stationsListView.setSelectionFromTop(listViewPos, listViewTopItem);

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
	}

}
