package pl.quaderex.kdm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.quaderex.Launcher;

/** Starts the KDM app (README: start the KDM app). Not a test: the test command leaves it out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KdmLauncher {

    @Test
    public void start() throws Exception {
        Launcher.start("kdm-home.png");
    }
}
