/*
 * Shows current conditions for the selected target as a table of altitude levels, each with
 * temperature, wind direction and speed, plus gusts when present. Target changes from the UI
 * delegate set the title and remember the dropzone. The weather data provider's station-received
 * callback rebuilds the table. Both registrations happen in onCreateView and are undone in
 * onDestroyView, so callbacks arrive only while the views exist. Tapping the title expands or
 * collapses two lines that name the selected windsaloft and METAR stations and show their
 * validity.
 */
package com.zalberel.spotassist;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.library.TargetAware;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.WeatherDataAware;
import com.zalberel.spotassist.library.WeatherDataProvider;
import com.zalberel.spotassist.library.json.IDropzone;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.math.AltitudeData;
import com.zalberel.spotassist.library.math.AltitudeDataBuilder;
import com.zalberel.spotassist.library.math.AltitudeDataItem;
import com.zalberel.spotassist.library.math.AltitudeDataItemLabels;
import com.zalberel.spotassist.library.math.WeatherStatusData;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.spotassist.library.tools.StationTools;
import com.zalberel.spotassist.library.tools.UnitSystemTools;
import com.zalberel.weather.formatters.DatetimeParser;
import com.zalberel.weather.layers.ImageTools;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class WindaloftFragment extends Fragment implements WeatherDataAware, TargetAware {

    private static final DecimalFormat df = new DecimalFormat("#0.0");
    private TextView weatherTitle;
    private TextView weatherStationWindaloftTitle;
    private TextView weatherStationMetarTitle;
    private TextView noDataTitle;
    private ViewGroup nowContainer;
    private WeatherDataProvider weatherDataProvider;

    /**
     * Stays null until a target with a non-empty name arrives; refreshDataView uses it to choose
     * between the no-target and no-data messages.
     */
    private IDropzone currentDropzone;
    public WindaloftFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_windaloft, container, false);
        weatherTitle = (TextView)view.findViewById(R.id.weatherTitle);
        final Drawable arrow_down = weatherTitle.getContext().getResources().getDrawable(R.drawable.arrow_down);
        final Drawable arrow_up = weatherTitle.getContext().getResources().getDrawable(R.drawable.arrow_up);

        // The view starts collapsed, with both station lines hidden and the down arrow shown.
        weatherTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_down, null);

        weatherStationWindaloftTitle = (TextView)view.findViewById(R.id.weatherStationWindaloft);
        weatherStationWindaloftTitle.setVisibility(View.GONE);
        weatherStationMetarTitle = (TextView)view.findViewById(R.id.weatherStationMetar);
        weatherStationMetarTitle.setVisibility(View.GONE);

        weatherTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The METAR line's visibility stands for the expanded state. Both lines toggle
                // together, and the arrow turns up when expanding and back down when collapsing.
                boolean isDetailDisplayed = (weatherStationMetarTitle.getVisibility()==View.VISIBLE);

                weatherStationWindaloftTitle.setVisibility(isDetailDisplayed?View.GONE:View.VISIBLE);
                weatherStationMetarTitle.setVisibility(isDetailDisplayed?View.GONE:View.VISIBLE);

                if(isDetailDisplayed) {
                    weatherTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_down, null);
                } else {
                    weatherTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_up, null);
                }
            }
        });


        noDataTitle = (TextView)view.findViewById(R.id.noDataTitleWindaloft);
        nowContainer = (ViewGroup)view.findViewById(R.id.now_container_table);

        // Registration happens here because the callbacks write to the views found above; the
        // matching unregister calls are in onDestroyView.
        UIFlowDelegate.getInstance().registerTargetAware(this, true);
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().registerWeatherDataAware(this, true);
        AnalyticsReporter.getInstance(getContext()).reportScreenOpen("Windaloft");
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIFlowDelegate.getInstance().unregisterTargetAware(this);
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().unregisterWeatherDataAware(this);

        // Dropping the provider after unregistering leaves nothing to draw from until the next
        // registration delivers it again.
        this.weatherDataProvider = null;


    }
    /**
     * Keeps the provider without redrawing; only weatherStationReceived rebuilds the table.
     */
    @Override
    public void stationsReceived(WeatherDataProvider weatherDataProvider) {
        this.weatherDataProvider = weatherDataProvider;


    }



    @Override
    public void weatherStationReceived(WeatherDataProvider weatherDataProvider) {

        this.weatherDataProvider = weatherDataProvider;

        refreshDataView();

    }


    @Override
    public void targetChanged(IDropzone newDropzone) {
        String conditions_text = LocalityTools.getLocalString("current_conditions");
        // A null target, or one with a null or empty name, keeps the generic title and leaves the
        // previous currentDropzone in place. A target named X turns the title into the localized
        // current_conditions_for text, a space, then X.
        if(newDropzone!=null&&newDropzone.getDz_name()!=null&&newDropzone.getDz_name().length()>0) {

            conditions_text = LocalityTools.getLocalString("current_conditions_for") + " " + newDropzone.getDz_name();

            this.currentDropzone = newDropzone;

        }

        weatherTitle.setText(conditions_text);

    }
    /**
     * Fills the two station lines from the selected entries of the windsaloft and METAR groups. If
     * several entries are selected, the last one written stays; if none is, the line keeps its
     * earlier text.
     */
    private void setupWeatherStatus() {

        DatetimeParser datetimeParser = new DatetimeParser();
        Map<StationType, List<WeatherStatusData>> linkedHashMap = StationTools.calculateStationStatus(weatherDataProvider, datetimeParser, SpotassistApp.getInstance());

        {
            List<WeatherStatusData> list = linkedHashMap.get(StationType.windsaloft);

            for(WeatherStatusData weatherStatusData:list) {
                if(weatherStatusData.isStationSelected()) {

                    String weatherStationTitle = LocalityTools.getLocalString("upper_winds_for") + " " + weatherStatusData.getStationTitle();

                    // The station title and its validity share one text view, on two lines.
                    weatherStationTitle += "\n" + weatherStatusData.getValidityString();

                    weatherStationWindaloftTitle.setText(weatherStationTitle);
                }
            }
        }

        {
            List<WeatherStatusData> list = linkedHashMap.get(StationType.METAR);

            for(WeatherStatusData weatherStatusData:list) {
                if(weatherStatusData.isStationSelected()) {

                    String weatherStationTitle = LocalityTools.getLocalString("surface_winds_for") + " " + weatherStatusData.getStationTitle();

                    weatherStationTitle += "\n" + weatherStatusData.getValidityString();

                    weatherStationMetarTitle.setText(weatherStationTitle);
                }
            }
        }
    }

    /**
     * Rebuilds the table for the current local time. Null or empty data shows a warning; otherwise
     * the warning is hidden and the station lines are refreshed. In both cases the container is
     * then cleared and refilled.
     */
    private void refreshDataView() {

         Date date = AltitudeDataBuilder.getNowLocalDate();

        List<AltitudeData> list = AltitudeDataBuilder.buildAltitudeData(weatherDataProvider, date, true, false, false, true);

        if(list!=null&&list.size()!=0) {
            noDataTitle.setVisibility(View.GONE);

            setupWeatherStatus();
        } else {
            // Without a remembered target the no_target_warning text is shown; with one, the
            // no_data_warning text is shown.
            if(currentDropzone==null) {
                noDataTitle.setText(LocalityTools.getLocalString("no_target_warning"));
            } else {
                noDataTitle.setText(LocalityTools.getLocalString("no_data_warning"));
            }
            noDataTitle.setVisibility(View.VISIBLE);
        }


        // The container is cleared even when the list is null, so a refresh that finds no data
        // leaves the table empty.
        nowContainer.removeAllViews();

        if(list==null) {
            return;
        }

        for(AltitudeData ad:list) {


            // Each level's layout is inflated with nowContainer supplying layout parameters but is
            // not attached; only individual table rows taken from it are added to the container.
            ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.windaloft_item, nowContainer, false);
            TextView altitudeTV = (TextView)view.findViewById(R.id.altitude);

            // Altitude 0 is labelled Surface; other altitudes are formatted in the altitude unit
            // system chosen in the app.
            if(ad.getAltitude()==0) {
                altitudeTV.setText("Surface");
            } else {
                altitudeTV.setText(UnitSystemTools.getAltitudeString(ad.getAltitude(), SpotassistApp.getInstance().getAltitudeUnitSystem()));
            }
            for(AltitudeDataItem item : ad.getAltitudeDataMap().values()) {

                // Labels for each item are produced in the speed unit system chosen in the app.
                AltitudeDataItemLabels labels = AltitudeDataBuilder.generateAltitudeDataItemLabels(item, SpotassistApp.getInstance().getSpeedUnitSystem());

                TextView temperatureTVmetric = (TextView)view.findViewById(R.id.temperature_c);
                TextView temperatureTVsi = (TextView)view.findViewById(R.id.temperature_f);

                temperatureTVmetric.setText(labels.getTemperature_c());
                temperatureTVsi.setText(labels.getTemperature_f());

                TextView wind_directionTV = (TextView)view.findViewById(R.id.wind_direction);
                wind_directionTV.setText(labels.getWind_direction());
                TextView wind_speedTVmetric = (TextView)view.findViewById(R.id.wind_speed);
                TextView wind_speedTVsi = (TextView)view.findViewById(R.id.wind_speed_mph);
                wind_speedTVmetric.setText(labels.getWind_speed());
                wind_speedTVsi.setText(labels.getWind_speed_mph());

                ImageView wind_direction_image = (ImageView)view.findViewById(R.id.wind_direction_image);
                // The arrow is drawn only when the wind speed is known and positive, rotated by
                // the item's wind direction; a calm or missing speed clears the image.
                if(item.getWind_speedKt()!=null&&item.getWind_speedKt()>0) {
                    wind_direction_image.setImageBitmap(ImageTools.getRotatedBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.wind_arrow_conditions), item.getWind_direction()));
                } else {
                    wind_direction_image.setImageBitmap(null);
                }

                View gustRow = view.findViewById(R.id.tableRow3);

                TextView wind_gustTV = (TextView)view.findViewById(R.id.wind_gust);

                String wind_gust_label = labels.getWind_gust();

                wind_gustTV.setText(wind_gust_label);

                final TableLayout table = (TableLayout) view.findViewById(R.id.windaloft_item_table);
                // The gust row is always detached from the item table, and it is added to
                // nowContainer only when a gust label exists, so levels without gusts show no gust
                // line.
                table.removeView(gustRow);
                if(wind_gust_label!=null&&wind_gust_label.length()>0) {
                    nowContainer.addView(gustRow, 0);
                }

                // Move the line
                TableRow tr_uv_index = (TableRow)view.findViewById(R.id.tableRow2);
                // Rows go in at index 0 in the reverse of display order: gust first, then the
                // second row, then the altitude row, so each level reads altitude row, second row,
                // gust row. Because every level inserts at index 0, levels later in the list
                // appear above earlier ones.
                table.removeView(tr_uv_index);
                nowContainer.addView(tr_uv_index, 0);
                TableRow tr_altitude = (TableRow)view.findViewById(R.id.tableRow1);
                table.removeView(tr_altitude);
                nowContainer.addView(tr_altitude, 0);
            }



        }

    }

	/**
	 * Station failures and display warnings leave the current table as it is.
	 */
	@Override
	public void weatherStationFailed(WeatherDataProvider weatherDataProvider) {
	}

    @Override
    public void weatherDisplayWarningReceived(
            WeatherDataProvider weatherDataProvider) {
    }


}
