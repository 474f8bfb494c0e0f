/*
 * Flattens a per-type map of station status entries into one list for the pinned-section list
 * view, with a header row before each group. The groups always come in the same order: windsaloft,
 * METAR, TAF, openweather. Header rows are WeatherStatusData items with type 1, and that type sets
 * both the view type reported to the list and whether a row is pinned. getView restyles one layout
 * either as a grey centred header or as a station row coloured by validity. An unselected station
 * row offers a button that, once the user confirms in a dialog, makes that station the user's
 * choice in the default weather data provider.
 */
package com.zalberel.spotassist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.math.WeatherStatusData;
import com.zalberel.spotassist.library.tools.LocalityTools;

import de.mrapp.android.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeatherStatusAdapter extends ArrayAdapter<WeatherStatusData> implements PinnedSectionListView.PinnedSectionListAdapter {

    public WeatherStatusAdapter(Context context, Map<StationType, List<WeatherStatusData>> stationWeatherStatusDataMap) {
        super(context, R.layout.station_status_item);

        List<WeatherStatusData> list = new ArrayList<WeatherStatusData>();

        // A header is a status item that carries only the localized section title; getView hides
        // the snippet, image and button for it.
        WeatherStatusData windsaloft = new WeatherStatusData(LocalityTools.getLocalString("upper_winds"), null, false, false, null, null);

        // getItemViewType returns this field, and the list view requires values from 0 to
        // getViewTypeCount() - 1, so item types must stay 0 or 1.
        windsaloft.type = 1;

        list.add(windsaloft);

        // A type that is missing from the map leaves its header with no rows beneath it. Headers
        // are added unconditionally, so even an empty map gives four header rows.
        if(stationWeatherStatusDataMap.containsKey(StationType.windsaloft)) {
            list.addAll(stationWeatherStatusDataMap.get(StationType.windsaloft));
        }

        WeatherStatusData currentConditions = new WeatherStatusData(LocalityTools.getLocalString("current_conditions"), null, false, false, null, null);

        currentConditions.type = 1;

        list.add(currentConditions);


        if(stationWeatherStatusDataMap.containsKey(StationType.METAR)) {
            list.addAll(stationWeatherStatusDataMap.get(StationType.METAR));
        }


        WeatherStatusData forecast = new WeatherStatusData(LocalityTools.getLocalString("forecast"), null, false, false, null, null);

        forecast.type = 1;

        list.add(forecast);

        if(stationWeatherStatusDataMap.containsKey(StationType.TAF)) {
            list.addAll(stationWeatherStatusDataMap.get(StationType.TAF));
        }


        WeatherStatusData openWeather = new WeatherStatusData(LocalityTools.getLocalString("openweather"), null, false, false, null, null);

        openWeather.type = 1;

        list.add(openWeather);

        if(stationWeatherStatusDataMap.containsKey(StationType.openweather)) {
            list.addAll(stationWeatherStatusDataMap.get(StationType.openweather));
        }





        // The superclass is filled in one call once the ordered list is complete. For example, a
        // map holding only two METAR entries gives six rows: the upper-winds header, the
        // current-conditions header, the two METAR rows, then the forecast and openweather
        // headers.
        this.addAll(list);

    }


    /**
     * Caches the four child views of a row, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView title;
        TextView snippet;
        ImageView image;
        Button selectButton;
    }



    @Override
    public int getItemViewType(int position) {
        final WeatherStatusData item = getItem(position);

        // Header items return 1 here; station items return whatever type they carry.
        return item.type;
    }



	@Override
	public int getViewTypeCount() {
		// Two kinds of row: headers of type 1 and station rows.
		return 2;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WeatherStatusData weatherDataItem = getItem(position);

        ViewHolder holder;

        final View view;

        // The list recycles views per view type, so a recycled row was last bound to an item of
        // the same kind as this one.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With a null parent, layout parameters from the row XML's root element are not
            // applied.
            view = inflater.inflate(R.layout.station_status_item, null);

            holder.title = (TextView)view.findViewById(R.id.stationTitle);
            holder.snippet = (TextView)view.findViewById(R.id.validityString);
            holder.image = (ImageView)view.findViewById(R.id.statusValid);
            holder.selectButton = (Button)view.findViewById(R.id.selectButton);

            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the text
        holder.title.setText(weatherDataItem.getStationTitle());

        // Header rows get a grey background and a full-width, centred, large title; the snippet,
        // status image and select button are hidden.
        if (weatherDataItem.type == 1) {

            view.setBackgroundColor(Color.LTGRAY);
            holder.title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.title.setTextAppearance(view.getContext(), android.R.style.TextAppearance_Large);
            holder.snippet.setVisibility(View.GONE);
            holder.image.setImageDrawable(null);
            holder.selectButton.setVisibility(View.GONE);

        } else {
            holder.title.setGravity(Gravity.LEFT);
            holder.title.setTextAppearance(view.getContext(), android.R.style.TextAppearance_Medium);
            holder.snippet.setText(weatherDataItem.getValidityString());
            holder.snippet.setVisibility(View.VISIBLE);
        
            // Set background color
            if(!view.isSelected()) {
                if(weatherDataItem.isStatusValid()) {
                    view.setBackgroundColor(0xffd6e8d1);
                } else {
                    view.setBackgroundColor(0xffffe9e6);
                }

            }
		
		
            //set image resource
            if (weatherDataItem.isStationSelected()) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.checkmark);
                holder.selectButton.setVisibility(View.GONE);
            } else {
                if(weatherDataItem.getStation()==null) {
                    holder.image.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.VISIBLE);
                    if(weatherDataItem.getStationType() == StationType.openweather) {
                        holder.selectButton.setVisibility(View.GONE);
                    }
                    // The listener is set again on every bind, so a recycled row's button acts on
                    // the item now at this position, which the final weatherDataItem captures.
                    holder.selectButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            MaterialDialog.Builder mb = new MaterialDialog.Builder(getContext(), R.style.MaterialDialog_Light);

                            mb.setTitle(LocalityTools.getLocalString("switch_station_title"));

                            mb.setMessage(LocalityTools.getLocalString("switch_station_message"));

                            mb.setPositiveButton(LocalityTools.getLocalString("switch_station_ok"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only windsaloft, METAR and TAF entries change the user's
                                    // station; for any other type the positive button just closes
                                    // the dialog.
                                    if(weatherDataItem.getStationType()==StationType.windsaloft) {
                                        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().setUserWindsaloftStation(weatherDataItem.getStation());
                                    }
                                    if(weatherDataItem.getStationType()==StationType.METAR) {
                                        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().setUserMetarStation(weatherDataItem.getStation());
                                    }
                                    if(weatherDataItem.getStationType()==StationType.TAF) {
                                        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().setUserTafStation(weatherDataItem.getStation());
                                    }
                                }
                            });

                            mb.setNegativeButton(LocalityTools.getLocalString("cancel"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing

                                }
                            });

                            mb.create().show();

                        }
                    });
                }
            }

        }

		return view;
	}

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Pins exactly the rows getItemViewType marks as type 1, so a section header stays at the
        // top while its station rows scroll under it.
        return viewType == 1;
    }
}
