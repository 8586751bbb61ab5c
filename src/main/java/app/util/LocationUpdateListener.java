package app.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Only asks for a fresh fix: DeviceInfo.getLocation reads the last known one, which the update
 * refreshes for the next call. Before API 30 the other three methods have no default.
 */
public class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
