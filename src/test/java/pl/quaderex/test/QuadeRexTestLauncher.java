package pl.quaderex.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.quaderex.Launcher;

/** Starts the QuadeRex test app (README: start the test app). Not a test: the test command leaves it out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuadeRexTestLauncher {

    @Test
    public void start() throws Exception {
        Launcher.start("quaderex-test-menu.png");
    }
}
