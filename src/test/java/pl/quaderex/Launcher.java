package pl.quaderex;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the README's start commands run, for the app whose resources the run has: the app's
 * Application and launcher activity are created from its manifest, its start-up work runs to the
 * end, then the screen's texts are printed and a screenshot is written.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void start(String screenshot) throws Exception {
        Activity activity = Host.launch();
        Host.waitForAsyncTasks();
        File file = new File("target", screenshot);
        Host.screenshot(activity, file);
        List<String> texts = new ArrayList<String>();
        Host.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getApplication().getClass().getName() + ": "
                + activity.getClass().getName() + " shows:");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
