/*
 * Robolectric tests of the lodging map, built on a fake Geocoder shadow and a faked GPS fix at
 * 52.24, 21.05. map() opens the home screen first, then fakes the device's place, then builds the
 * map from the intent that the map button started, and finally waits for the markers; the fake
 * place must be set before the click. overlay(), tapMarker() and details() wait for overlays, tap
 * just above a marker and open a place's details screen. The tests cover centring on the fix, the
 * balloons, following a new network fix, dropping listeners on destroy, the saved places used
 * offline, a single search when nothing is nearby, the details buttons, and drawing a route.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.quaderex.Host;
import pl.quaderex.kdm.KdmApp;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.widget.NoConnectionDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.quaderex.kdm.ui.AgendaActivityTest.text;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowMapActivityTest.DeviceGeocoder.class)
public class ShowMapActivityTest {

    /** The device's geocoder: every Geocoder of the app finds the address the device knows. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so one value serves every Geocoder in the test. deviceAtTheConference() sets it;
         * while it is null the geocoder finds nothing.
         */
        static Address sKnown;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns at most one address.
            return sKnown == null ? Collections.<Address>emptyList() : Collections.singletonList(sKnown);
        }
    }

    /**
     * GeoPoint takes microdegrees: 52240000 is 52.24° and 21050000 is 21.05°, the same place as
     * the GPS fix set below. VISTULA and PRAGA are nearby points where the tests expect lodging
     * markers.
     */
    static final GeoPoint HERE = new GeoPoint(52240000, 21050000);
    static final GeoPoint VISTULA = new GeoPoint(52243100, 21046800);
    static final GeoPoint PRAGA = new GeoPoint(52237200, 21055600);

    /** The device knows where it is, and the geocoder what is there. */
    static void deviceAtTheConference() {
        // GPS is enabled and given a last known fix stamped with the current time.
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.24);
        fix.setLongitude(21.05);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The geocoder's answer uses the default locale, and its locality "Warszawa" is what the
        // tests expect as the map's title.
        DeviceGeocoder.sKnown = new Address(Locale.getDefault());
        DeviceGeocoder.sKnown.setLocality("Warszawa");
        DeviceGeocoder.sKnown.setAddressLine(0, "Grochowska 1, Warszawa");
    }

    static ActivityController<ShowMapActivity> map() throws Exception {
        MainActivity home = KdmApp.home();
        deviceAtTheConference();
        // The click must start an activity. Building the map from that intent passes on whatever
        // the home screen put into it.
        assertTrue(home.findViewById(R.id.main_btn_map).performClick());
        ActivityController<ShowMapActivity> map = Robolectric.buildActivity(ShowMapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Returns only after the lodging markers exist and the map has been laid out and drawn
        // once.
        markers(map.get());
        return map;
    }

    /** Waits for the newest overlay of that type on the map. */
    static <T extends Overlay> T overlay(final ShowMapActivity map, final Class<T> type) {
        // The anonymous Condition can only reach final locals, so matches are collected into this
        // list. Earlier polls add nothing, because they return false only when they find no match.
        // On the first poll that holds, the list therefore contains just that poll's matches, and
        // the last match in getOverlays() order is returned.
        final List<T> found = new ArrayList<T>();
        Host.waitFor(type.getSimpleName(), new Host.Condition() {
            @Override
            public boolean holds() {
                for (Overlay overlay : mapView(map).getOverlays()) {
                    if (type.isInstance(overlay)) {
                        found.add(type.cast(overlay));
                    }
                }
                return !found.isEmpty();
            }
        });
        return found.get(found.size() - 1);
    }

    /** Waits for the lodging markers, and draws the map once as the screen would. */
    static ShowMapActivity.LocationsOnMap markers(ShowMapActivity map) {
        ShowMapActivity.LocationsOnMap markers = overlay(map, ShowMapActivity.LocationsOnMap.class);
        // Laying the map out gives the MapView a size, so its projection maps points to real
        // pixels. Drawing onto a 480x800 bitmap then runs every overlay's draw as the screen
        // would.
        Host.layOut(map);
        mapView(map).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        return markers;
    }

    /** The Places searches that the maps have sent. */
    static int searches() {
        // Counts the log messages that start with the Places search download prefix; each such
        // line counts as one search the maps sent.
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent += item.msg != null && item.msg.startsWith("onDownloadStart: https://maps.googleapis.com/maps/api/place/search/") ? 1 : 0;
        }
        return sent;
    }

    static MapView mapView(Activity map) {
        return (MapView) map.findViewById(R.id.mapview);
    }

    static void tap(MapView mapView, int x, int y) {
        // A down and an up at the same point and time make a tap. The last argument is the meta
        // state, here no modifier keys.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps just above a point, where its marker stands. */
    static View tapMarker(Activity map, GeoPoint point) {
        // With a null argument, toPixels returns a new Point. The tap goes 10 pixels higher: a
        // point at pixel (240, 400) is tapped at (240, 390), on the marker image standing above
        // its anchor.
        Point p = mapView(map).getProjection().toPixels(point, null);
        tap(mapView(map), p.x, p.y - 10);
        // The balloon view is returned whether or not it is shown, so callers check its parent's
        // visibility.
        return map.findViewById(R.id.ballon_layout);
    }

    static MoreActivity details(Activity map, GeoPoint place) throws Exception {
        // Clicking the balloon starts the details screen. Waiting until its progress bar is GONE
        // means its details have been filled in.
        assertTrue(tapMarker(map, place).performClick());
        final MoreActivity more = (MoreActivity) Host.startNext(map);
        Host.waitFor("the place's details", new Host.Condition() {
            @Override
            public boolean holds() {
                return more.findViewById(R.id.progress_bar).getVisibility() == View.GONE;
            }
        });
        return more;
    }

    @Test
    public void mapCentresOnTheDeviceAndShowsLodgingNearbyWithBalloons() throws Exception {
        ActivityController<ShowMapActivity> controller = map();
        ShowMapActivity map = controller.get();
        MapView mapView = mapView(map);
        // The title comes from the geocoder's locality.
        assertEquals("Warszawa", text(map.getWindow().getDecorView(), R.id.top_bar_title));
        // HERE must fall on the map view's centre pixel, so the map is centred on the device's
        // fix.
        Point centre = mapView.getProjection().toPixels(HERE, null);
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), centre);
        // Four lodging markers are expected, and lodging_places.xml must be written so they can be
        // shown offline.
        assertEquals(4, markers(map).size());
        assertTrue(KdmApp.appFile("lodging_places.xml").isFile());

        // Every marker shares one balloon view. VISTULA's marker fills it with the hotel's name
        // and address, the HERE marker refills it with "Current location", and a tap on empty map
        // 200 and 300 pixels from the centre hides it.
        View balloon = tapMarker(map, VISTULA);
        assertEquals(View.VISIBLE, ((View) balloon.getParent()).getVisibility());
        assertEquals("Hotel Vistula", text(balloon, R.id.map_balloon_name));
        assertEquals("Wybrzeze Szczecinskie 1, Warszawa", text(balloon, R.id.map_balloon_address));
        tapMarker(map, HERE);
        assertEquals("Current location", text(balloon, R.id.map_balloon_name));
        tap(mapView, centre.x + 200, centre.y + 300);
        assertEquals(View.GONE, ((View) balloon.getParent()).getVisibility());

        // the network reports a new position: the map and the "my place" marker go there
        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // 52.25 and 21.0 become 52250000 and 21000000 in microdegrees. The my-place overlay's
        // first item must move there, and that point must now map to the old centre pixel, so the
        // map follows the fix.
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(52.25);
        moved.setLongitude(21.0);
        shadowOf(lm).simulateLocation(moved);
        GeoPoint there = overlay(map, ShowMapActivity.MyPlaceLocation.class).createItem(0).getPoint();
        assertEquals(52250000, there.getLatitudeE6());
        assertEquals(21000000, there.getLongitudeE6());
        assertEquals(centre, mapView.getProjection().toPixels(there, null));
        // a closed map hears no more updates
        controller.pause().stop().destroy();
        // After pause, stop and destroy, no location listener may stay registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // offline the places saved before are shown
        Host.setOnline(false);
        // Built without an intent while offline, the map must still show the four saved places,
        // and PRAGA's balloon must name "Praga Inn".
        ShowMapActivity offline = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
        assertEquals(4, markers(offline).size());
        assertEquals("Praga Inn", text(tapMarker(offline, PRAGA), R.id.map_balloon_name));
        // and the balloon cannot open the place's details
        assertTrue(offline.findViewById(R.id.ballon_layout).performClick());
        // No activity may start from the balloon; a showing NoConnectionDialog takes its place.
        assertNull(shadowOf(offline).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoConnectionDialog && dialog.isShowing());
    }

    @Test
    public void withNoLodgingNearbyOneSearchEndsTheRoundAndTheSavedAnswerOpensOffline() throws Exception {
        MainActivity home = KdmApp.home();
        deviceAtTheConference();
        // The last known fix is moved to 52.30, 20.90 after deviceAtTheConference(), while the
        // geocoder still answers "Warszawa".
        Location away = new Location(LocationManager.GPS_PROVIDER);
        away.setLatitude(52.30);
        away.setLongitude(20.90);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, away);
        assertTrue(home.findViewById(R.id.main_btn_map).performClick());
        ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(0, markers(map).size());
        // No markers are drawn, and exactly one Places search was sent.
        assertEquals(1, searches());
        assertEquals("Warszawa", text(map.getWindow().getDecorView(), R.id.top_bar_title));
        assertNotNull(overlay(map, ShowMapActivity.MyPlaceLocation.class));

        Host.setOnline(false);
        // The offline map shows no markers and sends no new search, since the count stays at 1.
        // The empty answer was therefore saved and reused.
        ShowMapActivity offline = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
        assertEquals(0, markers(offline).size());
        assertEquals(1, searches());
    }

    @Test
    public void placeDetailsOfferCallWwwAndRouteWhenThePlaceHasThem() throws Exception {
        ShowMapActivity map = map().get();
        MoreActivity more = details(map, VISTULA);
        View screen = more.getWindow().getDecorView();
        assertEquals("Hotel Vistula", text(screen, R.id.top_bar_title));
        assertEquals("Hotel Vistula", text(screen, R.id.more_name));
        assertEquals("Wybrzeze Szczecinskie 1, Warszawa", text(screen, R.id.more_address));
        // VISTULA has every detail: the route button is enabled, www starts ACTION_VIEW on its
        // site, and call starts ACTION_CALL on its tel: URI.
        assertTrue(more.findViewById(R.id.btn_show_route).isEnabled());
        assertTrue(more.findViewById(R.id.btn_www).performClick());
        Intent www = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, www.getAction());
        assertEquals(Uri.parse("http://hotel-vistula.example/"), www.getData());
        assertTrue(more.findViewById(R.id.btn_call).performClick());
        Intent call = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+48 22 100 10 01"), call.getData());

        // Praga Inn has no website
        more = details(map, PRAGA);
        // The call button stays enabled while www is disabled.
        assertTrue(more.findViewById(R.id.btn_call).isEnabled());
        assertFalse(more.findViewById(R.id.btn_www).isEnabled());
    }

    @Test
    public void routeFromPlaceDetailsIsDrawnFromHereToThePlace() throws Exception {
        ActivityController<ShowMapActivity> controller = map();
        ShowMapActivity map = controller.get();
        MoreActivity more = details(map, VISTULA);
        // Choosing the route must finish the details screen.
        assertTrue(more.findViewById(R.id.btn_show_route).performClick());
        assertTrue(more.isFinishing());

        // Pausing and resuming the map stands in for returning to it; the route overlay is then
        // awaited.
        controller.pause().resume();
        ShowMapActivity.MapOverlay route = overlay(map, ShowMapActivity.MapOverlay.class);
        // A route of more than three points must start at HERE's latitude and end within 1
        // microdegree of VISTULA's longitude. The four markers must still be shown next to it.
        int points = route.mPoints.size();
        assertTrue(points > 3);
        assertEquals(HERE.getLatitudeE6(), route.mPoints.get(0).getLatitudeE6());
        assertEquals(VISTULA.getLongitudeE6(), route.mPoints.get(points - 1).getLongitudeE6(), 1);
        assertEquals(4, markers(map).size());

        // A one-element array lets the anonymous Canvas count drawLine calls without drawing
        // anything. points - 1 lines means each pair of consecutive points is joined once, so 5
        // points give 4 segments, and no other overlay may draw lines.
        final int[] lines = new int[1];
        mapView(map).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
                lines[0]++;
            }
        });
        assertEquals(points - 1, lines[0]);
    }
}
