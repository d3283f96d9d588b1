/**
 * Stand-in for the map SDK's place search (its real library only works against its maker's servers
 * with a key, which cannot be had here), written from this app's callers: a place's coordinates.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
