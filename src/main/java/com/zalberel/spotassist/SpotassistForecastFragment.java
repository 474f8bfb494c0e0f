/*
 * Builds the forecast table for the selected dropzone. The fragment registers with UIFlowDelegate
 * for target changes, which set the title, and with the default weather provider, whose results it
 * keeps and redraws from; both registrations live as long as the view. Each redraw clears the
 * table and, when the Forecast product is available, adds a section for TAF forecasts and one for
 * OpenWeather forecasts, converted to the user's speed and temperature units. The redraw also runs
 * on every resume.
 */
package com.zalberel.spotassist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.crossdata.ProductsConstants;
import com.zalberel.spotassist.library.TargetAware;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.WeatherDataAware;
import com.zalberel.spotassist.library.WeatherDataProvider;
import com.zalberel.spotassist.library.json.Forecast;
import com.zalberel.spotassist.library.json.IDropzone;
import com.zalberel.spotassist.library.json.IStation;
import com.zalberel.spotassist.library.json.OpenWeatherForecast;
import com.zalberel.spotassist.library.json.SpeedUnitSystem;
import com.zalberel.spotassist.library.json.TemperatureUnitSystem;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.weather.formatters.DatetimeParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The forecast tab: with the Forecast product available, forecast rows (time, wind, gust,
 * temperature) from the selected dropzone's TAF and OpenWeather stations; otherwise a short
 * locked message and a button opening the Forecast product screenshot.
 */
public class SpotassistForecastFragment extends Fragment implements WeatherDataAware, TargetAware {

    private TextView forecastTitle;
    private TableLayout forecastTable;
    private TextView forecastMessage;
    private Button unlockButton;
    /**
     * Holds the last provider passed in a callback; it is null before the first callback and after
     * the view is destroyed, and null is treated as no stations.
     */
    private WeatherDataProvider weatherDataProvider;

