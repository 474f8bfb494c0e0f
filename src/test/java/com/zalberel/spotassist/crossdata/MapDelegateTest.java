/*
 * Runs MapDelegate against a real GoogleMap taken from MainActivity's map fragment, under
 * Robolectric with native graphics so marker bitmaps hold real pixels. setUp starts the test
 * server and clears the shared dropzone selection before building the activity. It then idles the
 * main looper so the async map callback fires, and wraps the map and the fragment's view in a
 * delegate. Tests either select a dropzone through UIFlowDelegate and read the markers back from
 * the map, or call addMarker and addPolygon directly and inspect the native objects those calls
 * leave on the MapMarker and MapPolygon.
 */
package com.zalberel.spotassist.crossdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.zalberel.spotassist.MainActivity;
import com.zalberel.spotassist.R;
import com.zalberel.spotassist.TestServer;
import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.MapMarker;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.crossdata.MapPolygon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDelegateTest {
    /**
     * Set only inside the getMapAsync callback, so it stays null until the main looper has been
     * idled.
     */
    private GoogleMap map;
    private MapDelegate delegate;

    @Before
    public void setUp() {
        TestServer.start();
        // The permission is granted before the activity is built, so it is already in place while
        // the activity sets itself up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // UIFlowDelegate is reached through getInstance, so a dropzone selected by an earlier test
        // would still be selected here unless it is cleared before the activity starts.
        UIFlowDelegate.getInstance().setSelectedDropzone(null, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(m -> map = m);
        // The map callback only runs when the main looper is idled; without this step the delegate
        // would be built around a null map.
        shadowOf(Looper.getMainLooper()).idle();
        delegate = new MapDelegate(map, fragment.getView());
    }

    /**
     * The id feeds both the numeric id and the title ("DZ9001" for 9001), and the longitude is
     * fixed at -98.4. Latitude and corridor heading vary so the tests can tell dropzones apart,
     * with -1 standing for no corridor.
     */
    private static Dropzone dz(int id, double lat, int corridor) {
        return new Dropzone(id, "DZ" + id, lat, -98.4, null, "Field", null, null, null, null, 600.0, corridor, null, 1000, 600, 300);
    }

    private static MapPoint p(double lat, double lng) {
        return new MapPoint(lat, lng);
    }

    // The selected dropzone is drawn on the app's map as the sock and the flat rotated corridor.
    @Test
    public void drawsTheSelectedDropzoneWithItsCorridor() {
        // The markers are read right after selecting, without idling the looper, so the test
        // expects them to be drawn synchronously.
        UIFlowDelegate.getInstance().setSelectedDropzone(dz(9001, 41.5, 170), false);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // The test relies on marker order: the sock is added first and the corridor second.
        Marker sock = markers.get(0), corridor = markers.get(1);
        assertEquals(R.drawable.dropzone_sock, sock.getIcon().getResourceId());
        assertEquals("DZ9001", sock.getTitle());
        assertEquals(41.5, sock.getPosition().latitude, 1e-9);
        assertEquals(R.drawable.landing_corridor_white, corridor.getIcon().getResourceId());
        assertTrue(corridor.isFlat());
        assertEquals(170f, corridor.getRotation(), 0f);
        assertEquals(0.3f, corridor.getAlpha(), 1e-6f);
        assertEquals(41.5, corridor.getPosition().latitude, 1e-9);
    }

    // DrawingTools: a new target replaces the old markers; the corridor only when it is >= 0.
    @Test
    public void newTargetReplacesMarkersAndCorridorNeedsOne() {
        UIFlowDelegate.getInstance().setSelectedDropzone(dz(9001, 41.5, 170), false);
        // Selecting a dropzone with corridor -1 leaves one marker, the new sock at 41.3, so both
        // markers of the previous dropzone must have been removed.
        UIFlowDelegate.getInstance().setSelectedDropzone(dz(9003, 41.3, -1), false);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(R.drawable.dropzone_sock, markers.get(0).getIcon().getResourceId());
        assertEquals(41.3, markers.get(0).getPosition().latitude, 1e-9);
        // A corridor of 0 passes the >= 0 check, so a second marker appears with rotation 0.
        UIFlowDelegate.getInstance().setSelectedDropzone(dz(9002, 41.7, 0), false);
        assertEquals(2, map.getMarkers().size());
        assertEquals(0f, map.getMarkers().get(1).getRotation(), 0f);
        UIFlowDelegate.getInstance().setSelectedDropzone(null, false);
        assertTrue(map.getMarkers().isEmpty());
    }

    // Overlap icon: overlap drawn over the marker bitmap, sized to the marker, rotated about its own centre.
    @Test
    public void overlapIconIsCompositedOverTheMarkerBitmap() {
        // Both markers use the same base bitmap and overlap; only the second sets a 90 degree
        // overlap rotation.
        MapMarker plain = new MapMarker().position(p(41.5, -98.4)).bitmapResourceName("dropzone_sock")
                .overlapResourceName("landing_corridor_white");
        MapMarker turned = new MapMarker().position(p(41.5, -98.4)).bitmapResourceName("dropzone_sock")
                .overlapResourceName("landing_corridor_white").overlapResourceRotation(90);
        delegate.addMarker(plain);
        delegate.addMarker(turned);
        // getMarkerObject returns the native Marker that addMarker attached to this MapMarker.
        Bitmap icon = ((Marker) plain.getMarkerObject()).getIcon().getBitmap();
        // At 32x32 the composite keeps the size of the base marker bitmap.
        assertEquals(32, icon.getWidth());
        assertEquals(32, icon.getHeight());
        // Unrotated, the probe at (7,16) left of centre is white and the one at (20,16) right of
        // centre is orange. After the 90 degree turn about the centre (16,16), both (7,16) and
        // (20,8) read orange.
        assertEquals(Color.WHITE, icon.getPixel(7, 16));
        assertOrange(icon.getPixel(20, 16));
        Bitmap rotated = ((Marker) turned.getMarkerObject()).getIcon().getBitmap();
        assertOrange(rotated.getPixel(7, 16));
        assertOrange(rotated.getPixel(20, 8));

        Marker nativeMarker = (Marker) plain.getMarkerObject();
        // getMapMarker maps a native marker back to its MapMarker until that marker is removed.
        assertSame(plain, delegate.getMapMarker(nativeMarker));
        delegate.removeMarker(plain);
        assertFalse(map.getMarkers().contains(nativeMarker));
        assertNull(delegate.getMapMarker(nativeMarker));
        // Removing the same marker again raises nothing and leaves the other marker on the map, so
        // one marker remains.
        delegate.removeMarker(plain);
        assertEquals(1, map.getMarkers().size());
    }

    private static void assertOrange(int pixel) {
        // Loose channel bounds rather than one exact colour: red above 200, blue below 60, fully
        // opaque. On failure the hex value of the pixel is the message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60 && Color.alpha(pixel) == 255);
    }

    // Polygon hole: a hole list becomes the one hole, none without it; removal takes the polygon off.
    @Test
    public void polygonGetsItsHoleOnlyWhenGiven() {
        // The outer ring is a one-degree box with four corners; the hole is a triangle inside it.
        List<MapPoint> outer = Arrays.asList(p(41, -99), p(42, -99), p(42, -98), p(41, -98));
        MapPolygon holed = new MapPolygon().polygonPoints(outer).holePoints(Arrays.asList(p(41.4, -98.6), p(41.6, -98.6), p(41.6, -98.4)));
        MapPolygon plain = new MapPolygon().polygonPoints(outer);
        delegate.addPolygon(holed);
        delegate.addPolygon(plain);
        Polygon withHole = (Polygon) holed.getPolygonObject();
        assertEquals(4, withHole.getPoints().size());
        assertEquals(1, withHole.getHoles().size());
        assertEquals(3, withHole.getHoles().get(0).size());
        // The hole keeps its points in the given order, so the third point is still (41.6, -98.4).
        assertEquals(41.6, withHole.getHoles().get(0).get(2).latitude, 1e-9);
        assertEquals(-98.4, withHole.getHoles().get(0).get(2).longitude, 1e-9);
        assertTrue(((Polygon) plain.getPolygonObject()).getHoles().isEmpty());
        delegate.removePolygon(holed);
        // After the holed polygon is removed, the map holds exactly one polygon, the plain one.
        assertEquals(Collections.singletonList(plain.getPolygonObject()), map.getPolygons());
    }

    // Satellite mapping: only SATELLITE and HYBRID read as satellite; on = HYBRID, off = NORMAL.
    @Test
    public void satelliteModeMapsMapTypes() {
        // 99 is not one of the named map types and must read as not satellite.
        int[] types = { GoogleMap.MAP_TYPE_NONE, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
                GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, 99 };
        boolean[] satellite = { false, false, true, false, true, false };
        for (int i = 0; i < types.length; i++) {
            map.setMapType(types[i]);
            assertEquals("type " + types[i], satellite[i], delegate.isSatelliteMode());
        }
        // Turning satellite on selects HYBRID rather than SATELLITE, while both of those read back
        // as satellite.
        delegate.setSatelliteMode(true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        delegate.setSatelliteMode(false);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }
}
