/*
 * Checks DeviceInfo against Robolectric's display and location shadows: the screen size in
 * physical pixels, and a location only when permission is granted.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizeIsDisplayPixels() {
        // 360x640 dp at xhdpi, a factor of 2, gives 720x1280 px.
        assertArrayEquals(new int[]{720, 1280}, DeviceInfo.getScreenSize(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void locationIsLastKnownFixOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.9);
        fix.setLatitude(47.9);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        // A fix exists, but no location permission is granted yet, so null is expected.
        assertNull(DeviceInfo.getLocation(app));

        // The coarse permission alone is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The array is longitude, then latitude; a delta of 0 demands the exact values.
        assertArrayEquals(new double[]{106.9, 47.9}, DeviceInfo.getLocation(app), 0);
    }
}
