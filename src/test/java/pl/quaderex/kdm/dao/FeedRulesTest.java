/*
 * Feed XML strings are parsed through the agenda and speaker handlers' static entry points. The
 * tests check which nestings end a parse, how text values are trimmed and mapped onto Event and
 * Speaker, and how those setters read location codes, paths and language names. An unknown root
 * element yields null rather than an empty list.
 */
package pl.quaderex.kdm.dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import pl.quaderex.kdm.google.places.PlacesXmlHandler;
import pl.quaderex.kdm.google.places.XmlParser;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    static List<Event> events(String xml) throws Exception {
        return AgendaXmlHandler.parseEvents(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static List<Speaker> speakers(String xml) throws Exception {
        return SpeakersXmlHandler.parseSpeaksers(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static void assertRefused(String xml, boolean agenda) {
        try {
            if (agenda) {
                events(xml);
            } else {
                speakers(xml);
            }
            // fail throws an AssertionError, which is no Exception, so it escapes the catch below
            // and a parse that succeeds fails the test.
            fail("parsed: " + xml);
        } catch (Exception e) {
            // the nesting rules end the parse
        }
    }

    @Test
    public void misplacedOrRepeatedElementsEndTheParse() throws Exception {
        // Each case puts a child outside its parent, nests an element in itself, or lacks the
        // outer root element.
        assertRefused("<events><id>1</id></events>", true);
        assertRefused("<events><event><event></event></event></events>", true);
        assertRefused("<events><event><topic><topic> a </topic></topic></event></events>", true);
        assertRefused("<events><events></events></events>", true);
        assertRefused("<event></event>", true);
        assertRefused("<speakers><name> a </name></speakers>", false);
        assertRefused("<speaker><id>1</id></speaker>", false);
        assertRefused("<speakers><speaker><speaker></speaker></speaker></speakers>", false);
        assertRefused("<speakers><speakers></speakers></speakers>", false);
        // elements the handlers leave alone may stand anywhere
        assertEquals(0, events("<events><url>x</url><day_name>y</day_name></events>").size());
        assertEquals(0, speakers("<speakers><date>x</date><time>y</time></speakers>").size());
        assertNull(events("<agenda/>"));
        assertNull(speakers("<people/>"));
    }

    @Test
    public void textFieldsAreTrimmedAndBlankOnesStayUnset() throws Exception {
        // Worked values: &amp;amp; decodes to &amp;, which setPath turns into &, and the trailing
        // @en tag and spaces go; 2A maps to LOCATION_B; a blank description stays null; a
        // non-numeric speaker_id leaves -1; date and time merge into one Date.
        Event event = events("<events><event><id>7</id><topic>Hall</topic><location>2A</location>"
                + "<path> A &amp;amp; B @en </path><description> </description><speaker_id>x</speaker_id>"
                + "<date>2012-04-25</date><time>14:05</time></event></events>").get(0);
        assertEquals(7, event.getId());
        assertEquals("Hall", event.getTopic());
        assertEquals(Event.LOCATION_B, event.getLocation());
        assertEquals("A & B", event.getPath());
        assertNull(event.getDescription());
        assertEquals(-1, event.getSpeaker1Id());
        assertEquals("2012-04-25 14:05", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(event.getDate()));

        // A newline-only bio stays null, Angielski yields language 1, special t counts as true,
        // while translation 1 leaves isTranslated false.
        Speaker speaker = speakers("<speakers><speaker><id>3</id><name> Jan </name><country>PL</country>"
                + "<language>Angielski</language><bio>\n</bio><special>t</special><translation>1</translation>"
                + "<thumbnail> http://h/t.png </thumbnail></speaker></speakers>").get(0);
        assertEquals(3, speaker.getId());
        assertEquals("Jan", speaker.getName());
        assertEquals("PL", speaker.getCountry());
        assertNull(speaker.getDescription());
        assertEquals(1, speaker.getLanguage());
        assertTrue(speaker.isSpecial());
        assertFalse(speaker.isTranslated());
        assertEquals("http://h/t.png", speaker.getThumbnail());
    }

    @Test
    public void theJvmsOwnParserFactoryReadsTheFeedsToo() throws Exception {
        // clearProperty returns the value it removes, which the finally block puts back; with it
        // cleared, SAXParserFactory falls back to the JVM's own parser for the agenda, speaker and
        // Places handlers.
        String device = System.clearProperty("javax.xml.parsers.SAXParserFactory");
        try {
            assertEquals("Keynote", events("<events><event><topic> Keynote </topic></event></events>").get(0).getTopic());
            assertEquals("Jan", speakers("<speakers><speaker><name> Jan </name></speaker></speakers>").get(0).getName());
            PlacesXmlHandler places = new PlacesXmlHandler();
            XmlParser.readXmlFromString("<PlaceSearchResponse><status>OK</status><result><name>Inn</name></result>"
                    + "</PlaceSearchResponse>", places);
            assertEquals("Inn", places.getPlacesList().get(0).getName());
        } finally {
            System.setProperty("javax.xml.parsers.SAXParserFactory", device);
        }
    }

    @Test
    public void eventLocationCodesAndPathCleaning() {
        Event event = new Event();
        // Codes are matched ignoring case (2A gives LOCATION_B); 4a, hall and null all give
        // LOCATION_UNKNOWN, and codes[i] names the failing code.
        String[] codes = { "1a", "2A", "3a", "4a", "hall", null };
        int[] locations = { Event.LOCATION_A, Event.LOCATION_B, Event.LOCATION_C, Event.LOCATION_UNKNOWN,
                Event.LOCATION_UNKNOWN, Event.LOCATION_UNKNOWN };
        for (int i = 0; i < codes.length; i++) {
            event.setLocation(codes[i]);
            assertEquals(codes[i], locations[i], event.getLocation());
        }
        // The int setter accepts LOCATION_C but turns LOCATION_PARTY into LOCATION_UNKNOWN.
        event.setLocation(Event.LOCATION_PARTY);
        assertEquals(Event.LOCATION_UNKNOWN, event.getLocation());
        event.setLocation(Event.LOCATION_C);
        assertEquals(Event.LOCATION_C, event.getLocation());

        event.setPath("Web &amp; Cloud @en");
        assertEquals("Web & Cloud", event.getPath());
        new Event().setPath("Web & Cloud");
        new Event().setPath("Agile");
        event.setPath(null);
        assertNull(event.getPath());
        // Paths are collected across all Event objects: Web & Cloud, set twice, appears once,
        // Agile comes ahead of it, and clearing the returned list leaves the collected paths
        // intact.
        List<String> paths = Event.getPaths();
        assertTrue(paths.indexOf("Agile") < paths.indexOf("Web & Cloud"));
        assertEquals(paths.indexOf("Web & Cloud"), paths.lastIndexOf("Web & Cloud"));
        paths.clear();
        assertFalse(Event.getPaths().isEmpty());
    }

    @Test
    public void speakerLanguageNames() {
        Speaker speaker = new Speaker();
        for (String english : Arrays.asList("Angielski", "ENGLISH")) {
            speaker.setLanguage(english);
            assertEquals(english, Language.LANGUAGE_EN, speaker.getLanguage());
        }
        // Each name is set right after English, so it must move the language to LANGUAGE_PL itself
        // rather than keep the earlier value.
        for (String other : Arrays.asList("polski", "Polish", "Deutsch", null)) {
            speaker.setLanguage("English");
            speaker.setLanguage(other);
            assertEquals(other, Language.LANGUAGE_PL, speaker.getLanguage());
        }
        // The int setter maps 1 to LANGUAGE_EN and 5 to LANGUAGE_PL.
        speaker.setLanguage(1);
        assertEquals(Language.LANGUAGE_EN, speaker.getLanguage());
        speaker.setLanguage(5);
        assertEquals(Language.LANGUAGE_PL, speaker.getLanguage());
    }
}
