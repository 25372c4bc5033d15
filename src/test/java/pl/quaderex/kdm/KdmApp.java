package pl.quaderex.kdm;

import android.app.Activity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Set;

import pl.quaderex.Host;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.dao.Event;
import pl.quaderex.kdm.google.places.MyLocationManager;
import pl.quaderex.kdm.ui.MainActivity;
import pl.quaderex.kdm.ui.ShowMapActivity;
import pl.quaderex.util.AndroidUtils;

import static org.junit.Assert.assertTrue;

/** The KDM app as the tests run it: a fresh process each time, online, through the network stand-in. */
public final class KdmApp {

    private KdmApp() {
    }

    /** Gives the app's static state back the values of a newly started process. */
    public static void newProcess() throws Exception {
        set(DataManager.class, "mEvents", null);
        set(DataManager.class, "mSpeakers", null);
        set(DataManager.class, "sLang", null);
        ((Set<?>) get(Event.class, "sPaths")).clear();
        set(MyLocationManager.class, "sInstance", null);
        ShowMapActivity.setShouldShowRoute(false);
        // the previous test's download thread and temp folder go with its process
        set(DownloadManager.class, "sInstanceCount", 0);
        DownloadManager.releaseInstance();
        Host.setOnline(true);
    }

    /** A fresh start of the app from its launcher, with the feed loaded. */
    public static MainActivity home() throws Exception {
        newProcess();
        MainActivity home = (MainActivity) Host.launch();
        Host.waitForAsyncTasks();
        assertTrue("feed loaded", DataManager.isLoaded());
        return home;
    }

    /** Clicks a view of the activity and starts the activity that the click asked for. */
    public static Activity open(Activity from, int viewId) throws Exception {
        assertTrue(from.findViewById(viewId).performClick());
        return Host.startNext(from);
    }

    public static File appFile(String path) {
        return new File(AndroidUtils.getAppDir(Host.app()), path);
    }

    /** A local port where nothing listens: a proxy there makes every server unreachable. */
    public static String deadPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return String.valueOf(socket.getLocalPort());
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
