package com.zalberel.spotassist.library.crossdata;

/**
 * Gives the platform's localized string for a resource name.
 */
public interface ILocalityHelper {
    String getLocalString(String key);
}
