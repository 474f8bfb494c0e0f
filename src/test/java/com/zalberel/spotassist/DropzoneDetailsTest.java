/*
 * Robolectric tests of the dropzone details screen, driven through the shared `UIFlowDelegate`
 * singleton that holds the selected dropzone and drawing tools. Setup starts the test server,
 * installs a map delegate, clears the selection and saves two catalog dropzones. The helpers open
 * the screen on a selection, read text views, edit a field by toggling edit mode on and off,
 * confirm the delete dialog and query saved user copies by dropzone id. Together they cover
 * display, search, edits that create a user copy, and reset or delete.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalberel.spotassist.crossdata.MapDelegate;
import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.UserDropzone;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.json.IDropzone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropzoneDetailsTest {
    /**
     * A singleton that outlives each activity, so its selection is cleared in setup to keep tests
     * independent.
     */
    private final UIFlowDelegate flow = UIFlowDelegate.getInstance();
    private Dropzone prairie;
    private ActivityController<DropzoneDetailsActivity> screen;
    private GoogleMap map;

    @Before
    public void setUp() {
        TestServer.start();
        // The map callback only runs once the looper is idled on the next line, so the map
        // delegate exists only after that.
        SupportMapFragment.newInstance().getMapAsync(m -> flow.setMapDelegate(new MapDelegate(m, new View(SpotassistApp.getInstance()))));
        idle();
        flow.setSelectedDropzone(null, false);
        // Elevation is given in metres (610.0), with landing direction 170 and a left-only
        // pattern. Contact fields are filled here but left null for the second dropzone.
        prairie = new Dropzone(9001, "Prairie Wind Skydiving", 41.5186, -98.4412, "XPRA", "Prairie Field", "100 Runway Rd",
                "+1 555 0100", "jump@prairiewind.example", "http://prairiewind.example", 610.0, 170, "PATTERN_LEFT_ONLY", 1000, 600, 300);
        prairie.save();
        new Dropzone(9003, "Sandhill Parachute Center", 41.3877, -98.2452, "XSND", "Sandhill Strip", "RR 2", null, null, null,
                635.0, -1, null, 1000, 700, 350).save();
    }

    private void idle() {
        // Runs pending main-looper tasks, so posted work and map callbacks finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DropzoneDetailsActivity open(IDropzone selected) {
        // The selection is set before the activity is built, so the screen opens on it.
        flow.setSelectedDropzone(selected, false);
        screen = Robolectric.buildActivity(DropzoneDetailsActivity.class).setup();
        ((SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.targetMapFragment)).getMapAsync(m -> map = m);
        idle();
        return screen.get();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private void edit(int id, String value) {
        // The first toggle click enters edit mode and the second leaves it, which is when the
        // edited value is applied; the idle then lets any posted save work complete.
        screen.get().findViewById(R.id.edit_dz_toggle).performClick();
        ((EditText) screen.get().findViewById(id)).setText(value);
        screen.get().findViewById(R.id.edit_dz_toggle).performClick();
        idle();
    }

    private void confirmDelete() {
        screen.get().findViewById(R.id.delete_dz_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((de.mrapp.android.dialog.MaterialDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<UserDropzone> userCopies(int dzId) {
        // User copies are linked to their catalog dropzone through the dzid column, passed as a
        // string argument.
        return UserDropzone.find(UserDropzone.class, "dzid=?", String.valueOf(dzId));
    }

    @Test
    public void showsSearchesEditsAndResetsADropzone() {
        DropzoneDetailsActivity activity = open(prairie);
        assertEquals("Prairie Wind Skydiving", text(R.id.dz_name));
        // 610 m / 0.3048 = 2001.3 ft, shown rounded in the default foot unit.
        assertEquals("2001 ft", text(R.id.dz_elevation));
        // An unedited catalog dropzone has no user copy, so there is nothing to reset and the
        // button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_dz_button).getVisibility());
        int sock = 0, corridor = 0;
        for (Marker marker : map.getMarkers()) {
            sock += marker.getIcon().getResourceId() == R.drawable.dropzone_sock ? 1 : 0;
            corridor += marker.getIcon().getResourceId() == R.drawable.landing_corridor_white ? 1 : 0;
        }
        // The dropzone with a landing direction (170) is expected to draw exactly one windsock
        // marker and one landing corridor marker.
        assertEquals(1, sock);
        assertEquals(1, corridor);

        // Querying the suggestion provider with "sand" matches only the Sandhill dropzone.
        Cursor suggestions = activity.getContentResolver().query(
                Uri.parse("content://com.zalberel.spotassist.DropzoneSuggestionProvider/search_suggest_query"), null, " ?",
                new String[] { "sand" }, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // Delivering the suggestion's extra data as a new intent simulates picking it from search,
        // and the screen switches to that dropzone.
        screen.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY,
                suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA))));
        idle();
        assertEquals("Sandhill Parachute Center", text(R.id.dz_name));
        assertEquals(9003, flow.getSelectedDropzone().getDz_id());

        // Editing the name creates a user copy and updates both the screen and the flow's
        // selection, and the button then becomes Reset.
        edit(R.id.dz_name_edit, "Sandhill Club");
        assertEquals("Sandhill Club", text(R.id.dz_name));
        assertEquals("Sandhill Club", userCopies(9003).get(0).getDz_name());
        assertEquals("Sandhill Club", flow.getSelectedDropzone().getDz_name());
        assertEquals("Reset", ((Button) activity.findViewById(R.id.delete_dz_button)).getText().toString());

        // Reset deletes the user copy and restores the catalog name, while keeping the screen
        // open.
        confirmDelete();
        assertTrue(userCopies(9003).isEmpty());
        assertEquals("Sandhill Parachute Center", text(R.id.dz_name));
        assertEquals("Sandhill Parachute Center", flow.getSelectedDropzone().getDz_name());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void manualDropzoneIsSavedAsUserDropzoneOrDeleted() {
        // A manual dropzone registered in the drawing tools, as the main map would have done, is
        // opened with a Delete button rather than Reset.
        IDropzone manual = new MainActivity.ManualDropzone(new LatLng(41.6, -98.3));
        flow.getDrawingTools().setManualDropzone(manual);
        DropzoneDetailsActivity activity = open(manual);
        assertEquals("Delete", ((Button) activity.findViewById(R.id.delete_dz_button)).getText().toString());
        edit(R.id.dz_name_edit, "Back Pasture");
        // Saving an edit turns the manual dropzone into a stored user copy at its coordinates, and
        // removes it from the drawing tools.
        assertNull(flow.getDrawingTools().getManualDropzone());
        assertEquals(41.6, userCopies(manual.getDz_id()).get(0).getTargetLatLng().latitude, 1e-9);
        // Deleting a manual dropzone's copy clears the selection and closes the screen.
        confirmDelete();
        assertTrue(userCopies(manual.getDz_id()).isEmpty());
        assertNull(flow.getSelectedDropzone());
        assertTrue(activity.isFinishing());

        // The second path creates a manual dropzone by long-clicking the main map, recreates the
        // main screen, then opens the flow's selection and deletes it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((SupportMapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> m.fireMapLongClick(new LatLng(41.7, -98.2)));
        idle();
        main.recreate();
        idle();
        activity = open(flow.getSelectedDropzone());
        confirmDelete();
        assertNull(flow.getDrawingTools().getManualDropzone());
        assertNull(flow.getSelectedDropzone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void elevationEditIsReadInTheAppUnitWhateverTheSuffix() {
        open(prairie);
        // "1000 ft" in the default foot unit is stored as 1000 × 0.3048 = 304.8 m.
        edit(R.id.dz_elevation_edit, "1000 ft");
        assertEquals(304.8, userCopies(9001).get(0).getDz_elevation_m(), 1e-6);
        // The "m" suffix is ignored, so 500 is read as 500 ft, which is 152.4 m.
        edit(R.id.dz_elevation_edit, "500m");
        assertEquals(152.4, userCopies(9001).get(0).getDz_elevation_m(), 1e-6);
        // Text that isn't a number leaves the stored elevation unchanged.
        edit(R.id.dz_elevation_edit, "high");
        assertEquals(152.4, userCopies(9001).get(0).getDz_elevation_m(), 1e-6);
        // Switching the altitude preference to metres makes the next edit read 300 as metres.
        PreferenceManager.getDefaultSharedPreferences(SpotassistApp.getInstance()).edit()
                .putString("pref_key_altitude_unit", "ALTITUDE_M").commit();
        edit(R.id.dz_elevation_edit, "300 m");
        assertEquals(300.0, userCopies(9001).get(0).getDz_elevation_m(), 1e-6);
        // Four edits still leave one user copy, so later edits update the existing copy instead of
        // adding another.
        assertEquals(1, userCopies(9001).size());
    }
}
