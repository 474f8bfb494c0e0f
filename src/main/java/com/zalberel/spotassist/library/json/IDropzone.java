package com.zalberel.spotassist.library.json;

import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.math.PatternStrategy;

public interface IDropzone {
    int getDz_id();

    String getDz_name();

    String getDz_ident();

    String getDz_location();

    String getDz_address();

    String getDz_phone();

    String getDz_email();

    String getDz_url();

    double getDz_elevation_m();

    /** Landing corridor heading in degrees; negative means none. */
    int getDz_landing_corridor();

    /** Null when the dropzone names no strategy. */
    PatternStrategy getDz_pattern_strategy();

    int getDz_downwind_ft();

    int getDz_base_ft();

    int getDz_final_ft();

    MapPoint getTargetLatLng();

    /** True for a dropzone placed by hand on the map, which exists only in the drawing tools. */
    boolean isManual();
}
