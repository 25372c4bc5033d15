/*
 * Exercises the agenda screen: room buttons, row texts and typefaces, speaker thumbnails, the
 * bottom bar that follows the middle row, and the path filter dialog. Helpers lay the activity out
 * until no thumbnail progress view is visible, read row ids from the adapter, and sample an image
 * view's centre pixel so pictures can be told apart by colour. Native graphics mode lets bitmaps
 * hold real pixels for that sampling. EventDetailedActivityTest reuses text, colour, rows and
 * ANNA.
 */
package pl.quaderex.kdm.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import pl.quaderex.Host;
import pl.quaderex.kdm.Fonts;
import pl.quaderex.kdm.KdmApp;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.dao.Event;
import pl.quaderex.kdm.widget.BottomBar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaActivityTest {

    /**
     * PLACEHOLDER is the expected colour where no thumbnail is shown; ANNA the centre colour of
     * the first room A row's picture.
     */
    static final int PLACEHOLDER = 0xFF888888;
    static final int ANNA = 0xFFD04040;

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The colour in the middle of an image view's picture. */
    static int colour(ImageView image) {
        Drawable drawable = image.getDrawable();
        // A plain colour drawable is read directly; any other drawable is cast to BitmapDrawable,
        // so another type would throw.
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The rows of the list, laid out as the screen shows them once the thumbnails are in. */
    static ListView rows(final AgendaActivity agenda) {
        final ListView list = (ListView) agenda.findViewById(R.id.agenda_list);
        Host.waitFor("the thumbnails", new Host.Condition() {
            @Override
            public boolean holds() {
                // Laying out before looking makes the children reflect the adapter's current rows.
                Host.layOut(agenda);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i).findViewById(R.id.agenda_list_row_image_progress).getVisibility() == View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        });
        return list;
    }

    static int[] ids(ListView list) {
        // Ids come from the adapter, so rows scrolled out of view count too; getItemId's long is
        // cut to int for comparison.
        int[] ids = new int[list.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = (int) list.getAdapter().getItemId(i);
        }
        return ids;
    }

    @Test
    public void agendaShowsRoomAWithSpeakersThumbnailsAndTheBottomBarOfTheMiddleRow() throws Exception {
        AgendaActivity agenda = (AgendaActivity) KdmApp.open(KdmApp.home(), R.id.main_btn_agenda);
        assertEquals("Agenda", text(agenda.getWindow().getDecorView(), R.id.top_bar_title));
        // Room A is the selected room when the agenda opens.
        assertTrue(agenda.findViewById(R.id.agenda_filter_a).isSelected());
        ListView list = rows(agenda);
        assertArrayEquals(new int[] { 2, 6, 8, 12, 14 }, ids(list));
        View first = list.getChildAt(0);
        assertEquals("10:00", text(first, R.id.agenda_list_row_time));
        assertEquals("Opening keynote: mobile in 2012", text(first, R.id.agenda_list_row_event_title));
        assertEquals("Anna Nowak", text(first, R.id.agenda_list_row_speaker_name));
        assertEquals("Quaderex", text(first, R.id.agenda_list_row_speaker_info));
        // the layout's italic and plain texts take the app's own faces
        Fonts fonts = Fonts.getInstance(agenda);
        assertSame(fonts.getFont(Fonts.ITALIC), ((TextView) first.findViewById(R.id.agenda_list_row_speaker_info)).getTypeface());
        assertSame(fonts.getFont(Fonts.NORMAL), ((TextView) first.findViewById(R.id.agenda_list_row_speaker_name)).getTypeface());
        assertEquals(ANNA, colour((ImageView) first.findViewById(R.id.agenda_list_row_image)));
        // The downloaded thumbnail is also kept as a file under the app's data folder.
        assertTrue(KdmApp.appFile("data/events-en.example/img/thumb_1.png").isFile());
        // Piotr Wisniewski has no thumbnail
        assertEquals(PLACEHOLDER, colour((ImageView) list.getChildAt(1).findViewById(R.id.agenda_list_row_image)));

        // the bottom bar follows the middle row: event 8, on the second day
        View bar = agenda.findViewById(R.id.agenda_bottom_bar);
        assertEquals("Day 1", text(bar, R.id.bottom_bar_day_number));
        assertEquals("Wednesday", text(bar, R.id.bottom_bar_day_name));
        assertEquals("Mobile", text(bar, R.id.bottom_bar_path));
        // Each click toggles the bar; when open its arrow image comes from arrow_down.
        assertTrue(bar.performClick());
        assertTrue(((BottomBar) bar).isOpen());
        assertEquals(R.drawable.arrow_down, shadowOf(((ImageView) bar.findViewById(R.id.bottom_open_image)).getDrawable()).getCreatedFromResId());
        assertTrue(bar.performClick());
        assertFalse(((BottomBar) bar).isOpen());
        // taken off the screen and put back, the bar still opens and shows an event
        ViewGroup parent = (ViewGroup) bar.getParent();
        int index = parent.indexOfChild(bar);
        parent.removeView(bar);
        parent.addView(bar, index);
        assertTrue(bar.performClick());
        assertTrue(((BottomBar) bar).isOpen());
        ((BottomBar) bar).setEvent(DataManager.getEventById(2));
        assertEquals("Tuesday", text(bar, R.id.bottom_bar_day_name));

        // room B; Lukas Bauer's thumbnail cannot be fetched
        assertTrue(agenda.findViewById(R.id.agenda_filter_b).performClick());
        assertTrue(agenda.findViewById(R.id.agenda_filter_b).isSelected());
        assertFalse(agenda.findViewById(R.id.agenda_filter_a).isSelected());
        list = rows(agenda);
        assertArrayEquals(new int[] { 3, 7, 9 }, ids(list));
        assertEquals("Lukas Bauer", text(list.getChildAt(1), R.id.agenda_list_row_speaker_name));
        // A thumbnail that cannot be fetched leaves the placeholder.
        assertEquals(PLACEHOLDER, colour((ImageView) list.getChildAt(1).findViewById(R.id.agenda_list_row_image)));
    }

    @Test
    public void breakWithoutRoomOrSpeakerShowsItsTopicInTheNameLine() throws Exception {
        // The home screen is opened first so the agenda built directly below starts from the same
        // app state.
        KdmApp.home();
        // LOCATION_UNKNOWN as the location extra gives a list of 15 rows, the first of them event
        // 1.
        Intent intent = new Intent(Host.app(), AgendaActivity.class).putExtra(AgendaActivity.EXTRA_LOCATION, Event.LOCATION_UNKNOWN);
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
        ListView list = rows(agenda);
        assertEquals(15, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getItemId(0));
        // A row with no speaker leaves the title empty and shows its topic in the name line, with
        // this colour in place of a picture.
        assertEquals("", text(row, R.id.agenda_list_row_event_title));
        assertEquals("Registration and coffee", text(row, R.id.agenda_list_row_speaker_name));
        assertEquals(0xFFFD622E, colour((ImageView) row.findViewById(R.id.agenda_list_row_image)));
    }

    private static AlertDialog filter(AgendaActivity agenda) {
        // The top bar button opens the filter dialog, which the shadow reports as the latest alert
        // dialog.
        assertTrue(agenda.findViewById(R.id.top_bar_btn).performClick());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tick(AlertDialog dialog, int item) {
        ListView items = dialog.getListView();
        // Clicking with a view from the adapter toggles that item as a tap would.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    @Test
    public void filterKeepsTheTickedPathsOnOkAndNothingChangesOnCancel() throws Exception {
        AgendaActivity agenda = (AgendaActivity) KdmApp.open(KdmApp.home(), R.id.main_btn_agenda);
        assertEquals("Filter", ((TextView) agenda.findViewById(R.id.top_bar_btn)).getText().toString());

        AlertDialog dialog = filter(agenda);
        // Index 3 is Mobile.
        assertEquals(Arrays.asList("Backend", "Design & UX", "General", "Mobile"),
                Arrays.asList(shadowOf(dialog).getItems()));
        // Paths start ticked, so this unticks Mobile; after OK only event 14, room A's one event
        // off that path, is left.
        tick(dialog, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertArrayEquals(new int[] { 14 }, ids(rows(agenda)));

        dialog = filter(agenda);
        tick(dialog, 2);
        tick(dialog, 3);
        // Cancel drops both toggles, so the list still holds only event 14.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertArrayEquals(new int[] { 14 }, ids(rows(agenda)));

        // the filter stays as rooms change: only Mobile is left out
        assertTrue(agenda.findViewById(R.id.agenda_filter_c).performClick());
        assertArrayEquals(new int[] { 4, 10, 13 }, ids(rows(agenda)));
    }
}
