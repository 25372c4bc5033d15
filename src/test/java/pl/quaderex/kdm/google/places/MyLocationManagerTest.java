/*
 * Drives the MyLocationManager singleton through Robolectric's shadow location service: providers
 * are enabled, listeners added and removed, fixes simulated and the main looper idled so they are
 * delivered. It checks that GPS takes over from network once it has a fix, that a listener added
 * later gets the current position at once, and that stop ends updates. Distances are compared with
 * Location.distanceBetween floored to whole metres.
 */
package pl.quaderex.kdm.google.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.Host;
import pl.quaderex.kdm.KdmApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationManagerTest {

    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Whole metres, cut down. */
    static int metres(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        float[] results = new float[1];
        // distanceBetween writes the metres into results[0]; flooring then casting matches the int
        // that getDistance returns.
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
        return (int) Math.floor(results[0]);
    }

    /**
     * Each fix is stored as "lat,lon" text so the list's toString can be compared with the
     * expected order.
     */
    static class Recorder implements MyLocationManager.MyLocationListener {
        final List<String> fixes = new ArrayList<String>();

        public void onLocationChanged(double latitude, double longitude) {
            fixes.add(latitude + "," + longitude);
        }
    }

    @Test
    public void betterProvidersWinAndListenersHearOnlyTheirFixes() throws Exception {
        KdmApp.newProcess();
        ShadowLocationManager device = shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MyLocationManager manager = MyLocationManager.getInstance(Host.app());
        Recorder early = new Recorder();
        Recorder gone = new Recorder();
        manager.registerLocationListener(early);
        manager.registerLocationListener(gone);
        manager.unregisterLocationListener(gone);
        // A null listener must be accepted without throwing.
        manager.registerLocationListener(null);
        // before any fix, distances count from 0,0
        assertEquals(0, manager.getLatitude(), 0);
        // With no fix yet the position is 0,0, so this is the length of one degree of latitude
        // from the equator.
        assertEquals(metres(0, 0, 1, 0), manager.getDistance(1, 0));
        manager.start();
        // A second start must not double deliveries: the listener below gets each of the two fixes
        // once.
        manager.start();

        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.0, 21.0));
        // Simulated fixes reach the manager through the main looper, so it is idled before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.1, 21.1));
        shadowOf(Looper.getMainLooper()).idle();
        // once GPS has spoken, network fixes are kept but not passed on
        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 53.0, 22.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[52.0,21.0, 52.1,21.1]", early.fixes.toString());
        assertTrue(gone.fixes.isEmpty());
        // The current position stays the GPS fix, not the later network one.
        assertEquals(52.1, manager.getLatitude(), 0);
        assertEquals(21.1, manager.getLongitude(), 0);

        Recorder late = new Recorder();
        manager.registerLocationListener(late);
        // The new listener is told the current position as soon as it registers.
        assertEquals("[52.1,21.1]", late.fixes.toString());
        assertEquals(metres(52.1, 21.1, 52.11, 21.1), manager.getDistance(52.11, 21.1));

        manager.stop();
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 50.0, 20.0));
        shadowOf(Looper.getMainLooper()).idle();
        // After stop a simulated GPS fix no longer moves the position.
        assertEquals(52.1, manager.getLatitude(), 0);
    }
}
