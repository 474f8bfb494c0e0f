/*
 * Launches MainActivity from the package's launcher intent under Robolectric with native graphics,
 * fine location granted and the API server from TestServer running, then checks what startup set
 * up. launch keeps the activity and captures the GoogleMap from the map fragment's asynchronous
 * callback so each test can drive the map. The tests check the database and UIFlowDelegate setup
 * and render the screen to a PNG, select a manual dropzone with a long press, and open each screen
 * from the menu.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.json.IDropzone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app from its launcher under Robolectric, with the
 * stand-in API server, and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    private MainActivity activity;
    /**
     * Set by the onMapReady callback in launch; null until the looper is idled after getMapAsync.
     */
    private GoogleMap map;

    @Before
    public void launch() {
        TestServer.start();
        SpotassistApp app = SpotassistApp.getInstance();
        // Granted before launch so the map can turn on my-location, which the first test asserts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the work queued during startup before the map is requested.
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });
        // The onMapReady callback is posted to the main looper; idling delivers it and sets map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWiresTheAppAndShowsTheMainScreen() throws Exception {
        // Startup created the app's database file.
        assertTrue(new File(SpotassistApp.getInstance().getDatabasePath("spotassist.db").getPath()).exists());
        assertNotNull(UIFlowDelegate.getInstance().getDefaultWeatherDataProvider());
        assertNotNull(UIFlowDelegate.getInstance().getDrawingTools());
        assertTrue(map.isMyLocationEnabled());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode lets the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A non-empty file shows the PNG was written.
        assertTrue(png.length() > 0);
    }

    @Test
    public void longPressSelectsAManualDropzoneDrawnOnTheMap() {
        // A long press at this point makes the app create and select a manual dropzone there.
        map.fireMapLongClick(new LatLng(41.6, -98.3));
        shadowOf(Looper.getMainLooper()).idle();

        IDropzone selected = UIFlowDelegate.getInstance().getSelectedDropzone();
        assertTrue(selected.isManual());
        assertEquals(selected, UIFlowDelegate.getInstance().getDrawingTools().getManualDropzone());
        Marker sock = null;
        // Keeps the last marker drawn with the sock icon; if there is none, sock stays null and
        // the latitude check throws.
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.dropzone_sock) {
                sock = marker;
            }
        }
        // The sock sits at the pressed latitude, within 1e-9.
        assertEquals(41.6, sock.getPosition().latitude, 1e-9);

        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // With the manual dropzone selected, the weather screen is not finishing after setup.
        assertFalse(weather.isFinishing());
    }

    @Test
    public void menuOpensEveryScreen() {
        int[] items = { R.id.action_dropzone_details, R.id.action_weather, R.id.action_weather_status,
                R.id.action_products, R.id.action_settings };
        Class<?>[] screens = { DropzoneDetailsActivity.class, WeatherActivity.class, WeatherStatusActivity.class,
                ProductsActivity.class, SettingsActivity.class };
        // items and screens are parallel arrays; each click must start exactly the matching
        // activity, and the null check afterwards shows no extra start was queued.
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
