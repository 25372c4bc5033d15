package pl.quaderex.kdm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QuadeRexAppTest {

    // job 13
    @Test
    public void crashIsLoggedCollectedAndHandedToTheHandlerInstalledBefore() throws Exception {
        List<Throwable> handedOn = Host.crashInWorker(QuadeRexApp.class);
        assertEquals(1, handedOn.size());
        assertEquals("crash in a worker", handedOn.get(0).getMessage());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.throwable == handedOn.get(0) && item.type == android.util.Log.ERROR;
        }
        assertTrue(logged);
    }
}
