// Stand-in for Play-services location's FusedLocationProviderApi (results not wrapped in PendingResult here).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
