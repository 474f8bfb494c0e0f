/*
 * Tests the three wind layers built on AbstractImageView (arrow, simple and drift) under
 * Robolectric. Each test gets either a fresh plain Activity context or, in one case, the real
 * MainActivity fed a dropzone through UIFlowDelegate. sized lays a view out at 300x400, and
 * painted draws it into a throwaway canvas and returns the bitmap the view then holds. tap sends a
 * single ACTION_DOWN, and toastLine reads a text view out of the latest toast. ring paints a drift
 * layer and returns the box around its pure red pixels; the two drift tests run with native
 * graphics so these colours are real.
 */
package com.zalberel.spotassist.layers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalberel.spotassist.MainActivity;
import com.zalberel.spotassist.R;
import com.zalberel.spotassist.TestServer;
import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.Station;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.json.FlightLevel;
import com.zalberel.spotassist.library.json.Windaloft;
import com.zalberel.spotassist.math.AndroidMapTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WindOverlaysTest {
    /**
     * A box 0.2 degrees on each side, centred on 41.5, -98.4, where the test stations sit.
     */
    private final LatLngBounds bounds = new LatLngBounds(new LatLng(41.4, -98.5), new LatLng(41.6, -98.3));
    private Activity context;
    private Station station;

    @Before
    public void setUp() {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UIFlowDelegate.getInstance().setSelectedDropzone(null, false);
        context = Robolectric.buildActivity(Activity.class).setup().get();
        // As the toasts show, the first argument times 1000 is the height in feet, the second the
        // direction and the third the speed in knots. Level 9 has zero speed and level 18 lies
        // above 15.
        station = winds(new FlightLevel(3, 90, 10, 0), new FlightLevel(6, 180, 20, 0), new FlightLevel(9, 200, 0, 0),
                new FlightLevel(18, 270, 50, 0));
    }

    private static Bitmap painted(ImageView view) {
        // Math.max keeps the bitmap at least 1x1, since Bitmap.createBitmap rejects a zero width
        // or height. The canvas is thrown away; only the drawable the view holds afterwards is
        // returned.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static <T extends ImageView> T sized(T view) {
        // Sets both layout params and an actual layout, so the view has a real 300x400 size.
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 400));
        view.layout(0, 0, 300, 400);
        return view;
    }

    private static void tap(ImageView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with the same down time and event time, so the views must
        // react on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String toastLine(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    // The main screen's overlays get the selected winds-aloft station and the bounds, and paint.
    @Test
    public void mainScreenOverlaysPaintTheSelectedWindsaloftStation() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WindsaloftImageView arrows = activity.findViewById(R.id.windsaloft_layer);
        WindsaloftImageViewSimple simple = activity.findViewById(R.id.windsaloft_simple_layer);
        DriftImageView drift = activity.findViewById(R.id.drift_layer);
        UIFlowDelegate.getInstance().setSelectedDropzone(new Dropzone(9001, "Prairie", 41.5186, -98.4412, null, null,
                null, null, null, null, 610.0, 170, null, 1000, 600, 300), true);
        // Selecting with true makes the station arrive asynchronously; this polls for up to about
        // five seconds until the drift layer has it.
        for (int i = 0; i < 50 && drift.getWindsaloftStation() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("XWND", arrows.getWindsaloftStation().getStation_id());
        assertEquals("XWND", simple.getWindsaloftStation().getStation_id());
        assertEquals("XWND", drift.getWindsaloftStation().getStation_id());
        assertTrue(drift.getBounds().contains(new LatLng(41.5186, -98.4412)));
        assertTrue(painted(arrows).getWidth() > 1);
        // The simple layer paints at a fixed 96 pixel width, whatever size the activity gives it.
        assertEquals(96, painted(simple).getWidth());
        assertEquals(drift.getWidth(), painted(drift).getWidth());
        assertTrue(drift.getWidth() > 1);
    }

    // Touching an arrow shows that level's info toast, on both arrow layers; a blank tap cancels it and shows none.
    @Test
    public void tappingAnArrowShowsItsLevel() {
        WindsaloftImageView view = sized(new WindsaloftImageView(context, null));
        view.setWindsaloftStation(station);
        Bitmap bitmap = painted(view);
        // Although laid out at 300x400, the arrow layer paints an 84x113 bitmap and writes the 84
        // back into its layout width.
        assertEquals(84, bitmap.getWidth());
        assertEquals(113, bitmap.getHeight());
        assertEquals(84, view.getLayoutParams().width);
        // (56,70) falls on the 6000 ft arrow and (35,30) on the 3000 ft one.
        tap(view, 56, 70);
        assertEquals("6000 ft", toastLine(R.id.windaloft_head));
        assertEquals("20.0 knots at 180", toastLine(R.id.windaloft_text));
        tap(view, 35, 30);
        assertEquals("3000 ft", toastLine(R.id.windaloft_head));
        assertEquals("10.0 knots at 90", toastLine(R.id.windaloft_text));
        Toast shown = ShadowToast.getLatestToast();
        // A tap on blank space cancels the toast already showing and adds none, so the count stays
        // at 2.
        tap(view, 2, 2);
        assertSame(shown, ShadowToast.getLatestToast());
        assertTrue(shadowOf(shown).isCancelled());
        assertEquals(2, ShadowToast.shownToastCount());

        // The simple layer: one slot per level below 15 with wind, the last of them on top.
        WindsaloftImageViewSimple simple = new WindsaloftImageViewSimple(context, null);
        // Laid out at 96x192 with no layout params. Levels 3 and 6 qualify, 9 having no wind and
        // 18 lying above 15, so 6000 ft sits on top at y 20 and 3000 ft below at y 60.
        simple.layout(0, 0, 96, 192);
        simple.setWindsaloftStation(station);
        simple.setBounds(bounds, null, null);
        tap(simple, 10, 20);
        assertEquals("6000 ft", toastLine(R.id.windaloft_head));
        tap(simple, 10, 60);
        assertEquals("10.0 knots at 90", toastLine(R.id.windaloft_text));
    }

    // AbstractImageView: blank 1x1 until station, bounds and size are all there; then painted at their sizes, again on resize.
    @Test
    public void layersPaintOnlyWithStationBoundsAndSize() {
        WindsaloftImageViewSimple simple = new WindsaloftImageViewSimple(context, null);
        DriftImageView drift = new DriftImageView(context, null);
        // An unlaid-out layer has no drawable even with station and bounds set. Once sized, null
        // bounds give a blank 1x1 bitmap, and the bounds are restored for the checks below.
        for (AbstractImageView layer : new AbstractImageView[] { simple, drift }) {
            layer.setWindsaloftStation(station);
            layer.setBounds(bounds, null, null);
            assertNull(layer.getDrawable());
            sized(layer);
            layer.setBounds(null, null, null);
            assertEquals(1, painted(layer).getWidth());
            layer.setBounds(bounds, null, null);
        }
        assertEquals(96, painted(simple).getWidth());
        assertEquals(192, painted(simple).getHeight());
        assertEquals(300, painted(drift).getWidth());
        assertEquals(400, painted(drift).getHeight());
        // Relaying out at 200x100 makes the next paint 100 pixels high, so a resize repaints at
        // the new size.
        drift.layout(0, 0, 200, 100);
        assertEquals(100, painted(drift).getHeight());
        // Removing the station sends the layer back to the blank 1x1 bitmap.
        simple.setWindsaloftStation(null);
        assertEquals(1, painted(simple).getWidth());
    }

    private static Station winds(FlightLevel... levels) {
        // Only the winds-aloft field is filled; every other station field is null.
        return new Station("T1", "Test", "T1", 41.5, -98.4, null, null, null, new Windaloft("a", "b", Arrays.asList(levels)), null);
    }

    // The red dots' box, painted with NATIVE graphics.
    private Rect ring(Station windsaloft) {
        DriftImageView drift = sized(new DriftImageView(context, null));
        drift.setWindsaloftStation(windsaloft);
        drift.setBounds(bounds, null, null);
        Bitmap bitmap = painted(drift);
        // Left and top start at the maximum, right and bottom at -1, so with no red pixel the
        // returned box is inverted.
        int left = bitmap.getWidth(), right = -1, top = bitmap.getHeight(), bottom = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only an exact Color.RED match counts, which is why these tests need native
                // rendering.
                if (bitmap.getPixel(x, y) == Color.RED) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return new Rect(left, top, right, bottom);
    }

    // The drift ring has a fixed radius in metres: its red dots span as many metres across as up and down.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void driftRingIsRoundInMetres() {
        Rect ring = ring(station);
        // Ring height over 400 pixels and width over 300 pixels, each converted to metres across
        // the same bounds, must agree within 150 m.
        assertEquals(AndroidMapTools.screenHeightPixelsToMeters(bounds, 400, ring.height()),
                AndroidMapTools.screenWidthPixelsToMeters(bounds, 300, ring.width()), 150);
    }

    // Winds just west and just east of north drift as a north wind does; with no wind below 15 the layer still paints.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void driftFollowsTheMeanWindAcrossNorthAndPaintsInCalm() {
        // Winds from 0 degrees at 6 and 9 set the reference box.
        Rect north = ring(winds(new FlightLevel(3, 0, 0, 0), new FlightLevel(6, 0, 10, 0), new FlightLevel(9, 0, 10, 0)));
        // 350 and 10 degrees lie on either side of north; a plain average of the numbers would
        // give 180, south. An equal box shows the mean is taken across north.
        assertEquals(north, ring(winds(new FlightLevel(3, 0, 0, 0), new FlightLevel(6, 350, 10, 0), new FlightLevel(9, 10, 10, 0))));
        // Every speed here is zero, yet a red ring is still painted and its box matches the north
        // case.
        assertEquals(north, ring(winds(new FlightLevel(3, 0, 0, 0), new FlightLevel(6, 350, 0, 0))));
    }
}
