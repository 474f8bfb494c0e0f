/*
 * Checks that the pattern chosen in the settings screen's picker dialog becomes the app's pattern
 * on OK, and that Cancel leaves both the app and the preference unchanged. openPatternDialog opens
 * SettingsActivity, finds the pattern preference in its PreferenceFragment, clicks it and returns
 * the dialog's NumberPicker; close presses a dialog button and idles so the choice is applied
 * before it is checked.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.NumberPicker;

import com.zalberel.spotassist.android.PatternPickerDialogPreference;
import com.zalberel.spotassist.library.json.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Pattern preference from the last openPatternDialog call, read after Cancel to check its
     * stored value.
     */
    private PatternPickerDialogPreference preference;

    private NumberPicker openPatternDialog() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spotassist - Settings", activity.getActionBar().getTitle().toString());
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Looked up by the same key the app uses for its pattern.
        preference = (PatternPickerDialogPreference) fragment.findPreference(SpotassistApp.KEY_PATTERN);
        preference.performClick(fragment.getPreferenceScreen());
        return ShadowDialog.getLatestDialog().findViewById(R.id.number_picker);
    }

    private void close(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patternPickedInSettingsIsTheAppPatternAndCancelKeepsIt() {
        // The app starts with the LEFT pattern.
        assertEquals(Pattern.LEFT, SpotassistApp.getInstance().getPattern());
        NumberPicker picker = openPatternDialog();
        // Picker index 0 is LEFT and index 1 is RIGHT.
        assertEquals(Arrays.asList(Pattern.LEFT.getLabel(), Pattern.RIGHT.getLabel()), Arrays.asList(picker.getDisplayedValues()));
        picker.setValue(1);
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Pattern.RIGHT, SpotassistApp.getInstance().getPattern());

        picker = openPatternDialog();
        // Reopening the dialog shows the saved choice, index 1.
        assertEquals(1, picker.getValue());
        picker.setValue(0);
        close(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Pattern.RIGHT, SpotassistApp.getInstance().getPattern());
        // After Cancel the preference still holds 1, not the 0 set on the picker.
        assertEquals(1, preference.getValue());
    }
}
