package com.zalberel.spotassist.library.crossdata;

import com.zalberel.spotassist.library.json.StationType;

/**
 * The station the user chose for a dropzone and a station type.
 */
public interface IUserDropzoneStation {
    int getDz_id();

    String getStationId();

    StationType getStationType();
}
