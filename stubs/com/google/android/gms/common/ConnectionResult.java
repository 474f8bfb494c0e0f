// Stand-in for Play-services' ConnectionResult (the stand-in GoogleApiClient never fails to connect).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    public int getErrorCode() {
        return SUCCESS;
    }
}
