/*
 * Builds a LocationsOnMap overlay from two places and checks one item per place, coordinates in
 * whole microdegrees, no tap handling, and an empty overlay after clear.
 */
package pl.quaderex.kdm.google.places;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LocationsOnMapTest {

    static PlaceFromGoogle place(String name, double lat, double lng) {
        PlaceFromGoogle place = new PlaceFromGoogle();
        place.setName(name);
        // The vicinity is derived from the name so each place carries distinct text.
        place.setVicinity(name + " street");
        place.setLat(lat);
        place.setLng(lng);
        return place;
    }

    @Test
    public void onePointPerPlaceInWholeMicrodegreesUntilCleared() {
        LocationsOnMap overlay = new LocationsOnMap(new ColorDrawable(), Arrays.asList(
                place("Inn", 52.2297, 21.0122), place("Hostel", -33.8688999, 151.2093)));
        assertEquals(2, overlay.size());
        assertEquals(52229700, overlay.createItem(0).getPoint().getLatitudeE6());
        assertEquals(21012200, overlay.createItem(0).getPoint().getLongitudeE6());
        // -33.8688999 × 1e6 is -33868899.9, and the expected -33868899 shows truncation toward
        // zero, not rounding.
        assertEquals(-33868899, overlay.createItem(1).getPoint().getLatitudeE6());
        assertFalse(overlay.onTap(0));
        overlay.clear();
        assertEquals(0, overlay.size());
    }
}
