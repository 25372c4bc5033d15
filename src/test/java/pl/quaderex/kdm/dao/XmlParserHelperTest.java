/*
 * Checks the static text parsers and feed chooser of XmlParserHelper, then the rule by which
 * loadEvents and DataManager pick a saved agenda over a fresh load. The second test writes a
 * one-event agenda under the file name loadEvents reads and backdates it, so the result shows the
 * source: the saved topic, or the fifteen events of a fresh load. Host.setOnline switches between
 * the online and offline rule.
 */
package pl.quaderex.kdm.dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import pl.quaderex.Host;
import pl.quaderex.kdm.KdmApp;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XmlParserHelperTest {

    @Test
    public void parsersFallBackToTheirDefaultsAndTheLanguagePicksTheFeed() {
        assertEquals(12, XmlParserHelper.parseInt("12", -1));
        // Input is not trimmed: a leading space makes the text unparseable, so the default comes
        // back, as it does for null.
        assertEquals(-1, XmlParserHelper.parseInt(" 12", -1));
        assertEquals(-1, XmlParserHelper.parseInt(null, -1));
        assertEquals(2.5f, XmlParserHelper.parseFloat("2.5", 0f), 0f);
        assertEquals(7f, XmlParserHelper.parseFloat("x", 7f), 0f);
        // parseChar takes the first character, and text with no character gives the default.
        assertEquals('d', XmlParserHelper.parseChar("", 'd'));
        assertEquals('a', XmlParserHelper.parseChar("ab", 'd'));
        // Case is ignored for the true forms. "1" and "yes" read as false even with a true
        // default; of these inputs only null returns the default.
        assertTrue(XmlParserHelper.parseBoolean("T", false));
        assertTrue(XmlParserHelper.parseBoolean("TRUE", false));
        assertFalse(XmlParserHelper.parseBoolean("f", true));
        assertFalse(XmlParserHelper.parseBoolean("1", true));
        assertFalse(XmlParserHelper.parseBoolean("yes", true));
        assertTrue(XmlParserHelper.parseBoolean(null, true));
        Date fallback = new Date(0);
        // A day-first dotted date is not read, and assertSame shows the caller's own fallback
        // object is returned.
        assertSame(fallback, XmlParserHelper.parseDate("24.04.2012", fallback));
        assertEquals("2012-04-24", XmlParserHelper.formatDate(XmlParserHelper.parseDate("2012-04-24", null)));
        // Hours and minutes must be split by a colon; the dotted form gives the null default.
        Date time = XmlParserHelper.parseTime("09:30", null);
        assertEquals(9, time.getHours());
        assertEquals(30, time.getMinutes());
        assertNull(XmlParserHelper.parseTime("9.30", null));

        // "pl" and "PL_pl" pick the pl feed while "Pl" and null get the en feed, so the match is
        // not a plain case-insensitive comparison.
        assertEquals("http://events-pl.example/xml/agenda/", XmlParserHelper.getAgendaUrl("pl"));
        assertEquals("http://events-pl.example/xml/agenda/", XmlParserHelper.getAgendaUrl("PL_pl"));
        assertEquals("http://events-en.example/xml/agenda/", XmlParserHelper.getAgendaUrl("Pl"));
        assertEquals("http://events-en.example/xml/agenda/", XmlParserHelper.getAgendaUrl(null));
    }

    /** A saved agenda of one event, last written hoursAgo hours ago. */
    private static File savedAgenda(int hoursAgo) throws Exception {
        // The name comes from getAgendaFileName("en"), the file loadEvents("en") reads; in a fresh
        // process its folders may not exist yet.
        File file = new File(XmlParserHelper.getAgendaFileName("en"));
        file.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(file);
        os.write("<events><event><id>99</id><topic> Saved </topic></event></events>".getBytes("UTF-8"));
        os.close();
        // The multiplication ends in long, so 48 hours gives 172,800,000 ms without overflow; the
        // assert makes sure the backdating took effect.
        assertTrue(file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600 * 1000L));
        return file;
    }

    @Test
    public void savedFeedIsUsedForThreeHoursOnlineAndAtAnyAgeOffline() throws Exception {
        KdmApp.newProcess();
        savedAgenda(2);
        assertEquals("Saved", XmlParserHelper.loadEvents("en").get(0).getTopic());

        File stale = savedAgenda(4);
        // Four hours is past the limit while online, so a fresh feed of 15 events is loaded and
        // the following check shows the file was rewritten.
        assertEquals(15, XmlParserHelper.loadEvents("en").size());
        assertTrue(System.currentTimeMillis() - stale.lastModified() < 3600 * 1000L);

        savedAgenda(48);
        // Offline, even a two-day-old file is read.
        Host.setOnline(false);
        assertEquals("Saved", XmlParserHelper.loadEvents("en").get(0).getTopic());

        // the home screen asks for a load on the same rule
        Host.setOnline(true);
        DataManager.loadData();
        // A fresh load needs no reload; a four-hour-old file does online but not offline.
        assertFalse(DataManager.needReload());
        savedAgenda(4);
        assertTrue(DataManager.needReload());
        Host.setOnline(false);
        assertFalse(DataManager.needReload());
    }
}
