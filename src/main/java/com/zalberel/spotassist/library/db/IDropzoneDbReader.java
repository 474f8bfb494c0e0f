package com.zalberel.spotassist.library.db;

import com.zalberel.spotassist.library.json.IDropzone;

public interface IDropzoneDbReader {
    /** The user's copy of the dropzone when there is one, else the original; null when neither. */
    IDropzone findDropzone(int dzId);
}
