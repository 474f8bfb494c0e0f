package com.zalberel.spotassist.crossdata;

import com.zalberel.spotassist.json.JsonTools;
import com.zalberel.spotassist.library.crossdata.IWeatherRequester;
import com.zalberel.spotassist.library.crossdata.MapPoint;

/**
 * Holds the app's one JsonTools and asks it for the weather the library wants.
 */
public class WeatherRequester implements IWeatherRequester {
    private final JsonTools jsonTools = new JsonTools();

    public JsonTools getJsonTools() {
        return jsonTools;
    }

    @Override
    public void readWeather(MapPoint position, String weatherTypes, boolean growHistorical, String cutawayLocalDate) {
        jsonTools.readWeather(position, weatherTypes, growHistorical, cutawayLocalDate);
    }
}
