/*
 * Runs the map screen with wind overlays drawn over it. Once the map is ready, it is wrapped in a
 * MapDelegate for UIFlowDelegate, the camera returns to the saved target and zoom, and each camera
 * stop saves the position and redraws the three overlays for the visible area. A long press
 * creates a manual dropzone and selects it. On the first run only, a Google API client fetches one
 * location fix to centre the map. The activity forwards target changes to the drawing tools and
 * hands selected weather stations to the overlays; onDestroy ends both registrations.
 */
package com.zalberel.spotassist;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zalberel.spotassist.crossdata.MapDelegate;
import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.Station;
import com.zalberel.spotassist.layers.DriftImageView;
import com.zalberel.spotassist.layers.WindsaloftImageView;
import com.zalberel.spotassist.layers.WindsaloftImageViewSimple;
import com.zalberel.spotassist.library.TargetAware;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.WeatherDataAware;
import com.zalberel.spotassist.library.WeatherDataProvider;
import com.zalberel.spotassist.library.json.IDropzone;
import com.zalberel.spotassist.library.tools.LocalityTools;

/**
 * The launcher: the map with the wind overlays over it. It hands the map to UIFlowDelegate, has its
 * drawing tools draw each selected dropzone on it, and opens the other screens from its menu.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, TargetAware, WeatherDataAware,
        LocationListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Null until onMapReady, which is why the permission callback checks it.
     */
    private GoogleMap map;
    /**
     * Built only on the first run and null on later runs.
     */
    private GoogleApiClient googleApiClient;
    private WindsaloftImageView windsaloftLayer;
    private WindsaloftImageViewSimple windsaloftSimpleLayer;
    private DriftImageView driftLayer;

    /** A dropzone placed by a long press; it lives only in the drawing tools until it is saved. */
    static class ManualDropzone extends Dropzone {
        /**
         * The id is the current time in whole seconds cast to int; for example, a clock of
         * 1,234,567 ms gives id 1234.
         */
        ManualDropzone(LatLng position) {
            super((int) (System.currentTimeMillis() / 1000), LocalityTools.getLocalString("manual_dropzone"),
                    position.latitude, position.longitude, null, null, null, null, null, null, 0.0, -1, null, 1000, 600, 300);
        }

        /**
         * Always true for a dropzone made by a long press.
         */
        @Override
        public boolean isManual() {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The overlay views are found here, before the map callback that uses them can run.
        windsaloftLayer = (WindsaloftImageView) findViewById(R.id.windsaloft_layer);
        windsaloftSimpleLayer = (WindsaloftImageViewSimple) findViewById(R.id.windsaloft_simple_layer);
        driftLayer = (DriftImageView) findViewById(R.id.drift_layer);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        final SpotassistApp app = SpotassistApp.getInstance();
        UIFlowDelegate.getInstance().setMapDelegate(
                new MapDelegate(map, getSupportFragmentManager().findFragmentById(R.id.map).getView()));

        // Read once here; it decides below whether a location fix is sought.
        boolean firstRun = app.isAppFirstRun();
        LatLng target = app.getLastTarget();
        // Without a saved target the map keeps its default camera.
        if (target != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, app.getLastZoom()));
        }
        // Runs each time a pan or zoom ends: it stores the target and zoom for the next start and
        // gives every overlay the visible bounds, camera and projection to redraw against.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition camera = map.getCameraPosition();
                app.setLastTargetAndZoom(camera.target, camera.zoom);
                windsaloftLayer.setBounds(map.getProjection().getVisibleRegion().latLngBounds, camera, map.getProjection());
                windsaloftSimpleLayer.setBounds(map.getProjection().getVisibleRegion().latLngBounds, camera, map.getProjection());
                driftLayer.setBounds(map.getProjection().getVisibleRegion().latLngBounds, camera, map.getProjection());
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                // Each long press replaces the drawing tools' manual dropzone with a new one at
                // the pressed point and selects it as the target.
                IDropzone dropzone = new ManualDropzone(point);
                UIFlowDelegate.getInstance().getDrawingTools().setManualDropzone(dropzone);
                UIFlowDelegate.getInstance().setSelectedDropzone(dropzone, true);
            }
        });

        // Enables the map's location display through PermissionsController; the same call is
        // repeated after a permission grant in onRequestPermissionsResult.
        PermissionsController.getInstance().setLocationEnabled(this, map,
                (LocationManager) getSystemService(LOCATION_SERVICE), null, true);
        // A location fix is sought only on the first run; later runs start from the saved camera.
        if (firstRun) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).build();
            googleApiClient.connect();
        }

        // Both registrations are ended in onDestroy.
        UIFlowDelegate.getInstance().registerTargetAware(this, true);
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().registerWeatherDataAware(this, true);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Starts updates with this activity as the listener once the client is connected; the true
        // flag turns them on.
        PermissionsController.getInstance().requestLocationUpdates(this, googleApiClient, this, true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /** Only the first fix is used: the camera moves there and the updates stop. */
    @Override
    public void onLocationChanged(Location location) {
        // Moves the camera without changing its zoom; the false flag stops the updates started in
        // onConnected.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        PermissionsController.getInstance().requestLocationUpdates(this, googleApiClient, this, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location is turned on again only when PermissionsController accepts the result, the map
        // exists and the permission is now held.
        if (PermissionsController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults) && map != null
                && PermissionsController.getInstance().hasLocationPermissions(this)) {
            PermissionsController.getInstance().setLocationEnabled(this, map,
                    (LocationManager) getSystemService(LOCATION_SERVICE), null, true);
            // The client exists only on the first run; if it has already connected, updates start
            // here as onConnected would start them.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                onConnected(null);
            }
        }
    }

    @Override
    public void targetChanged(IDropzone newDropzone) {
        // Drawing for the new target is left to the drawing tools.
        UIFlowDelegate.getInstance().getDrawingTools().targetChanged(newDropzone);
    }

    @Override
    public void stationsReceived(WeatherDataProvider weatherDataProvider) {
    }

    @Override
    public void weatherStationReceived(WeatherDataProvider weatherDataProvider) {
        // The same winds-aloft station goes to all three overlays, while the METAR station goes
        // only to the winds-aloft layer and only when one is selected.
        Station windsaloftStation = (Station) weatherDataProvider.getSelectedWindsaloftStation();
        windsaloftLayer.setWindsaloftStation(windsaloftStation);
        windsaloftSimpleLayer.setWindsaloftStation(windsaloftStation);
        driftLayer.setWindsaloftStation(windsaloftStation);
        if (weatherDataProvider.getSelectedMetarStation() != null) {
            windsaloftLayer.setMetarStation((Station) weatherDataProvider.getSelectedMetarStation());
        }
    }

    @Override
    public void weatherStationFailed(WeatherDataProvider weatherDataProvider) {
    }

    @Override
    public void weatherDisplayWarningReceived(WeatherDataProvider weatherDataProvider) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item maps to one screen class; unknown ids go to the superclass, and known
        // ones start their screen with a plain intent.
        Class<?> screen;
        switch (item.getItemId()) {
        case R.id.action_dropzone_details:
            screen = DropzoneDetailsActivity.class;
            break;
        case R.id.action_weather:
            screen = WeatherActivity.class;
            break;
        case R.id.action_weather_status:
            screen = WeatherStatusActivity.class;
            break;
        case R.id.action_products:
            screen = ProductsActivity.class;
            break;
        case R.id.action_settings:
            screen = SettingsActivity.class;
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    protected void onDestroy() {
        UIFlowDelegate.getInstance().unregisterTargetAware(this);
        // The provider is checked for null before unregistering.
        if (UIFlowDelegate.getInstance().getDefaultWeatherDataProvider() != null) {
            UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().unregisterWeatherDataAware(this);
        }
        super.onDestroy();
    }
}
