/*
 * Robolectric tests of how the home screen loads the agenda and speakers, and what it shows while
 * it waits or when the load fails. The first test parks the screen's single background task in a
 * list, so the screen can be checked in its loading state. It then runs that task on its own
 * thread and drains the main looper to finish the load. The second test points the HTTP proxy port
 * at KdmApp.deadPort() so nothing loads. The third saves the Polish feed, ages its files by two
 * days, and restarts offline. Each test restores any property or default locale it changed in a
 * finally block.
 */
package pl.quaderex.kdm.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import pl.quaderex.Host;
import pl.quaderex.kdm.KdmApp;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.widget.NoConnectionDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The three home buttons that must be disabled while data loads and enabled once loading has
     * ended, whether it succeeded or not.
     */
    private static final int[] BUTTONS = { R.id.main_btn_about, R.id.main_btn_map, R.id.main_btn_agenda };

    /**
     * Fails on the first button whose enabled state differs from the expected one, so passing true
     * checks that all three are enabled.
     */
    private static void assertButtons(MainActivity home, boolean enabled) {
        for (int id : BUTTONS) {
            assertEquals(enabled, home.findViewById(id).isEnabled());
        }
    }

    @Test
    public void homeLoadsAgendaAndSpeakersWithItsButtonsDisabledMeanwhile() throws Exception {
        KdmApp.newProcess();
        final List<Runnable> tasks = new ArrayList<Runnable>();
        // This executor only records each task and never runs it, so the load stays parked after
        // setup. A size of exactly 1 then shows that the activity started one AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                tasks.add(task);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals(1, tasks.size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
        assertButtons(home, false);

        // Running the parked task on a separate thread keeps the background work off the main
        // looper. join waits for it to end, and idling the main looper then delivers what the task
        // posted back, so the progress bar and buttons can change.
        Thread load = new Thread(tasks.get(0));
        load.start();
        load.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
        assertButtons(home, true);
        // The parsed agenda must hold 15 events and 5 speakers, and event 2 must resolve both its
        // topic and its first speaker by id.
        assertEquals(15, DataManager.getEvents().size());
        assertEquals(5, DataManager.getSpeakers().size());
        assertEquals("Opening keynote: mobile in 2012", DataManager.getEventById(2).getTopic());
        assertEquals("Anna Nowak", DataManager.getEventById(2).getSpeaker1().getName());
        // A successful load shows no dialog of any kind.
        assertNull(ShadowDialog.getLatestDialog());

        // loaded and fresh: coming back to the screen loads nothing
        controller.pause().resume();
        assertEquals(1, tasks.size());
    }

    @Test
    public void nothingLoadedShowsNoConnectionDialogUntilConfirmed() throws Exception {
        // Remembered so the finally block can put the previous port back for later tests.
        String proxyPort = System.getProperty("http.proxyPort");
        // The proxy port is set before the launch and restored right after the wait, so only this
        // load runs against the port that KdmApp.deadPort() names.
        System.setProperty("http.proxyPort", KdmApp.deadPort());
        MainActivity home;
        try {
            KdmApp.newProcess();
            home = (MainActivity) Host.launch();
            Host.waitForAsyncTasks();
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // With nothing loaded, the buttons are still enabled because loading has ended. The latest
        // dialog must be a showing NoConnectionDialog with the no-connection text.
        assertFalse(DataManager.isLoaded());
        assertButtons(home, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoConnectionDialog);
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.text_no_connection),
                ((TextView) dialog.findViewById(R.id.dialog_text_no_connection)).getText().toString());

        // performClick returns true only when a click listener ran, and that click must dismiss
        // the dialog.
        assertTrue(dialog.findViewById(R.id.btn_dialog_confirm).performClick());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedOfThePolishLocaleIsSavedAndReadOfflineWhateverItsAge() throws Exception {
        // Both the default locale and the proxy port are saved here and restored in finally, even
        // if an assertion fails in between.
        Locale locale = Locale.getDefault();
        String proxyPort = System.getProperty("http.proxyPort");
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            // With the default locale set to pl_PL, the loaded data must be in language "pl" and
            // give the Polish topic for event 2.
            KdmApp.home();
            assertEquals("pl", DataManager.getLanguage());
            assertEquals("Otwarcie: mobile w 2012 roku", DataManager.getEventById(2).getTopic());
            File agenda = KdmApp.appFile("data/agenda_pl.xml");
            File speakers = KdmApp.appFile("data/speakers_pl.xml");
            assertTrue(agenda.isFile() && speakers.isFile());
            // 48 * 3600 * 1000L is 172,800,000 ms, two days, computed as a long. setLastModified
            // returns false when the time cannot be changed, so both files must really be two days
            // older afterwards.
            assertTrue(agenda.setLastModified(agenda.lastModified() - 48 * 3600 * 1000L));
            assertTrue(speakers.setLastModified(speakers.lastModified() - 48 * 3600 * 1000L));

            // started again with no network (and no feed behind it): the saved copy is read
            KdmApp.newProcess();
            // Offline and behind the dead proxy port, the new process can only get data from the
            // saved files. The Polish topic and the speaker country "Polska" show the two-day-old
            // copy was read, and no dialog appears.
            Host.setOnline(false);
            System.setProperty("http.proxyPort", KdmApp.deadPort());
            MainActivity home = (MainActivity) Host.launch();
            Host.waitForAsyncTasks();
            assertEquals("Otwarcie: mobile w 2012 roku", DataManager.getEventById(2).getTopic());
            assertEquals("Polska", DataManager.getSpeakerById(1).getCountry());
            assertNull(ShadowDialog.getLatestDialog());
            assertButtons(home, true);
        } finally {
            Locale.setDefault(locale);
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
