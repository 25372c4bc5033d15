/*
 * Each test hands downloads to the DownloadManager and reads back the listener calls that a
 * Recorder queued, blocking in end() until a closing call arrives. setUp gives the app fresh
 * process state before getInstance, and tearDown releases the instance. The tests cover the size
 * check, a cancel with a queue behind it, the error codes, and the file helpers copyFile and
 * delete.
 */
package pl.quaderex.kdm;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    static final String AVATAR = "http://events-en.example/img/avatar_1.png"; // 1047 bytes
    static final String THUMB = "http://events-en.example/img/thumb_1.png"; // 184 bytes

    private DownloadManager mManager;

    /** Records every callback of one download as "start", "progress N", "finished N", "canceled", "error N". */
    static class Recorder implements DownloadManager.DownloadListener {
        /**
         * A blocking queue lets end() wait, with a timeout, for calls that come in while the test
         * thread waits.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
        boolean cancelOnProgress;
        DownloadManager manager;

        public void onDownloadStart(String src, int size) {
            calls.add("start");
        }

        public void onDownloadProgress(String src, int percent) {
            calls.add("progress " + percent);
            // Cancelling from inside the progress callback stops the download while it runs; a
            // cancel with nothing downloading is ignored, as the cancel test checks first.
            if (cancelOnProgress) {
                manager.cancel();
            }
        }

        public void onDownloadFinished(String src, int size) {
            calls.add("finished " + size);
        }

        public void onDownloadCanceled(String src) {
            calls.add("canceled");
        }

        public void onDownloadError(int error) {
            calls.add("error " + error);
        }

        /** Waits for the download's end and gives all its callbacks. */
        List<String> end() throws InterruptedException {
            List<String> all = new ArrayList<String>();
            while (true) {
                String call = calls.poll(20, TimeUnit.SECONDS);
                assertNotNull("no end of the download", call);
                all.add(call);
                // Any call but start or progress (finished, canceled or error) closes the
                // download, e.g. start, progress 10, progress 100, finished 184 returns four
                // entries; a poll that stays empty for 20 seconds fails the test.
                if (!call.startsWith("start") && !call.startsWith("progress")) {
                    return all;
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        KdmApp.newProcess();
        mManager = DownloadManager.getInstance();
    }

    @After
    public void tearDown() {
        DownloadManager.releaseInstance();
    }

    private Recorder fetch(String url, int size, File dst, boolean cancelOnProgress) {
        Recorder recorder = new Recorder();
        recorder.manager = mManager;
        recorder.cancelOnProgress = cancelOnProgress;
        // A size of -1 is accepted: the -1 downloads below finish with the file's full size.
        mManager.downloadToAplicationDestination(url, size, -1L, dst.getPath(), recorder);
        return recorder;
    }

    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void knownSizeIsCheckedAndProgressRunsToTheEnd() throws Exception {
        File dst = KdmApp.appFile("images/thumb.png");
        List<String> calls = fetch(THUMB, 184, dst, false).end();
        assertEquals("start", calls.get(0));
        assertTrue(calls.contains("progress 90"));
        assertEquals("progress 100", calls.get(calls.size() - 2));
        assertEquals("finished 184", last(calls));
        assertEquals(184, dst.length());

        // a size that does not match is tried again, then reported; nothing is written
        File wrong = KdmApp.appFile("images/wrong.png");
        // 184 bytes arrive against an expected 100, so the result is ERROR_FILE_SIZE and no target
        // file is left behind.
        assertEquals("error " + DownloadManager.Result.ERROR_FILE_SIZE, last(fetch(THUMB, 100, wrong, false).end()));
        assertFalse(wrong.exists());

        // download() writes under the external storage, with the given time
        Recorder recorder = new Recorder();
        mManager.download(THUMB, -1, 1000L, "kdm/thumb.png", recorder);
        assertEquals("finished 184", last(recorder.end()));
        File external = new File(Environment.getExternalStorageDirectory(), "kdm/thumb.png");
        assertEquals(184, external.length());
        assertEquals(1000L, external.lastModified());
    }

    @Test
    public void cancelDropsTheCurrentItemAndTheQueueOnlyWhileDownloading() throws Exception {
        // a cancel while nothing downloads is forgotten
        mManager.cancel();
        assertEquals("finished 184", last(fetch(THUMB, -1, KdmApp.appFile("images/thumb.png"), false).end()));

        File avatar = KdmApp.appFile("images/avatar.png");
        // The avatar cancels itself on its first progress call; the thumb queued behind it must
        // then get no call within a second, as the cancel empties the queue, and the partial
        // avatar file is gone.
        Recorder cancelled = fetch(AVATAR, -1, avatar, true);
        Recorder queued = fetch(THUMB, -1, KdmApp.appFile("images/queued.png"), false);
        assertEquals("canceled", last(cancelled.end()));
        assertFalse(avatar.exists());
        assertNull(queued.calls.poll(1, TimeUnit.SECONDS));

        // The manager keeps working after a cancel: the same avatar downloads in full.
        assertEquals("finished 1047", last(fetch(AVATAR, -1, avatar, false).end()));
        assertEquals(1047, avatar.length());
    }

    @Test
    public void failuresAreReportedByTheirCodes() throws Exception {
        // A missing resource gives ERROR_URL_OPEN, an unknown URL scheme ERROR_UNKNOWN, and a
        // target whose parent path is a plain file ERROR_OUTPUT_FILE_OPEN.
        List<String> calls = fetch("http://events-en.example/img/none.png", -1, KdmApp.appFile("x.png"), false).end();
        assertEquals("error " + DownloadManager.Result.ERROR_URL_OPEN, calls.get(calls.size() - 1));
        calls = fetch("nothing://events-en.example/", -1, KdmApp.appFile("x.png"), false).end();
        assertEquals("error " + DownloadManager.Result.ERROR_UNKNOWN, calls.get(calls.size() - 1));
        File plainFile = KdmApp.appFile("plain");
        new FileOutputStream(plainFile).close();
        calls = fetch(THUMB, -1, new File(plainFile, "x.png"), false).end();
        assertEquals("error " + DownloadManager.Result.ERROR_OUTPUT_FILE_OPEN, calls.get(calls.size() - 1));
    }

    @Test
    public void deleteTakesFilesOnlyAndCopyFileMakesTheFolders() throws Exception {
        File src = KdmApp.appFile("src.txt");
        FileOutputStream os = new FileOutputStream(src);
        os.write("agenda".getBytes("UTF-8"));
        os.close();
        File copy = KdmApp.appFile("a/b/copy.txt");
        // The a/b folders do not exist yet, so copyFile has to create them; "agenda" is 6 bytes in
        // UTF-8.
        mManager.copyFile(src.getPath(), copy.getPath());
        assertEquals(6, copy.length());
        try {
            mManager.copyFile(null, copy.getPath());
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // delete returns false for null and for a folder, true for a file, and false again once
        // the file is gone.
        assertFalse(mManager.delete(null));
        assertFalse(mManager.delete(copy.getParent()));
        assertTrue(mManager.delete(copy.getPath()));
        assertFalse(copy.exists());
        assertFalse(mManager.delete(copy.getPath()));
    }
}
