// Stand-in for Play-services location's LocationRequest: keeps interval, fastest interval and priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102; // PRIORITY_BALANCED_POWER_ACCURACY

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Leaves the fastest interval as it is, whereas the real class derives it as interval/6 unless
     * it was set explicitly.
     */
    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public long getFastestInterval() { return fastestInterval; }
}
