package com.zalberel.spotassist;

import com.zalberel.spotassist.json.HttpError;

import java.util.List;

/**
 * Told when a server request starts and when it ends; errors is null when there is nothing to
 * report.
 */
public interface ProgressListener {
    void onProgressStart();

    void onProgressCompletion(List<HttpError> errors);
}
