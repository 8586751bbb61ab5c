/*
 * Reads two device facts for callers: the screen size in pixels and a cached coordinate pair. Both
 * methods return null instead of throwing when a system service, permission or usable value is
 * missing, so callers must check for null. The location lookup puts the best enabled provider
 * first and asks each provider for a single fresh update. It then returns the first usable cached
 * fix, and a main-thread timer removes the shared listener after 30 s.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

public class DeviceInfo {
    /**
     * Returns {width, height} from the default display, e.g. {1080, 2340}; it gives null if the
     * window service is absent or either side is not positive.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        } else {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            return point.x > 0 && point.y > 0 ? new int[]{point.x, point.y} : null;
        }
    }

    @SuppressLint({"MissingPermission"})
    @Nullable
    public static double[] getLocation(Context context) {
        // Either fine or coarse permission is enough, so null only when both are denied.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            LocationManager locationManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                locationManager = context.getSystemService(LocationManager.class);
            } else {
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            }

            if (locationManager == null) {
                return null;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !locationManager.isLocationEnabled()) {
                return null;
            } else {
                Criteria criteria = new Criteria();
                criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);

                // The criteria ask for nothing specific, so any provider can qualify; true limits
                // the choice to enabled providers, and null means none is enabled.
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider == null) {
                    return null;
                } else {
                    // Try the best provider first
                    List<String> availableProviders = locationManager.getProviders(true);
                    int index = availableProviders.indexOf(provider);
                    // Index 0 is already first and -1 means the provider is not listed, so only a
                    // later position is moved; e.g. [network, gps] with gps best becomes [gps,
                    // network].
                    if (index > 0) {
                        availableProviders.remove(index);
                        availableProviders.add(0, provider);
                    }

                    final LocationUpdateListener locationListener = new LocationUpdateListener();
                    // A request that gets no fix is removed after 30 s, so no provider keeps
                    // running for it.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locationManager.removeUpdates(locationListener);
                        }
                    }, 30 * 1000L);

                    for (String name : availableProviders) {
                        // The single update is not waited for, since it goes to the listener; the
                        // loop only reads each provider's cached last known fix and stops at the
                        // first usable one.
                        locationManager.requestSingleUpdate(name, locationListener, Looper.getMainLooper());
                        Location location = locationManager.getLastKnownLocation(name);
                        // A fix with exactly 0.0 for either coordinate counts as absent; the array
                        // holds longitude first, then latitude.
                        if (location != null && location.getLongitude() != 0.0D && location.getLatitude() != 0.0D) {
                            return new double[]{location.getLongitude(), location.getLatitude()};
                        }
                    }

                    return null;
                }
            }
        }
    }
}
