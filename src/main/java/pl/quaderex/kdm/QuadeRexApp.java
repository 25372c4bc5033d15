/*
 * Sets up the application process: registers a static handle for global context access, sets the
 * log tag, and installs itself as the default handler for uncaught exceptions. Crashes are logged
 * and passed to LogCollector, then forwarded to whichever handler was installed before. Also
 * reports whether an active network connection exists.
 */
package pl.quaderex.kdm;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pl.quaderex.log.Log;
import pl.quaderex.log.LogCollector;

public class QuadeRexApp extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set in the constructor, so getContext returns null until the platform has built the
     * Application object.
     */
    private static QuadeRexApp sInstance;

    public static QuadeRexApp getContext() {
        return sInstance;
    }

    private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private final LogCollector.LogSender mLogSender = new LogCollector.LogSender() {

        @Override
        public Context getContext() {
            return QuadeRexApp.this;
        }

        @Override
        public void showProgressDialog() {
        }

        @Override
        public void cancelProgressDialog() {
        }

        @Override
        public void dismissProgressDialog() {
        }

        @Override
        public void sendLog(String bodyText) {
        }
    };

    public QuadeRexApp() {
        super();
        sInstance = this;
        Log.setMainTag("KDM");
        // The previous handler is saved before being replaced, so crashes still reach it after
        // this class has logged them.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("QuadeRexApp.onCreate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("QuadeRexApp.onLowMemory()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.v("QuadeRexApp.onTerminate()");
    }

    /**
     * Logs first, then collects logs through a LogSender that supplies this application as its
     * Context, and finally forwards the crash to the previous handler if there was one.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(ex);
        LogCollector lc = new LogCollector(mLogSender);
        lc.collectAndSendLog(ex);
        if (mDefaultUncaughtExceptionHandler != null) {
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * True only when the connectivity service exists and its active network is both connected and
     * available. A missing service or no active network gives false.
     */
    public boolean isNetwokConnectionAvailable() {
        boolean available = false;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if ((info != null) && info.isConnected() && info.isAvailable()) {
                available = true;
            }
        }
        return available;
    }
}
