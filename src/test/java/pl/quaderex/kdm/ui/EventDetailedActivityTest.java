/*
 * Tests the event details screen reached by tapping room A's third row: its texts, HTML
 * description, speaker panels and photos, stepping with the bottom bar arrows, the speaker screen,
 * and the calendar checkbox. The calendar test installs a stub calendar provider and plays the
 * calendar app itself: it stores the entry from the edit intent's extras, returns RESULT_OK, and
 * checks that the checkbox follows whether an entry exists. Row layout, text reading and colour
 * sampling come from AgendaActivityTest.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pl.quaderex.Host;
import pl.quaderex.kdm.KdmApp;
import pl.quaderex.kdm.R;
import stubs.device.CalendarProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.quaderex.kdm.ui.AgendaActivityTest.ANNA;
import static pl.quaderex.kdm.ui.AgendaActivityTest.colour;
import static pl.quaderex.kdm.ui.AgendaActivityTest.text;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailedActivityTest {

    /**
     * The stub provider answers on this events URI; it is used to insert the entry and to count
     * what is left after removal.
     */
    static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /** The details of the third row of room A (event 8), opened from the agenda. */
    static EventDetailedActivity details() throws Exception {
        AgendaActivity agenda = (AgendaActivity) KdmApp.open(KdmApp.home(), R.id.main_btn_agenda);
        ListView list = AgendaActivityTest.rows(agenda);
        // A click on a laid-out row starts the details activity, which Host.startNext hands back.
        assertTrue(list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2)));
        return (EventDetailedActivity) Host.startNext(agenda);
    }

    /** Waits until the activity's speaker photos are in. */
    static void photos(final Activity activity, final int... progressIds) {
        Host.waitFor("the photos", new Host.Condition() {
            @Override
            public boolean holds() {
                // Varargs let one helper wait on one or two speaker photos; it holds once none of
                // the progress views is visible.
                for (int id : progressIds) {
                    if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void detailsShowTheEventItsSpeakersAndStepThroughTheList() throws Exception {
        EventDetailedActivity details = details();
        View screen = details.getWindow().getDecorView();
        // Both photos must be in before their colours are read.
        photos(details, R.id.event_detailed_speaker1_progress, R.id.event_detailed_speaker2_progress);
        assertEquals("Event", text(screen, R.id.top_bar_title));
        assertEquals("Offline first apps", text(screen, R.id.event_detailed_event_title));
        assertEquals("09:30", text(screen, R.id.event_detailed_event_time));
        ShadowWebView.LoadDataWithBaseURL description =
                shadowOf((WebView) details.findViewById(R.id.event_detailed_event_description)).getLastLoadDataWithBaseURL();
        // With the assets folder as base URL, the description's relative webview.css link resolves
        // to the same stylesheet about.html uses.
        assertEquals("file:///android_asset/", description.baseUrl);
        assertTrue(description.data.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" />"));
        assertTrue(description.data.contains("<p>Offline first apps: a talk of the KDM 2012 conference.</p>"));
        assertEquals("Anna Nowak", text(screen, R.id.event_detailed_speaker1_name));
        assertEquals("Quaderex", text(screen, R.id.event_detailed_speaker1_info));
        assertEquals("John Smith", text(screen, R.id.event_detailed_speaker2_name));
        assertEquals("Example Corp", text(screen, R.id.event_detailed_speaker2_info));
        assertEquals(ANNA, colour((ImageView) details.findViewById(R.id.event_detailed_speaker1_image)));
        assertEquals(0xFF4090D0, colour((ImageView) details.findViewById(R.id.event_detailed_speaker2_image)));
        // Speaker avatars are kept under the cache folder, while agenda thumbnails go under the
        // data folder.
        assertTrue(KdmApp.appFile("cache/events-en.example/img/avatar_2.png").isFile());

        assertTrue(details.findViewById(R.id.bottom_bar_btn_navi_right).performClick());
        assertEquals("Testing on devices", text(screen, R.id.event_detailed_event_title));
        // The next event has one speaker, so the second panel is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.event_detailed_speaker2_layout).getVisibility());
        assertTrue(details.findViewById(R.id.bottom_bar_btn_navi_right).performClick());
        assertTrue(details.findViewById(R.id.bottom_bar_btn_navi_right).performClick());
        assertEquals("Closing panel", text(screen, R.id.event_detailed_event_title));
        assertEquals("Day 3", text(screen, R.id.bottom_bar_day_number));
        assertEquals("Friday", text(screen, R.id.bottom_bar_day_name));
        // Every press must return true, and five of them end on the opening keynote.
        for (int i = 0; i < 5; i++) {
            assertTrue(details.findViewById(R.id.bottom_bar_btn_navi_left).performClick());
        }
        assertEquals("Opening keynote: mobile in 2012", text(screen, R.id.event_detailed_event_title));
    }

    @Test
    public void speakerPanelOpensTheSpeakerWithBioAndAvatar() throws Exception {
        EventDetailedActivity details = details();
        // Tapping the second speaker's panel starts that speaker's screen.
        assertTrue(details.findViewById(R.id.event_detailed_speaker2_layout).performClick());
        Activity speaker = Host.startNext(details);
        assertTrue(speaker instanceof SpeakerDetailedActivity);
        photos(speaker, R.id.speaker_detailed_speaker_progress);
        View screen = speaker.getWindow().getDecorView();
        assertEquals("Speaker", text(screen, R.id.top_bar_title));
        assertEquals("John Smith", text(screen, R.id.speaker_detailed_speaker_name));
        // The title line joins job, company and country with commas.
        assertEquals("Senior Engineer, Example Corp, United Kingdom", text(screen, R.id.speaker_detailed_speaker_title));
        assertTrue(shadowOf((WebView) speaker.findViewById(R.id.speaker_detailed_speaker_description))
                .getLastLoadDataWithBaseURL().data.contains("<p>John writes services that millions of phones\ntalk to"));
        assertEquals(0xFF4090D0, colour((ImageView) speaker.findViewById(R.id.speaker_detailed_speaker_image)));
    }

    @Test
    public void calendarCheckboxAddsThroughTheCalendarAppAndUncheckingRemoves() throws Exception {
        // Registering the stub under the calendar authority sends the activity's queries, inserts
        // and deletes to it.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        EventDetailedActivity details = details();
        CheckBox checkbox = (CheckBox) details.findViewById(R.id.event_detailed_calendar_checkbox);
        assertFalse(checkbox.isChecked());

        assertTrue(checkbox.performClick());
        // Ticking starts the calendar's edit screen for a result, with an event item type.
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        // the calendar app saves what it was given
        ContentValues entry = new ContentValues();
        entry.put("title", edit.getStringExtra("title"));
        entry.put("dtstart", edit.getLongExtra("beginTime", 0));
        entry.put("dtend", edit.getLongExtra("endTime", 0));
        // The entry spans 30 minutes from begin to end.
        assertEquals(30 * 60 * 1000L, edit.getLongExtra("endTime", 0) - edit.getLongExtra("beginTime", 0));
        // The entry is inserted before RESULT_OK arrives, and the checkbox is ticked once the
        // result is delivered.
        details.getContentResolver().insert(EVENTS, entry);
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(checkbox.isChecked());
        // the next event has no entry, and back again the entry is found
        assertTrue(details.findViewById(R.id.bottom_bar_btn_navi_right).performClick());
        assertFalse(checkbox.isChecked());
        assertTrue(details.findViewById(R.id.bottom_bar_btn_navi_left).performClick());
        assertTrue(checkbox.isChecked());

        assertTrue(checkbox.performClick());
        // Unticking removes the entry: the removal toast shows and the provider has no rows left.
        assertFalse(checkbox.isChecked());
        assertEquals(details.getString(R.string.toast_removed_form_calendar), ShadowToast.getTextOfLatestToast());
        Cursor left = details.getContentResolver().query(EVENTS, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
    }
}
