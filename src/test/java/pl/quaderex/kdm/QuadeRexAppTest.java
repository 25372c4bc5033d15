package pl.quaderex.kdm;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QuadeRexAppTest {

    // job 13
    @Test
    public void crashIsLoggedCollectedAndHandedToTheHandlerInstalledBefore() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        try {
            // the app as the device makes it: constructed, then given its context
            QuadeRexApp app = new QuadeRexApp();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, ((ContextWrapper) Host.app()).getBaseContext());
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());

            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("crash in a worker");
                }
            });
            crashing.start();
            crashing.join();

            assertEquals(1, handedOn.size());
            assertEquals("crash in a worker", handedOn.get(0).getMessage());
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KDM")) {
                logged |= item.throwable == handedOn.get(0);
            }
            assertTrue(logged);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
