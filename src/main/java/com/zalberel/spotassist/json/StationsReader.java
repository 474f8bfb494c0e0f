/*
 * Parses a UTF-8 JSON stream of weather stations into Station or RaobStation objects by recursive
 * descent over one Android JsonReader. readStationsJsonStream hands the "results" array to
 * readStationsArray, which calls readStation for each element. readStation passes each nested
 * array (metar, taf, openweather, station_types, windaloft, rawinsonde) to a matching read...Array
 * method, and that method loops a single-object reader over the elements. Every object reader
 * starts its fields at defaults, fills the keys it knows whose value is not JSON null, skips
 * everything else with skipValue, and then builds the result. Each method must leave the shared
 * reader just past the value it consumed, so the calls only work when nested in this order.
 */
package com.zalberel.spotassist.json;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zalberel.spotassist.library.json.FlightLevel;
import com.zalberel.spotassist.library.json.Forecast;
import com.zalberel.spotassist.library.json.ForecastPhenomena;
import com.zalberel.spotassist.library.json.Metar;
import com.zalberel.spotassist.library.json.OpenWeather;
import com.zalberel.spotassist.library.json.OpenWeatherForecast;
import com.zalberel.spotassist.library.json.Rawinsonde;
import com.zalberel.spotassist.library.json.SkyCondition;
import com.zalberel.spotassist.library.json.SondeLevel;
import com.zalberel.spotassist.library.json.StationType;
import com.zalberel.spotassist.library.json.Taf;
import com.zalberel.spotassist.library.json.Windaloft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StationsReader {
	
	/**
	 * Returns the parsed list, or null when the top-level object has no non-null "results" key.
	 * Any exception inside the try is printed and swallowed, including malformed JSON or a failure
	 * in any nested reader. In that case the caller gets null, or the list from an earlier
	 * "results" key, instead of an exception. Only creating the UTF-8 InputStreamReader and
	 * closing the reader can throw IOException out of this method.
	 */
	public List<JsonObject> readStationsJsonStream(InputStream in) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		List<JsonObject> stations = null;
		try {
			reader.beginObject();
		    while (reader.hasNext()) {
		        String name = reader.nextName();
		        // A repeated "results" key replaces the earlier list. A null "results" value falls
		        // through to skipValue and leaves the list unchanged.
		        if (name.equals("results") && reader.peek() != JsonToken.NULL) {
		        	stations = readStationsArray(reader);
		        } else {
		        	reader.skipValue();
		        }
		    }
		    reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
	       // Closing the JsonReader also closes the InputStreamReader it wraps, and with it the
	       // caller's InputStream, whether or not parsing succeeded.
	       reader.close();
	    }
		return stations;
	}

	/**
	 * Expects the reader at the start of an array and consumes it through the closing bracket.
	 * Stations are kept in document order.
	 */
	public List<JsonObject> readStationsArray(JsonReader reader) throws IOException {
		List<JsonObject> stations = new ArrayList<JsonObject>();
		reader.beginArray();
		while (reader.hasNext()) {
	        JsonObject station = readStation(reader);
	        if (station != null) {
	           stations.add(station);
	        }
	    }
	    reader.endArray();
	    return stations;
	}
	
	/**
	 * Builds one station from the current object. Values are buffered in locals until endObject,
	 * so keys may arrive in any order. The metar, taf, openweather and station_types lists start
	 * empty, while windaloft and rawinsonde start null. A missing or null key therefore yields an
	 * empty list for the first group and null for the second.
	 */
	public JsonObject readStation(JsonReader reader) throws IOException {
		String station_id = null;
		String station_name = null;
		String site = null;
		Double lat = null;
		Double lng = null;
		List<StationType> station_types = new ArrayList<StationType>();
		List<Metar> metar = new ArrayList<Metar>();
		List<Taf> taf = new ArrayList<Taf>();
		List<Windaloft> windaloft = null;
		List<OpenWeather> openWeathers = new ArrayList<OpenWeather>();
		List<Rawinsonde> rawinsonde = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("station_id") && reader.peek() != JsonToken.NULL) {
	            station_id = reader.nextString();
	        } else if (name.equals("station_name") && reader.peek() != JsonToken.NULL) { 
	        	station_name = reader.nextString();
	        } else if (name.equals("site") && reader.peek() != JsonToken.NULL) { 
	        	site = reader.nextString();
	        } else if (name.equals("lat") && reader.peek() != JsonToken.NULL) { 
	        	lat = reader.nextDouble();
	        } else if (name.equals("lon") && reader.peek() != JsonToken.NULL) { 
	        	lng = reader.nextDouble();
	        } else if (name.equals("metar") && reader.peek() != JsonToken.NULL) {
	        	metar = readMetarsArray(reader);
	        } else if (name.equals("taf") && reader.peek() != JsonToken.NULL) { 
	        	taf = readTafsArray(reader);
	        } else if (name.equals("openweather") && reader.peek() != JsonToken.NULL) { 
	        	openWeathers = readOpenWeathersArray(reader);
	        } else if (name.equals("station_types") && reader.peek() != JsonToken.NULL) { 
	        	station_types = readStationTypesArray(reader);
	        } else if (name.equals("windaloft") && reader.peek() != JsonToken.NULL) { 
	        	windaloft = readWindaloftsArray(reader);
	        } else if (name.equals("rawinsonde") && reader.peek() != JsonToken.NULL) { 
	        	rawinsonde = readRawinsondesArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    // Only the first TAF, winds-aloft entry and OpenWeather entry are kept, while the whole
	    // metar list is passed on. For example, taf [A, B] yields A, and an empty or absent array
	    // yields null.
	    Taf _taf = null;
	    if (taf != null && taf.size() != 0) {
	    	_taf = taf.get(0);
	    }
	    Windaloft _windaloft = null;
	    if (windaloft != null && windaloft.size() != 0) {
	    	_windaloft = windaloft.get(0);
	    }
	    OpenWeather _openweather = null;
	    if (openWeathers != null && openWeathers.size() != 0) {
	    	_openweather = openWeathers.get(0);
	    }
	    
	    // A station whose types include rawinsonde becomes a RaobStation holding only identity,
	    // position and the sounding list. Any metar, taf, winds-aloft or OpenWeather data parsed
	    // for it is not passed on. Both branches unbox lat and lon, so both keys must have been
	    // present and non-null.
	    if (station_types.contains(StationType.rawinsonde)) {
	    	return new RaobStation(station_id, station_name, site, lat.doubleValue(), lng.doubleValue(), rawinsonde);
	    }
	    
	    return new Station(station_id, station_name, site, lat.doubleValue(), lng.doubleValue(), station_types, metar, _taf, _windaloft, _openweather);
	}

	/**
	 * Reads every element of a metar array in order; no element is filtered out here.
	 */
	public List<Metar> readMetarsArray(JsonReader reader) throws IOException {
		List<Metar> metar = new ArrayList<Metar>();
		reader.beginArray();
		while (reader.hasNext()) {
	        metar.add(readMetar(reader));
	    }
	    reader.endArray();
	    return metar;
	}
	
	/**
	 * Parses one METAR observation. A key that is absent or null keeps its initial value.
	 * Temperature, dewpoint and altimeter stay Double.MIN_VALUE. Wind direction, speed, gust and
	 * visibility stay -1. The strings and sky_conditions stay null. The Metar constructor receives
	 * exactly these values in those cases.
	 */
	public Metar readMetar(JsonReader reader) throws IOException {
		
		double temp_c = Double.MIN_VALUE;
		double dewpoint_c = Double.MIN_VALUE;
		double altim_in_hg = Double.MIN_VALUE;
		int wind_dir_degrees = -1;
		double wind_speed_kt = -1;
		double wind_gust_kt = -1;
		String wx_string = null;
		double visibility_statute_mi = -1;
		String observation_time = null;
		List<SkyCondition> sky_conditions = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("temp_c") && reader.peek() != JsonToken.NULL) {
	        	temp_c = reader.nextDouble();
	        } else if (name.equals("dewpoint_c") && reader.peek() != JsonToken.NULL) { 
	        	dewpoint_c = reader.nextDouble();
	        } else if (name.equals("altim_in_hg") && reader.peek() != JsonToken.NULL) { 
	        	altim_in_hg = reader.nextDouble();
	        } else if (name.equals("wind_dir_degrees") && reader.peek() != JsonToken.NULL) { 
	        	// nextInt needs a value that is exactly an int. A fractional direction such as
	        	// 270.5 makes JsonReader throw NumberFormatException, which ends the whole parse
	        	// in readStationsJsonStream's catch.
	        	wind_dir_degrees = reader.nextInt();
	        } else if (name.equals("wind_speed_kt") && reader.peek() != JsonToken.NULL) { 
	        	wind_speed_kt = reader.nextDouble();
	        } else if (name.equals("wind_gust_kt") && reader.peek() != JsonToken.NULL) { 
	        	wind_gust_kt = reader.nextDouble();
	        } else if (name.equals("wx_string") && reader.peek() != JsonToken.NULL) { 
	        	wx_string = reader.nextString();
	        } else if (name.equals("visibility_statute_mi") && reader.peek() != JsonToken.NULL) { 
	        	visibility_statute_mi = reader.nextDouble();
	        } else if (name.equals("observation_time") && reader.peek() != JsonToken.NULL) { 
	        	observation_time = reader.nextString();
	        } else if (name.equals("sky_conditions") && reader.peek() != JsonToken.NULL) {
	        	sky_conditions = readSkyConditionsArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new Metar(temp_c, dewpoint_c, altim_in_hg, wind_dir_degrees, wind_speed_kt, wind_gust_kt, wx_string, visibility_statute_mi, observation_time, sky_conditions);
	}
	
	public List<Taf> readTafsArray(JsonReader reader) throws IOException {
		List<Taf> taf = new ArrayList<Taf>();
		reader.beginArray();
		while (reader.hasNext()) {
	        taf.add(readTaf(reader));
	    }
	    reader.endArray();
	    return taf;
	}
	
	/**
	 * Parses one TAF: its issue_time and its forecasts. An absent or null forecasts key leaves the
	 * list null rather than empty.
	 */
	public Taf readTaf(JsonReader reader) throws IOException {
		String issue_time = null;
		List<Forecast> forecasts = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("issue_time") && reader.peek() != JsonToken.NULL) {
	        	issue_time = reader.nextString();
	        } else if (name.equals("forecasts") && reader.peek() != JsonToken.NULL) { 
	        	forecasts = readForecastsArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new Taf(issue_time, forecasts);
	}
	
	public List<Forecast> readForecastsArray(JsonReader reader) throws IOException {
		List<Forecast> forecasts = new ArrayList<Forecast>();
		reader.beginArray();
		while (reader.hasNext()) {
	        forecasts.add(readForecast(reader));
	    }
	    reader.endArray();
	    return forecasts;
	}
	
	/**
	 * Parses one forecast period. Unlike readMetar, absent integer fields default to
	 * Integer.MIN_VALUE and absent doubles to Double.MIN_VALUE. So a missing wind direction
	 * reaches Forecast as Integer.MIN_VALUE but reaches Metar as -1.
	 */
	public Forecast readForecast(JsonReader reader) throws IOException {
		
		String fcst_time_from = null;
		String fcst_time_to = null;
		String time_becoming = null;
		String change_indicator = null;
		int wind_dir_degrees = Integer.MIN_VALUE;
		double wind_speed_kt = Double.MIN_VALUE;
		double visibility_statute_mi = Double.MIN_VALUE;
		double wind_gust_kt =  Double.MIN_VALUE;
		String wx_string =  null;
		int probability =  Integer.MIN_VALUE;
		List<SkyCondition> sky_conditions =  null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("fcst_time_from") && reader.peek() != JsonToken.NULL) {
	        	fcst_time_from = reader.nextString();
	        } else if (name.equals("fcst_time_to") && reader.peek() != JsonToken.NULL) { 
	        	fcst_time_to = reader.nextString();
	        } else if (name.equals("time_becoming") && reader.peek() != JsonToken.NULL) { 
	        	time_becoming = reader.nextString();
	        } else if (name.equals("change_indicator") && reader.peek() != JsonToken.NULL) { 
	        	change_indicator = reader.nextString();
	        } else if (name.equals("wind_dir_degrees") && reader.peek() != JsonToken.NULL) { 
	        	wind_dir_degrees = reader.nextInt();
	        } else if (name.equals("wind_speed_kt") && reader.peek() != JsonToken.NULL) { 
	        	wind_speed_kt = reader.nextDouble();
	        } else if (name.equals("visibility_statute_mi") && reader.peek() != JsonToken.NULL) { 
	        	visibility_statute_mi = reader.nextDouble();
	        } else if (name.equals("wind_gust_kt") && reader.peek() != JsonToken.NULL) { 
	        	wind_gust_kt = reader.nextDouble();
	        } else if (name.equals("wx_string") && reader.peek() != JsonToken.NULL) { 
	        	wx_string = reader.nextString();
	        } else if (name.equals("probability") && reader.peek() != JsonToken.NULL) { 
	        	probability = reader.nextInt();
	        } else if (name.equals("sky_conditions") && reader.peek() != JsonToken.NULL) {
	        	sky_conditions = readSkyConditionsArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new Forecast(fcst_time_from, fcst_time_to, time_becoming, change_indicator, wind_dir_degrees, wind_speed_kt, visibility_statute_mi, wind_gust_kt, wx_string, probability, sky_conditions);
	}
	
	public List<OpenWeather> readOpenWeathersArray(JsonReader reader) throws IOException {
		List<OpenWeather> openweather = new ArrayList<OpenWeather>();
		reader.beginArray();
		while (reader.hasNext()) {
			openweather.add(readOpenWeather(reader));
	    }
	    reader.endArray();
	    return openweather;
	}
	
	/**
	 * Parses one OpenWeather download: the download_time string and its forecast list. The list
	 * stays null when the key is absent or null.
	 */
	public OpenWeather readOpenWeather(JsonReader reader) throws IOException {
		String download_time = null;
		List<OpenWeatherForecast> openweatherforecasts = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("download_time") && reader.peek() != JsonToken.NULL) {
	        	download_time = reader.nextString();
	        } else if (name.equals("openweatherforecasts") && reader.peek() != JsonToken.NULL) { 
	        	openweatherforecasts = readOpenWeatherForecastsArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new OpenWeather(download_time, openweatherforecasts);
	}
	
	public List<OpenWeatherForecast> readOpenWeatherForecastsArray(JsonReader reader) throws IOException {
		List<OpenWeatherForecast> openweatherforecasts = new ArrayList<OpenWeatherForecast>();
		reader.beginArray();
		while (reader.hasNext()) {
			openweatherforecasts.add(readOpenWeatherForecast(reader));
	    }
	    reader.endArray();
	    return openweatherforecasts;
	}
	
	/**
	 * Parses one OpenWeather forecast entry. Absent numeric fields keep the MIN_VALUE constants,
	 * and absent datetime or phenomena stay null.
	 */
	public OpenWeatherForecast readOpenWeatherForecast(JsonReader reader) throws IOException {
		String datetime = null;
		double temp = Double.MIN_VALUE;
		double humidity = Double.MIN_VALUE;
		int wind_deg = Integer.MIN_VALUE;
		double wind_speed_kt = Double.MIN_VALUE;
		double wind_gust_kt = Double.MIN_VALUE;
		List<ForecastPhenomena> phenomena = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("datetime") && reader.peek() != JsonToken.NULL) {
	        	datetime = reader.nextString();
	        } else if (name.equals("wind_deg") && reader.peek() != JsonToken.NULL) { 
	        	// wind_deg is read as a double and cast, so a fractional bearing truncates toward
	        	// zero; for example, 247.8 becomes 247. Where nextInt would throw on such input,
	        	// this path accepts it.
	        	wind_deg = (int)reader.nextDouble();
	        } else if (name.equals("wind_speed_kt") && reader.peek() != JsonToken.NULL) { 
	        	wind_speed_kt = reader.nextDouble();
	        } else if (name.equals("wind_gust_kt") && reader.peek() != JsonToken.NULL) { 
	        	wind_gust_kt = reader.nextDouble();
	        } else if (name.equals("humidity") && reader.peek() != JsonToken.NULL) { 
	        	humidity = reader.nextDouble();
	        } else if (name.equals("temp") && reader.peek() != JsonToken.NULL) { 
	        	temp = reader.nextDouble();
	        } else if (name.equals("phenomena") && reader.peek() != JsonToken.NULL) { 
	        	phenomena = readPhenomenasArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new OpenWeatherForecast(datetime, temp, humidity, wind_deg, wind_speed_kt, wind_gust_kt, phenomena);
	}
	
	public List<ForecastPhenomena> readPhenomenasArray(JsonReader reader) throws IOException {
		List<ForecastPhenomena> phenomenas = new ArrayList<ForecastPhenomena>();
		reader.beginArray();
		while (reader.hasNext()) {
			ForecastPhenomena phenomena = readPhenomena(reader);
			if (phenomena != null) {
				phenomenas.add(phenomena);
			}
	    }
	    reader.endArray();
	    return phenomenas;
	}
	
	/**
	 * Builds one phenomenon from its code and description. Code stays Integer.MIN_VALUE and
	 * description stays null when absent or null.
	 */
	public ForecastPhenomena readPhenomena(JsonReader reader) throws IOException {
		int code = Integer.MIN_VALUE;
		String description = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("code") && reader.peek() != JsonToken.NULL) {
	        	code = reader.nextInt();
	        } else if (name.equals("description") && reader.peek() != JsonToken.NULL) { 
	        	description = reader.nextString();
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new ForecastPhenomena(code, description);
	}
	
	public List<StationType> readStationTypesArray(JsonReader reader) throws IOException {
		List<StationType> station_types = new ArrayList<StationType>();
		reader.beginArray();
		while (reader.hasNext()) {
			station_types.add(readStationType(reader));
	    }
	    reader.endArray();
	    return station_types;
	}
	
	/**
	 * Each element is an object whose station_type string is mapped through StationType.valueOf by
	 * exact, case-sensitive constant name. A name that matches no constant makes valueOf throw
	 * IllegalArgumentException. An absent or null value throws NullPointerException. Either one
	 * aborts the whole stream parse.
	 */
	public StationType readStationType(JsonReader reader) throws IOException {
		String station_type = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("station_type") && reader.peek() != JsonToken.NULL) {
	        	station_type = reader.nextString();
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return StationType.valueOf(station_type);
	}
		
	public List<SkyCondition> readSkyConditionsArray(JsonReader reader) throws IOException {
		List<SkyCondition> sky_conditions = new ArrayList<SkyCondition>();
		reader.beginArray();
		while (reader.hasNext()) {
			sky_conditions.add(readSkyCondition(reader));
	    }
	    reader.endArray();
	    return sky_conditions;
	}

	/**
	 * Sky cover strings stay null and cloud_base_ft_agl stays -1 when their keys are absent or
	 * null.
	 */
	public SkyCondition readSkyCondition(JsonReader reader) throws IOException {
		String sky_cover = null;
		String sky_cover_human = null;
		int cloud_base_ft_agl = -1;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("sky_cover") && reader.peek() != JsonToken.NULL) {
	        	sky_cover = reader.nextString();
	        } else if (name.equals("sky_cover_human") && reader.peek() != JsonToken.NULL) { 
	        	sky_cover_human = reader.nextString();
	        } else if (name.equals("cloud_base_ft_agl") && reader.peek() != JsonToken.NULL) { 
	        	cloud_base_ft_agl = reader.nextInt();
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new SkyCondition(sky_cover, sky_cover_human, cloud_base_ft_agl);
	}
	
	public List<Windaloft> readWindaloftsArray(JsonReader reader) throws IOException {
		List<Windaloft> windaloft = new ArrayList<Windaloft>();
		reader.beginArray();
		while (reader.hasNext()) {
	        windaloft.add(readWindaloft(reader));
	    }
	    reader.endArray();
	    return windaloft;
	}
	
	/**
	 * Parses one winds-aloft period: the valid_from and valid_to strings and its flight levels.
	 * The levels stay null when the key is absent.
	 */
	public Windaloft readWindaloft(JsonReader reader) throws IOException {
		
		String valid_from = null;
		String valid_to = null;
		List<FlightLevel> flightlevels = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("valid_from") && reader.peek() != JsonToken.NULL) {
	        	valid_from = reader.nextString();
	        } else if (name.equals("valid_to") && reader.peek() != JsonToken.NULL) { 
	        	valid_to = reader.nextString();
	        } else if (name.equals("flightlevels") && reader.peek() != JsonToken.NULL) {
	        	flightlevels = readFlightLevelsArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new Windaloft(valid_from, valid_to, flightlevels);
	}
	
	public List<FlightLevel> readFlightLevelsArray(JsonReader reader) throws IOException {
		List<FlightLevel> flightlevels = new ArrayList<FlightLevel>();
		reader.beginArray();
		while (reader.hasNext()) {
	        flightlevels.add(readFlightLevel(reader));
	    }
	    reader.endArray();
	    return flightlevels;
	}

	/**
	 * Absent flightlevel, direction and speed stay -1, and temperature stays Double.MIN_VALUE.
	 */
	public FlightLevel readFlightLevel(JsonReader reader) throws IOException {
		
		int flightlevel = -1;
		int direction = -1;
		double speed = -1;
		double temperature = Double.MIN_VALUE;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("flightlevel") && reader.peek() != JsonToken.NULL) {
	        	flightlevel = reader.nextInt();
	        } else if (name.equals("direction") && reader.peek() != JsonToken.NULL) { 
	        	direction = reader.nextInt();
	        } else if (name.equals("speed") && reader.peek() != JsonToken.NULL) { 
	        	speed = reader.nextDouble();
	        } else if (name.equals("temperature") && reader.peek() != JsonToken.NULL) { 
	        	temperature = reader.nextDouble();
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new FlightLevel(flightlevel, direction, speed, temperature);
	}
	
	public List<Rawinsonde> readRawinsondesArray(JsonReader reader) throws IOException {
		List<Rawinsonde> rawinsondes = new ArrayList<Rawinsonde>();
		reader.beginArray();
		while (reader.hasNext()) {
			rawinsondes.add(readRawinsonde(reader));
	    }
	    reader.endArray();
	    return rawinsondes;
	}
	
	/**
	 * Parses one sounding. Its levels are read from the key "flightlevels", the same key name used
	 * by winds aloft, but each element here becomes a SondeLevel.
	 */
	public Rawinsonde readRawinsonde(JsonReader reader) throws IOException {
		String valid = null;
		List<SondeLevel> sondelevels = null;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("valid") && reader.peek() != JsonToken.NULL) {
	        	valid = reader.nextString();
	        } else if (name.equals("flightlevels") && reader.peek() != JsonToken.NULL) { 
	        	sondelevels = readSondeLevelsArray(reader);
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new Rawinsonde(valid, sondelevels);
	}
	
	public List<SondeLevel> readSondeLevelsArray(JsonReader reader) throws IOException {
		List<SondeLevel> sondelevels = new ArrayList<SondeLevel>();
		reader.beginArray();
		while (reader.hasNext()) {
	        sondelevels.add(readSondeLevel(reader));
	    }
	    reader.endArray();
	    return sondelevels;
	}
	
	/**
	 * Height and direction are read with nextInt and must be exact integers, while speed and
	 * temperature are doubles. The defaults are -1, except temperature, which stays
	 * Double.MIN_VALUE.
	 */
	public SondeLevel readSondeLevel(JsonReader reader) throws IOException {
		
		int height_m = -1;
		int direction_from = -1;
		double speed_ms = -1;
		double temp_c = Double.MIN_VALUE;
		
		reader.beginObject();
	    while (reader.hasNext()) {
	        String name = reader.nextName();
	        if (name.equals("height_m") && reader.peek() != JsonToken.NULL) {
	        	height_m = reader.nextInt();
	        } else if (name.equals("direction_from") && reader.peek() != JsonToken.NULL) { 
	        	direction_from = reader.nextInt();
	        } else if (name.equals("speed_ms") && reader.peek() != JsonToken.NULL) { 
	        	speed_ms = reader.nextDouble();
	        } else if (name.equals("temp_c") && reader.peek() != JsonToken.NULL) { 
	        	temp_c = reader.nextDouble();
	        } else {
	            reader.skipValue();
	        }
	    }
	    reader.endObject();
	    
	    return new SondeLevel(height_m, direction_from, speed_ms, temp_c);
	}
	
}
