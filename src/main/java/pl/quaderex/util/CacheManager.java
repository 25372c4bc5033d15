/*
 * Sends cache-clear requests to registered clients. Clients are kept in a static copy-on-write
 * list. requestClearCache walks that list and calls each client's clearCache directly when the
 * caller is on that client's main thread. Otherwise it posts a message carrying the client, the
 * tag and the hard flag to a static Handler, whose handleMessage makes the same call later. All
 * three public static methods are synchronized on the class.
 */
package pl.quaderex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.quaderex.log.Log;

/**
 * Monitor zarządzania cache'em aplikacji.
 */
public class CacheManager
{
    private static String TAG = CacheManager.class.getSimpleName();

    private static final int MSG_CLEAR_CACHE = 1;

    /**
     * Interfejs klienta korzystającego z cache.
     */
    public interface CacheClient
    {
        /**
         * Wykasowanie z cache'a zależności tag'a "tag".
         * 
         * @param hard
         *            Czy ma zostać wykasowana cała zawartość cache'a (hard).
         */
        void clearCache(boolean hard, final Object tag);

        /* Get the current Context. */
        Context getContext();
    }

    /**
     * Because the list is copy-on-write, requestClearCache iterates over a snapshot. A client
     * registered twice is called twice, and one unregister removes only one of its entries.
     */
    private static List<CacheClient> mClients = new CopyOnWriteArrayList<CacheClient>();

    public static synchronized void registerClient(final CacheClient cacheClient)
    {
        if (cacheClient != null)
        {
            mClients.add(cacheClient);
            Log.d(TAG, "registerClient n=" + mClients.size());
        }
    }

    public static synchronized void unregisterClient(final CacheClient cacheClient)
    {
        if (cacheClient != null)
        {
            mClients.remove(cacheClient);
            Log.d(TAG, "unregisterClient n=" + mClients.size());
        }
    }

    public static synchronized void requestClearCache(final boolean hard, final Object tag)
    {
        Log.i(TAG, "requestClearCache n=" + mClients.size());
        for (final CacheClient cacheClient : CacheManager.mClients)
        {
            final Context context = cacheClient.getContext();
            // The comparison uses the thread of the client Context's main Looper, so getContext
            // must return a non-null Context.
            if (Thread.currentThread() == context.getMainLooper().getThread())
                cacheClient.clearCache(hard, tag);
            else
                CacheManager.mHandler.sendMessage(CacheManager.mHandler.obtainMessage(MSG_CLEAR_CACHE, new ClearCacheInfo(cacheClient, tag, hard)));
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * deferred clears run on that thread. The class must first be used on a thread that has a
     * Looper, or initialization fails.
     */
    private static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
            case MSG_CLEAR_CACHE:
                final ClearCacheInfo clearCache = (ClearCacheInfo) msg.obj;
                // msg.obj is the ClearCacheInfo built in requestClearCache. Other message codes
                // are ignored.
                clearCache.client.clearCache(clearCache.hard, clearCache.tag);
                break;
            }
        }
    };

    private static class ClearCacheInfo
    {
        CacheClient client;
        Object tag;
        boolean hard;

        ClearCacheInfo(final CacheClient cacheClient, final Object tag, final boolean hard)
        {
            this.client = cacheClient;
            this.tag = tag;
            this.hard = hard;
        }
    }
}
