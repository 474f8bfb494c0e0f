/*
 * A Dropzone subclass that can be built from individual fields or copied from any IDropzone, and
 * whose setDz_name override does nothing.
 */
package com.zalberel.spotassist.json;

import com.zalberel.spotassist.library.json.IDropzone;

public class UserDropzone extends Dropzone {
	
	public UserDropzone() {
		
	}
	
	public UserDropzone(int id, String name, Double lat, Double lng, String ident, String location, String address, String phone, String email, String www,
			double elevation_m, int landing_corridor, String pattern_strategy, int downwind_ft, int base_ft, int final_ft) {
		// elevation_m arrives as a primitive double and is handed to the superclass as a boxed
		// Double.
		super(id, name, lat, lng, ident, location, address, phone, email, www, Double.valueOf(elevation_m), landing_corridor, pattern_strategy, downwind_ft, base_ft, final_ft);
	}
	
	/**
	 * Copies every field from the source. The target LatLng is split into boxed latitude and
	 * longitude, so getTargetLatLng() must not return null. A null pattern strategy stays null,
	 * and any other is stored as its toString() text.
	 */
	public UserDropzone(IDropzone dropzone) {
		this(dropzone.getDz_id(), dropzone.getDz_name(), 
				Double.valueOf(dropzone.getTargetLatLng().latitude), Double.valueOf(dropzone.getTargetLatLng().longitude),
				dropzone.getDz_ident(), dropzone.getDz_location(), 
				dropzone.getDz_address(), dropzone.getDz_phone(), 
				dropzone.getDz_email(), dropzone.getDz_url(), 
				dropzone.getDz_elevation_m(), dropzone.getDz_landing_corridor(),
				(dropzone.getDz_pattern_strategy() != null ? dropzone.getDz_pattern_strategy().toString() : null),
				dropzone.getDz_downwind_ft(), dropzone.getDz_base_ft(), dropzone.getDz_final_ft()
				);
	}

	// Ignores the new name
	@Override
	public void setDz_name(String dz_name) {
		
	}

}
