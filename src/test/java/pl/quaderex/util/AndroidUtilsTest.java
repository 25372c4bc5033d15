/*
 * Checks under Robolectric that each AndroidUtils device and package getter returns the same value
 * as Build or the application's own Context, which comes from Host.
 */
package pl.quaderex.util;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void deviceAndPackageFacts() {
        Context app = Host.app();
        assertEquals(Build.VERSION.SDK_INT, AndroidUtils.getApiLevel());
        assertEquals(Build.MODEL, AndroidUtils.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, AndroidUtils.getDeviceVersion());
        assertEquals(app.getApplicationInfo().dataDir, AndroidUtils.getAppDir(app));
        // The data directory must also exist on disk, not only match the string from
        // ApplicationInfo.
        assertTrue(new File(AndroidUtils.getAppDir(app)).isDirectory());
        assertEquals("pl.quaderex", AndroidUtils.getAppPackageName(app));
        // The version name and code expected here must match what the test build declares for the
        // package.
        assertEquals("1.0", AndroidUtils.getAppVersion(app));
        assertEquals(1, AndroidUtils.getAppCodeVersion(app));
    }
}
