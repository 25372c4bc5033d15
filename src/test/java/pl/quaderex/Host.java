package pl.quaderex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the launchers and the tests: starting an app's activities as the
 * device does, letting its background work run, and the device state that the device would set.
 */
public final class Host {

    public interface Condition {
        boolean holds();
    }

    private Host() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's MAIN/LAUNCHER activity, resolved from its manifest and started. */
    public static Activity launch() throws ClassNotFoundException {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the activity that the given one asked for last, as the device would. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main thread's messages until the condition holds, while other threads work. */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until every AsyncTask started before the call has finished, no AsyncTask runs or waits
     * and the main thread has nothing left to do. AsyncTask.execute runs its tasks one after
     * another on SERIAL_EXECUTOR, so a mark handed to it runs once the tasks before it are done.
     */
    public static void waitForAsyncTasks() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final AtomicBoolean before = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                before.set(true);
            }
        });
        waitFor("the background tasks", new Condition() {
            @Override
            public boolean holds() {
                return before.get() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Connects the device to a network, or leaves it with none. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts of the shown text views and buttons, in screen order. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            out.add(view instanceof android.widget.Button
                    ? "[" + text + (view.isEnabled() ? "] (enabled)" : "] (disabled)") : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Makes the app as the device does (constructed, then given its context) while a recording
     * handler is the default one, lets a worker thread crash, and checks that the app logged the
     * crash as an error and handed it to the recorder.
     */
    public static void assertCrashLoggedAndHandedOn(Class<? extends Application> appClass) throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        final IllegalStateException crash = new IllegalStateException("crash in a worker");
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        try {
            Application app = appClass.newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, ((ContextWrapper) app()).getBaseContext());
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            worker.start();
            worker.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.singletonList(crash), handedOn);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.throwable == crash && item.type == android.util.Log.ERROR;
        }
        assertTrue(logged);
    }

    /** Lays the activity's window out at 480x800, as the screen shows it. */
    public static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** Draws the activity's window at 480x800 into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = layOut(activity);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
    }
}
