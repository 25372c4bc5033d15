/*
 * Tests that LogCollector gathers this process's logcat lines under a header and hands them to a
 * LogSender. With an exception, the log is sent at once with no dialog calls; with null, it runs
 * as a background task wrapped in show and dismiss. Sender records each callback in order, and
 * ownPid() makes the emulated process id match the JVM's. Log.setLogger(null) is called first so
 * that Log writes to logcat, where the collector reads.
 */
package pl.quaderex.log;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    /**
     * Records the name of every callback in order and keeps the last log it was sent.
     */
    static class Sender implements LogCollector.LogSender {
        final List<String> calls = new ArrayList<String>();
        String log;

        public void sendLog(String log) {
            calls.add("send");
            this.log = log;
        }

        public Context getContext() {
            return Host.app();
        }

        public void showProgressDialog() {
            calls.add("show");
        }

        public void cancelProgressDialog() {
            calls.add("cancel");
        }

        public void dismissProgressDialog() {
            calls.add("dismiss");
        }
    }

    /** The app runs in this JVM's process, and the device tells it so. */
    static String ownPid() {
        // The RuntimeMXBean name has the form "pid@host" on common JVMs. Its pid is handed to
        // ShadowProcess, so the pid the app reads matches the one the log lines are checked for.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        ShadowProcess.setPid(Integer.parseInt(pid));
        return pid;
    }

    @Test
    public void crashLogHoldsThisProcessesLinesUnderTheHeader() {
        String pid = ownPid();
        Log.setLogger(null);
        Log.i("Marker", "collect me");
        Sender sender = new Sender();
        // With an exception given, only "send" is called and no dialog is touched.
        new LogCollector(sender).collectAndSendLog(new Exception());
        assertEquals(Arrays.asList("send"), sender.calls);
        String[] lines = sender.log.split(System.getProperty("line.separator"));
        assertTrue(lines[1].startsWith("Date: "));
        assertEquals("Device: " + Build.MODEL + " (" + Build.VERSION.RELEASE + ")", lines[2]);
        assertEquals("Package name: pl.quaderex", lines[3]);
        assertEquals("Package version: 1.0", lines[4]);
        assertEquals("Package code version: 1", lines[5]);
        boolean marker = false;
        for (int i = 9; i < lines.length; i++) {
            assertTrue(lines[i], lines[i].contains(pid));
            marker |= lines[i].endsWith("Marker: collect me");
        }
        assertTrue(marker);
    }

    @Test
    public void asyncModeDrivesTheDialogAndOnlyTheLastCharactersAreKept() {
        ownPid();
        StringBuilder big = new StringBuilder();
        // 150,000 characters, more than the 100,000 the collector is expected to keep.
        for (int i = 0; i < 150000; i++) {
            big.append('x');
        }
        Log.setLogger(null);
        Log.i(big.toString());
        Log.i("the end");
        Sender sender = new Sender();
        LogCollector collector = new LogCollector(sender);
        // Null starts the background run, which must call show, send and dismiss in that order.
        collector.collectAndSendLog(null);
        Host.waitForAsyncTasks();
        assertEquals(Arrays.asList("show", "send", "dismiss"), sender.calls);
        // the sender is let go after the run; a second run does not fail for want of it
        collector.collectAndSendLog(null);
        Host.waitForAsyncTasks();
        // The calls list is unchanged, so the second run never reached the sender.
        assertEquals(Arrays.asList("show", "send", "dismiss"), sender.calls);
        // The header is measured as the text before "Package code version". The log may be at most
        // 100,000 characters beyond it, plus 100 of slack. Ending with "the end" shows that the
        // tail is kept and the head cut.
        String header = sender.log.substring(0, sender.log.indexOf("Package code version"));
        assertTrue(sender.log.length() <= 100000 + header.length() + 100);
        assertTrue(sender.log.trim().endsWith("the end"));
    }
}
