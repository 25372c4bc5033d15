/*
 * Holds one Robolectric test that hands QuadeRexTestApp's class to
 * Host.assertCrashLoggedAndHandedOn, which does all the checking.
 */
package pl.quaderex.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.quaderex.Host;

@RunWith(RobolectricTestRunner.class)
public class QuadeRexTestAppTest {

    @Test
    public void crashIsLoggedCollectedAndHandedToTheHandlerInstalledBefore() throws Exception {
        Host.assertCrashLoggedAndHandedOn(QuadeRexTestApp.class);
    }
}
