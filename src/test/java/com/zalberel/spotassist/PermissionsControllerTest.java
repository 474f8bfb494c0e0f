/*
 * Robolectric tests of how the main screen and the permission controller handle location. Setup
 * starts the test server, clears the selection and, through reflection, nulls the controller's
 * static instance so no request time or state carries over from another test. The tests grant or
 * deny the fine location permission before launching, feed fixes through the shadow location
 * manager, and then check the map's my-location layer, its camera and the registered update
 * listeners.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalberel.spotassist.library.UIFlowDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PermissionsControllerTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private SpotassistApp app;
    private LocationManager locationManager;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = SpotassistApp.getInstance();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        UIFlowDelegate.getInstance().setSelectedDropzone(null, false);
        // Without this reset, the singleton's last request time from an earlier test could hold
        // back this test's permission prompt.
        Field instance = PermissionsController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first idle lets the activity finish its posted setup, and the second delivers the
        // map callback that captures `map`.
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamping the fix with the current time keeps it recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // On the first run the my-location layer is on, the first fix moves the camera, then updates stop.
    @Test
    public void firstRunShowsMyLocationAndMovesToTheFirstFix() {
        shadowOf(app).grantPermissions(FINE);
        launch();
        assertTrue(map.isMyLocationEnabled());
        // Exactly one location listener is expected while waiting for the first fix.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        fix(45.25, 7.5);
        assertEquals(45.25, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(7.5, map.getCameraPosition().target.longitude, 1e-9);
        // After the first fix the camera is centred on it and the listener has been removed.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        fix(46.0, 8.0);
        // A later fix therefore doesn't move the camera.
        assertEquals(45.25, map.getCameraPosition().target.latitude, 1e-9);
    }

    // 60-second limit: a fresh start asks once, a second request within 60 s is refused, one after 60 s goes out; a grant turns location on.
    @Test
    public void permissionRequestsAreRateLimitedToOnePerMinute() throws Exception {
        shadowOf(app).denyPermissions(FINE);
        MainActivity activity = launch();
        // With the permission denied, launching asks for fine location once, and that request's
        // code is used later in the result calls.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { FINE }, request.requestedPermissions);
        assertFalse(map.isMyLocationEnabled());

        PermissionsController controller = PermissionsController.getInstance();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second request from another activity within 60 s shows no prompt.
        controller.requestLocationUpdates(other, null, null, true);
        assertNull(shadowOf(other).getLastRequestedPermission());
        Field last = PermissionsController.class.getDeclaredField("lastPermissionRequestTime");
        last.setAccessible(true);
        // Moving the stored request time 61 s into the past puts it beyond the 60 s limit, so the
        // next request goes out.
        last.setLong(controller, Calendar.getInstance().getTimeInMillis() - 61000);
        controller.setLocationEnabled(other, map, locationManager, null, true);
        assertArrayEquals(new String[] { FINE }, shadowOf(other).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(FINE);
        int[] granted = { PackageManager.PERMISSION_GRANTED };
        // A result with a request code that doesn't match (code + 1) is ignored, and location
        // stays off even though the permission is granted.
        activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, granted);
        assertFalse(map.isMyLocationEnabled());
        // Only the matching request code turns the my-location layer on.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(map.isMyLocationEnabled());
    }
}
