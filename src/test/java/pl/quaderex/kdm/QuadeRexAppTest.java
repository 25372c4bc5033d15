/*
 * The shared crash check in Host runs against QuadeRexApp, which must install itself as the
 * default handler and pass crashes on.
 */
package pl.quaderex.kdm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.quaderex.Host;

@RunWith(RobolectricTestRunner.class)
public class QuadeRexAppTest {

    @Test
    public void crashIsLoggedCollectedAndHandedToTheHandlerInstalledBefore() throws Exception {
        Host.assertCrashLoggedAndHandedOn(QuadeRexApp.class);
    }
}
