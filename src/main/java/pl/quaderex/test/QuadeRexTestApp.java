/*
 * Application subclass that stores itself in a static field when constructed, so getContext can
 * return it as a Context, and installs itself as the process-wide default uncaught exception
 * handler. On an uncaught exception it logs the throwable, runs a LogCollector whose progress and
 * send callbacks here are empty, then passes the exception on to the default handler that was in
 * place before it. The lifecycle callbacks only log.
 */
package pl.quaderex.test;

import android.app.Application;
import android.content.Context;

import pl.quaderex.log.Log;
import pl.quaderex.log.LogCollector;

/**
 * Testowa aplikacja QuadeRex.
 */
public class QuadeRexTestApp extends Application implements Thread.UncaughtExceptionHandler
{
    private static QuadeRexTestApp sInstance;

    /**
     * Holds the handler that was the default before this one replaced it. It may be null, and then
     * uncaughtException stops after collecting the log.
     */
    private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    public QuadeRexTestApp()
    {
        // getContext returns null until this constructor has run.
        sInstance = this;

        // przechwytuj nieobsłużone wyjątki
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This is installed in the constructor, before onCreate, so exceptions thrown later in
        // startup also reach uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** pobranie statycznego kontekstu aplikacji */
    public static Context getContext()
    {
        return sInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v("QuadeRexApp.onCreate()");
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.w("QuadeRexApp.onLowMemory()");
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        Log.v("QuadeRexApp.onTerminate()");
    }

    private final LogCollector.LogSender mLogSender = new LogCollector.LogSender()
    {
        @Override
        public Context getContext()
        {
            return QuadeRexTestApp.this;
        }

        @Override
        public void showProgressDialog()
        {
        }

        @Override
        public void cancelProgressDialog()
        {
        }

        @Override
        public void dismissProgressDialog()
        {
        }

        @Override
        public void sendLog(final String text)
        {
        }
    };

    /**
     * Wywoływane, gdy wystąpi nieobsłużony wyjątek.
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable ex)
    {
        Log.e(ex);

        // zebranie logu błędu i przekazanie go do mLogSender
        final LogCollector logCollector = new LogCollector(mLogSender);
        logCollector.collectAndSendLog(ex);

        // przekaż do domyślnego handlera
        if (mDefaultUncaughtExceptionHandler != null)
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
