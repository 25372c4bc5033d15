/*
 * Checks how CacheManager delivers clear requests to registered clients. A request made on the
 * main thread reaches the client at once. A request made on a worker thread reaches it only after
 * the main looper is idled, and it still runs on the main thread. An unregistered client gets
 * nothing more.
 */
package pl.quaderex.util;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    static class Client implements CacheManager.CacheClient {
        final List<String> cleared = new ArrayList<String>();

        public void clearCache(boolean hard, Object tag) {
            // Each entry records the flag, the tag and whether the call ran on the main looper, so
            // the test can tell where each request was delivered.
            cleared.add(hard + " " + tag + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
        }

        public Context getContext() {
            return Host.app();
        }
    }

    @Test
    public void clientsAreClearedOnTheirMainThreadAtOnceOrThroughItsHandler() throws Exception {
        Client client = new Client();
        CacheManager.registerClient(client);
        // Registering null must not break later requests: the one real client still gets exactly
        // one entry.
        CacheManager.registerClient(null);
        CacheManager.requestClearCache(true, "images");
        assertEquals("[true images on main]", client.cleared.toString());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                CacheManager.requestClearCache(false, "all");
            }
        });
        worker.start();
        worker.join();
        // After join the worker's request has not run yet, so it must be waiting on the main
        // looper's queue.
        assertEquals(1, client.cleared.size());
        // Idling Robolectric's main looper runs the queued clear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true images on main, false all on main]", client.cleared.toString());

        CacheManager.unregisterClient(client);
        CacheManager.requestClearCache(true, "again");
        // The count stays at 2 after unregistering.
        assertEquals(2, client.cleared.size());
    }
}
