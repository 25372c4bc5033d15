/*
 * Static helpers that read device facts from Build and the running app's own package data from
 * PackageManager. The three package lookups query the app's own package name with no flags. If a
 * lookup throws NameNotFoundException, they log it and return a fallback: null for the data
 * directory and the version name, and -1 for the version code. Callers must handle these values.
 */
package pl.quaderex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import pl.quaderex.log.Log;

/**
 * AndroidUtils.
 */
public class AndroidUtils
{
    /**
     * The string form of the SDK level is parsed once, when the class loads. The annotation only
     * silences the deprecation warning for that field.
     */
    @SuppressWarnings("deprecation")
    public static final int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);

    public static final int getApiLevel()
    {
        return API_LEVEL;
    }

    /**
     * Pobranie modelu urządzenia.
     */
    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * Pobranie wersji urządzenia.
     */
    public static String getDeviceVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Pobranie wewnętrznego katalogu aplikacji.
     */
    public static String getAppDir(final Context context)
    {
        // Stays null if the package lookup fails.
        String appName = null;
        try
        {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            appName = pinfo.applicationInfo.dataDir;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
        }
        return appName;
    }

    /**
     * Pobranie pełnej nazwy pakietu aplikacji.
     */
    public static String getAppPackageName(final Context context)
    {
        return context.getPackageName();
    }

    /**
     * Pobranie wersji aplikacji.
     */
    public static String getAppVersion(final Context context)
    {
        // Stays null if the package lookup fails.
        String versionName = null;
        try
        {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
        }
        return versionName;
    }
    
    /**
     * Pobranie kodu wersji aplikacji.
     */
    public static int getAppCodeVersion(final Context context)
    {
        // Stays -1 if the package lookup fails.
        int versionCode = -1;
        try
        {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
        }
        return versionCode;        
    }
}
