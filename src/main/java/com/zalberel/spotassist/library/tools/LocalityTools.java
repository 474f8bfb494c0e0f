package com.zalberel.spotassist.library.tools;

import com.zalberel.spotassist.library.crossdata.ILocalityHelper;

/**
 * Localized strings by name through the platform's helper, which the app sets at start.
 */
public class LocalityTools {
    public static ILocalityHelper localityHelper;

    public static String getLocalString(String key) {
        return localityHelper.getLocalString(key);
    }
}
