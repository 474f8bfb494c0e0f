/*
 * Parses a single authentication-token JSON object from a UTF-8 stream into a JsonAuthToken,
 * returned as the only element of a list. Known keys are read when not null, and other keys are
 * skipped. Missing fields leave the strings null, days_in_use at 0 and registered false.
 */
package com.zalberel.spotassist.json;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TokenReader {

	/**
	 * Unlike StationsReader, this method catches no exceptions. Malformed input propagates to the
	 * caller after the finally block closes the reader and the stream.
	 */
	public List<JsonObject> readTokenJsonStream(InputStream in) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		String token = null;
		String giftcode = null;
		String username = null;
		String fullname = null;
		String trial_started_on = null;
		int days_in_use = 0;
		boolean registered = false;
		try {
			reader.beginObject();
		    while (reader.hasNext()) {
		        String name = reader.nextName();
		        if (name.equals("token") && reader.peek() != JsonToken.NULL) { 
		        	token = reader.nextString();
		        } else if (name.equals("days_in_use") && reader.peek() != JsonToken.NULL) { 
	        		days_in_use = reader.nextInt();
	        	} else if (name.equals("giftcode") && reader.peek() != JsonToken.NULL) { 
	        		giftcode = reader.nextString();
	        	} else if (name.equals("username") && reader.peek() != JsonToken.NULL) { 
	        		username = reader.nextString();
	        	} else if (name.equals("fullname") && reader.peek() != JsonToken.NULL) { 
	        		fullname = reader.nextString();
	        	} else if (name.equals("registered") && reader.peek() != JsonToken.NULL) { 
	        		registered = reader.nextBoolean();
	        	} else if (name.equals("trial_started_on") && reader.peek() != JsonToken.NULL) { 
	        		trial_started_on = reader.nextString();
		        } else {
		        	reader.skipValue();
		        }
		    }
		    reader.endObject();
		} finally {
	       reader.close();
	   }
		// The list holds exactly one token even for an empty object {}, in which case every field
		// keeps its default.
		List<JsonObject> result = new ArrayList<JsonObject>(); 
		result.add(new JsonAuthToken(token, days_in_use, giftcode, registered, 
				username, fullname, trial_started_on));
		return result;
	}
	
}
