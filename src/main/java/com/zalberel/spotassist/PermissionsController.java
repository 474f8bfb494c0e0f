/*
 * Gates the app's location features on the fine-location permission and, when it is missing, asks
 * the user for it at most once per 60 seconds. One lazily created instance holds the time of the
 * last request, so every caller that goes through getInstance shares the same throttle.
 * setLocationEnabled and requestLocationUpdates check the permission first and touch the map, the
 * GNSS callback or fused updates only when it is granted; otherwise they only call
 * requestPermissions, so the caller has to call them again once access is given. Below Android 6.0
 * every check passes and no request is ever made.
 */
package com.zalberel.spotassist;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsController {

	private static final String TAG = "PermissionsController";
	
	private static PermissionsController instance;
	/**
	 * Created on the first call and reused afterwards, which keeps lastPermissionRequestTime alive
	 * from one screen to the next.
	 */
	public static PermissionsController getInstance() {
		if (instance == null) {
			instance = new PermissionsController();
		}
		return instance;
	}
	
    /**
     * The same code goes out with every request, and onRequestPermissionsResult recognises results
     * by this code alone.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Shared by every call that starts fused-location updates: a normal interval of 5000 ms, with
     * faster delivery accepted down to the fastest interval, at high-accuracy priority.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Permissions that showing the user's location depends on; hasPermissions and
     * requestPermissions iterate its keys.
     */
    private static Map<String, String> locationPermissionsMap = new HashMap<String, String>();
    static {
    	locationPermissionsMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "GPS Location");
    }
    /**
     * Starts at zero, so the first permission request goes out at once. The 60 s limit then counts
     * from each request made.
     */
    private long lastPermissionRequestTime = 0;

    public boolean hasLocationPermissions(Activity activity) {
    	return hasPermissions(activity, locationPermissionsMap);
    }
    
    /**
     * With permission, enable shows or hides the map's own-location layer and registers or
     * unregisters the GNSS status callback to match; a null callback only skips that step. Without
     * permission neither the map nor the callback is changed.
     */
    public void setLocationEnabled(Activity activity, GoogleMap googleMap, LocationManager locationManager, GnssStatus.Callback gnssCallback, boolean enable) {
    	if (hasPermissions(activity, locationPermissionsMap)) {
            googleMap.setMyLocationEnabled(enable);
            if (enable) {
            	if (gnssCallback != null) {
	            	 locationManager.registerGnssStatusCallback(gnssCallback);
            	}
            } else if (gnssCallback != null) {
            	locationManager.unregisterGnssStatusCallback(gnssCallback);
            }
    	} else {
    		requestPermissions(activity, locationPermissionsMap);
    	}
    }

    /**
     * Builds a fresh one-entry map holding the same permission as locationPermissionsMap; true
     * starts fused updates with REQUEST delivered to locationListener, false removes that
     * listener.
     */
    public void requestLocationUpdates(Activity activity, GoogleApiClient googleApiClient, LocationListener locationListener, boolean request) {
    	Map<String, String> permissionsMap = new HashMap<String, String>();
    	permissionsMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "GPS Location");
    	if (hasPermissions(activity, permissionsMap)) {
    		if (request) {
    			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, REQUEST, locationListener);
    		} else {
    			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
    		}
    	} else {
    		requestPermissions(activity, permissionsMap);
    	}
    }
    
    /**
     * Check if the permissions parameter's permissions are granted or not.
     */
    private boolean hasPermissions(Activity activity, Map<String, String> permissionsMap) {
        // Starts true, so an empty map, or any device below API 23 where the loop is skipped,
        // counts as granted; one key that is not granted turns the result false.
        boolean hasPermissions = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android >= 6.0 requests the permissions if they are not granted during runtime.
            // The user may still decide to reject...
            for (String permission : permissionsMap.keySet()) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                }
            }
        }

        return hasPermissions;
    }
    
    /**
     * To avoid "Permission denied" flooding, limit the time interval between two permissions requests
     * @return if a permission can be requested now
     */
    private boolean isPermissionCanBeRequested() {
        long permissionRequestTimeRange = 60000; // 60 seconds

        // The difference must be strictly greater than 60000 ms. Example: after a request at
        // 1,000,000 ms, a call at 1,050,000 gives 50,000 and is refused, one at 1,060,000 gives
        // exactly 60,000 and is still refused, and one at 1,060,001 is allowed. With the initial 0
        // the difference is the whole clock value, so the first request passes.
        return Calendar.getInstance().getTimeInMillis() - lastPermissionRequestTime > permissionRequestTimeRange;
    }
    
    private void requestPermissions(Activity activity, Map<String, String> permissionsMap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // While throttled the call returns silently, so no prompt appears until the 60 s
            // window has passed.
            if (isPermissionCanBeRequested()) {
                List<String> listPermissionsNeeded = new ArrayList<String>();
                List<String> listPermissionsNeededExplicitely = new ArrayList<String>();
                // Granted permissions are skipped. The rest are split by whether the platform says
                // a rationale should be shown, and each non-empty group gets its own request with
                // the same code, each one restarting the 60 s window.
                for (String permission : permissionsMap.keySet()) {
                	if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            listPermissionsNeeded.add(permission);
                        } else {
                            listPermissionsNeededExplicitely.add(permission);
                        }
                    }
                }
                if (listPermissionsNeeded.size() > 0) {
                    // Set the last permissions request time, in order to avoid a permission request storm
                    lastPermissionRequestTime = Calendar.getInstance().getTimeInMillis();
                    ActivityCompat.requestPermissions(activity,
                                                      listPermissionsNeeded.toArray(new String[0]),
                                                      REQUEST_CODE_ASK_PERMISSIONS);
                }
                if (listPermissionsNeededExplicitely.size() > 0) {
                    // Set the last permissions request time, in order to avoid a permission request storm
                    lastPermissionRequestTime = Calendar.getInstance().getTimeInMillis();
                    ActivityCompat.requestPermissions(activity,
                                                      listPermissionsNeededExplicitely.toArray(new String[0]),
                                                      REQUEST_CODE_ASK_PERMISSIONS);
                }
            }
        }
    }
    
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    	// Only the request code is compared. The permissions and results arrays are not inspected,
    	// so whether access was granted shows up on the next hasPermissions check.
    	return requestCode == REQUEST_CODE_ASK_PERMISSIONS;
    }
    
}
