/*
 * Feeds canned Places search and details XML through XmlParser into PlacesXmlHandler and
 * MoreXmlHandler, and a KML route into RoadProvider, then reads what they build. The handlers fill
 * their results only when the response status is OK. RoadProvider turns the KML into a Road
 * holding name, description, line colour and width, point placemarks and route coordinates.
 */
package pl.quaderex.kdm.google.places;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlacesParsingTest {

    /**
     * One complete search result, repeated within a response.
     */
    static final String RESULT = "<result><name>Inn</name><vicinity>Street 1</vicinity><geometry><location>"
            + "<lat>52.5</lat><lng>21.25</lng></location></geometry><reference>r1</reference></result>";

    @Test
    public void searchResponseGivesItsPlacesOnlyWithStatusOk() {
        PlacesXmlHandler handler = new PlacesXmlHandler();
        // Two good results come first, then one whose latitude is not a number, then another good
        // one.
        XmlParser.readXmlFromString("<PlaceSearchResponse><status>OK</status>" + RESULT + RESULT
                + "<result><name>Bad</name><geometry><location><lat>north</lat></location></geometry></result>"
                + RESULT + "</PlaceSearchResponse>", handler);
        // a bad number ends the parse; the places before it stay
        List<PlaceFromGoogle> places = handler.getPlacesList();
        assertEquals(2, places.size());
        assertEquals("Inn", places.get(0).getName());
        assertEquals("Street 1", places.get(0).getVicinity());
        assertEquals("r1", places.get(0).getReference());
        assertEquals(52.5, places.get(0).getLat(), 0);
        assertEquals(21.25, places.get(0).getLng(), 0);

        handler = new PlacesXmlHandler();
        XmlParser.readXmlFromString("<PlaceSearchResponse><status>ZERO_RESULTS</status></PlaceSearchResponse>", handler);
        // A non-OK status leaves the list null rather than empty, and a null input changes nothing
        // and does not throw.
        assertNull(handler.getPlacesList());
        XmlParser.readXmlFile(null, handler);
        assertNull(handler.getPlacesList());
    }

    @Test
    public void detailsResponseFillsThePlaceOnlyWithStatusOk() {
        MoreXmlHandler handler = new MoreXmlHandler();
        XmlParser.readXmlFromString("<PlaceDetailsResponse><status>OK</status><result><name>Inn</name>"
                + "<formatted_phone_number>+48 1</formatted_phone_number><website>http://inn/</website>"
                + "<geometry><location><lat>52.5</lat><lng>21.25</lng></location></geometry></result>"
                + "</PlaceDetailsResponse>", handler);
        MoreDataPlace place = handler.getPlaceData();
        assertEquals("+48 1", place.getTelephone());
        assertEquals("http://inn/", place.getWebsite());
        assertEquals(52.5, place.getLatitude(), 0);
        assertEquals(21.25, place.getLongitude(), 0);

        handler = new MoreXmlHandler();
        XmlParser.readXmlFromString("<PlaceDetailsResponse><status>NOT_FOUND</status><result>"
                + "<website>http://inn/</website></result></PlaceDetailsResponse>", handler);
        // With a non-OK status getPlaceData still returns an object, but the website stays null
        // and the longitude 0.
        assertNull(handler.getPlaceData().getWebsite());
        assertEquals(0, handler.getPlaceData().getLongitude(), 0);
    }

    @Test
    public void kmlRouteGivesItsNamePlacemarksLineAndStyle() throws Exception {
        // The start goes in saddr and the end in daddr, each as latitude,longitude, with KML
        // output asked for.
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=52.24,21.05&daddr=52.25,21.0&ie=UTF8&om=0&output=kml",
                RoadProvider.getUrl(52.24, 21.05, 52.25, 21.0));
        String kml = "<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document><name>Trip</name>"
                + "<Style><LineStyle><color>80ff0010</color><width>3.5</width></LineStyle></Style>"
                + "<Placemark><name>Start</name><description>Go</description><Style><IconStyle><Icon>"
                + "<href>http://i/s.png</href></Icon></IconStyle></Style><Point><coordinates>21.05,52.24,0</coordinates>"
                + "</Point></Placemark><Placemark><name>Route</name><description>1 km</description><GeometryCollection>"
                + "<LineString><coordinates>21.05,52.24,0\n21.05,52.25,0 21.0,52.25</coordinates></LineString>"
                + "</GeometryCollection></Placemark></Document></kml>";
        Road road = RoadProvider.getRoute(new ByteArrayInputStream(kml.getBytes("UTF-8")));
        assertEquals("Trip", road.mName);
        assertEquals("1 km", road.mDescription);
        // KML colours are alpha, blue, green, red: 80ff0010 gives alpha 0x80, blue 0xff, green
        // 0x00, red 0x10, hence this argb order.
        assertEquals(Color.argb(0x80, 0x10, 0x00, 0xff), road.mColor);
        // A width of 3.5 is cut to 3.
        assertEquals(3, road.mWidth);
        // Only the placemark with a Point becomes a point; the line placemark's description
        // becomes the road's description.
        assertEquals(1, road.mPoints.length);
        assertEquals("Start", road.mPoints[0].mName);
        assertEquals("Go", road.mPoints[0].mDescription);
        assertEquals("http://i/s.png", road.mPoints[0].mIconUrl);
        // KML coordinates are longitude first, so 21.05,52.24,0 gives latitude 52.24.
        assertEquals(52.24, road.mPoints[0].mLatitude, 0);
        assertEquals(21.05, road.mPoints[0].mLongitude, 0);
        // Tuples split on a newline or a space; the third lacks altitude and is still kept as
        // longitude, latitude.
        assertEquals(3, road.mRoute.length);
        assertArrayEquals(new double[] { 21.0, 52.25 }, road.mRoute[2], 0);
        // A null stream gives a null Road.
        assertNull(RoadProvider.getRoute(null));
    }
}