    public SpotassistForecastFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forecast, container, false);
        forecastTitle = (TextView) view.findViewById(R.id.forecastTitle);
        forecastTable = (TableLayout) view.findViewById(R.id.forecast_table);
        forecastMessage = (TextView) view.findViewById(R.id.forecastMessage);
        unlockButton = (Button) view.findViewById(R.id.forecastUnlockButton);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product screenshot screen with the Forecast product id as its extra.
                Intent intent = new Intent(getActivity(), ProductScreenshotActivity.class);
                intent.putExtra("productId", ProductsConstants.FORECAST_PRODUCT_ID);
                startActivity(intent);
            }
        });

        // Registered with the view and ended in onDestroyView, so callbacks arrive only while the
        // views they write to exist.
        UIFlowDelegate.getInstance().registerTargetAware(this, true);
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().registerWeatherDataAware(this, true);
        AnalyticsReporter.getInstance(getContext()).reportScreenOpen("Forecast");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The product may have been bought or a trial started on another screen.
        refreshDataView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIFlowDelegate.getInstance().unregisterTargetAware(this);
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().unregisterWeatherDataAware(this);
        // Dropped so that a new view does not draw from an old provider before fresh data arrives.
        weatherDataProvider = null;
    }

    @Override
    public void targetChanged(IDropzone newDropzone) {
        String title = LocalityTools.getLocalString("forecast");
        // A null dropzone or an empty name keeps the plain title; a name such as "Alpha" gives the
        // forecast_for text followed by "Alpha".
        if (newDropzone != null && newDropzone.getDz_name() != null && newDropzone.getDz_name().length() > 0) {
            title = getString(R.string.forecast_for) + " " + newDropzone.getDz_name();
        }
        forecastTitle.setText(title);
    }

    @Override
    public void stationsReceived(WeatherDataProvider weatherDataProvider) {
        // The provider is only kept here; the table is redrawn when a station's weather arrives.
        this.weatherDataProvider = weatherDataProvider;
    }

    @Override
    public void weatherStationReceived(WeatherDataProvider weatherDataProvider) {
        this.weatherDataProvider = weatherDataProvider;
        refreshDataView();
    }

    @Override
    public void weatherStationFailed(WeatherDataProvider weatherDataProvider) {
    }

    @Override
    public void weatherDisplayWarningReceived(WeatherDataProvider weatherDataProvider) {
    }

    private void refreshDataView() {
        // Can run before onCreateView has built the table, and then there is nothing to fill.
        if (forecastTable == null) {
            return;
        }
        // Cleared first, so each redraw replaces every row instead of adding to them.
        forecastTable.removeAllViews();

        // When locked, the table stays empty and the message and unlock button are shown instead.
        if (!SpotassistApp.getInstance().getProductsProvider().isForecastAvailable()) {
            forecastMessage.setText(R.string.forecast_locked);
            forecastMessage.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            return;
        }
        // The message's visibility is set at the end, once the row count is known.
        unlockButton.setVisibility(View.GONE);

        SpeedUnitSystem speedUnit = SpotassistApp.getInstance().getSpeedUnitSystem();
        TemperatureUnitSystem tempUnit = SpotassistApp.getInstance().getTemperatureUnitSystem();
        // With no provider yet, both stations are null and only the no-data message shows.
        IStation taf = weatherDataProvider == null ? null : weatherDataProvider.getSelectedTafStation();
        IStation ow = weatherDataProvider == null ? null : weatherDataProvider.getSelectedOpenweatherStation();

        // Each source adds its section only when it has at least one forecast; TAF rows have no
        // temperature, so that column shows "-".
        if (taf != null && taf.getTaf() != null && taf.getTaf().getForecasts() != null && !taf.getTaf().getForecasts().isEmpty()) {
            addSection(LocalityTools.getLocalString("forecast") + " - " + taf.getStationTitle());
            for (Forecast f : taf.getTaf().getForecasts()) {
                addRow(time(f.getFcst_time_from()), wind(f.getWind_dir_degrees(), f.getWind_speed_kt(), speedUnit),
                        speed(f.getWind_gust_kt(), speedUnit), "-");
            }
        }
        if (ow != null && ow.getOpenweather() != null && ow.getOpenweather().getOpenweatherforecasts() != null
                && !ow.getOpenweather().getOpenweatherforecasts().isEmpty()) {
            addSection(LocalityTools.getLocalString("openweather") + " - " + ow.getStationTitle());
            for (OpenWeatherForecast f : ow.getOpenweather().getOpenweatherforecasts()) {
                // The temperature is converted from Celsius and then rounded; for example, a
                // converted 21.6 shows as 22 followed by the unit title.
                String temp = f.getTemp() == Double.MIN_VALUE ? "-"
                        : Math.round(tempUnit.fromCelsius(f.getTemp())) + " " + tempUnit.getTitle();
                addRow(time(f.getDatetime()), wind(f.getWind_deg(), f.getWind_speed_kt(), speedUnit),
                        speed(f.getWind_gust_kt(), speedUnit), temp);
            }
        }

        // Section titles and header rows count as children too, so the table is empty only when
        // neither source added anything.
        boolean empty = forecastTable.getChildCount() == 0;
        forecastMessage.setText(R.string.forecast_no_data);
        forecastMessage.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void addSection(String title) {
        // A section is a title line followed by a row of column headings, in the same four-column
        // order that the data rows use.
        TextView section = new TextView(getActivity());
        section.setText(title);
        section.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        forecastTable.addView(section);
        addRow(getString(R.string.forecast_time), getString(R.string.forecast_wind), getString(R.string.forecast_gust),
                getString(R.string.forecast_temperature));
    }

    private void addRow(String... cells) {
        TableRow row = new TableRow(getActivity());
        for (String cell : cells) {
            TextView tv = new TextView(getActivity());
            tv.setText(cell);
            // Right padding of 16 px separates the columns; there is one cell per argument, so
            // every row built here has four.
            tv.setPadding(0, 0, 16, 0);
            row.addView(tv);
        }
        forecastTable.addView(row);
    }

    /** Local "EEE HH:mm" of a server datetime; "-" when absent. */
    private static String time(String utc) {
        Date date = DatetimeParser.getInstance().dateForString(utc);
        // Formatted in the device's locale and time zone; for example, a Monday at 14:05 local
        // time shows "Mon 14:05" in an English locale.
        return date == null ? "-" : new SimpleDateFormat("EEE HH:mm", Locale.getDefault()).format(date);
    }

    /** Absent values are Integer.MIN_VALUE / Double.MIN_VALUE (see StationsReader). */
    private static String wind(int direction, double speedKt, SpeedUnitSystem unit) {
        // A missing speed hides the whole wind cell, while a missing direction drops only the
        // degrees; for example, 270 and 12 kt in knots gives "270° 12" followed by the unit title.
        if (speedKt == Double.MIN_VALUE) {
            return "-";
        }
        return (direction == Integer.MIN_VALUE ? "" : direction + "° ") + speed(speedKt, unit);
    }

    private static String speed(double speedKt, SpeedUnitSystem unit) {
        // Converted from knots, then rounded to a whole number; for example, a converted 12.4
        // shows as 12.
        return speedKt == Double.MIN_VALUE ? "-" : Math.round(unit.fromKnots(speedKt)) + " " + unit.getTitle();
    }
}
