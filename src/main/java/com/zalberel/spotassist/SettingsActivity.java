/*
 * Shows the app's preferences in a PreferenceActivity titled with the app name and "settings", by
 * placing one PreferenceFragment that inflates the preference XML.
 */
package com.zalberel.spotassist;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * Settings screen: res/xml/preferences.xml, whose pattern preference stores its index under
 * SpotassistApp.KEY_PATTERN in the default shared preferences (read by SpotassistApp.getPattern()).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name) + " - " + getString(R.string.menu_settings));
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only SettingsFragment may be loaded into this activity by name; any other name is
        // refused.
        return SettingsFragment.class.getName().equals(fragmentName);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
