/*
 * Gathers device, build, locale, screen, identifier and guest-mode details into one map for a
 * Unity caller, which can also get it as JSON. getSystemInfo drives the work: most helpers return
 * a value that addSystemInfo stores only when non-null, so missing data leaves its key out, while
 * the screen and locale helpers write into the map themselves. Once the serial, ANDROID_ID and
 * install ids are collected, one device_id is chosen from them in order of preference, and that id
 * then seeds the guest-mode block. The install id and guest-mode state come from GsnData, and the
 * guest-mode seed may be written back to it during the call.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SystemInfo
{
    private static final String PlatformInfoKey_Platform = "platform";
    private static final String PlatformInfoKey_Model = "model"; // phone or tablet
    private static final String PlatformInfoKey_Device = "device"; //Build.MODEL e.g. Nexus 5
    private static final String PlatformInfoKey_DeviceId = "device_id";
    private static final String PlatformInfoKey_DeviceIdType = "device_id_type";
    private static final String PlatformInfoKey_Language = "language";
    private static final String PlatformInfoKey_Country = "country";
    private static final String PlatformInfoKey_TimeZone = "timezone"; // TimeZone.getDefault().getDisplayName();
    private static final String PlatformInfoKey_GmtOffset = "gmtOffset";//TimeZone.getDefault().getRawOffset()/1000;
    private static final String PlatformInfoKey_AdvertisingID = "googleAdId";
    private static final String PlatformInfoKey_IsLimitAdTrackingEnabled = "adTrackingEnabled";
    private static final String FacebookAttributionId = "facebookAttrId";
    private static final String PlatformInfoKey_GsnEnvironment = "GsnEnv";
    /**
     * A stored guest-mode seed equal to this constant is treated by getGuestModeInfo as absent and
     * replaced with a newly generated seed.
     */
    private static final String Private_MacAddress = "02:00:00:00:00:00";

    /**
     * Manifest meta-data key whose string value becomes the GsnEnv entry.
     */
    private static final String GigyaEnvironment = "com.zaltatia.gigya";

    /**
     * Builds the full map and converts it with UnityHelpers.toJson, so nested maps such as system
     * and guestMode become nested JSON objects.
     */
    public static String getSystemInfoJson(Activity context)
    {
        return UnityHelpers.toJson(getSystemInfo(context)).toString();
    }

    /**
     * Walks a slash-separated path through nested maps: every segment but the last must name a
     * Map, and the last segment is looked up in the innermost map. For example, "guestMode/seed"
     * reads dict.get("guestMode") and then .get("seed"), and a path without '/' is a plain
     * top-level lookup. A missing segment, or one that is not a Map, gives null.
     */
    private static Object getValueAtPath(Map<String, Object> dict, String keyPath)
    {
        Map<String, Object> current = dict;

        String valueKey = keyPath;

        if (keyPath.indexOf('/') != -1)
        {
            String[] parts = keyPath.split("/");
            valueKey = parts[parts.length - 1];


            // The loop stops early once a segment is missing, leaving current null.
            for (int i = 0; current != null && i < parts.length - 1; i++)
            {
                Object partObject = current.get(parts[i]);
                try
                {
                    current = (Map<String, Object>) partObject;
                }
                catch (ClassCastException ex)
                {
                    return null;
                }
            }
        }

        return (current != null) ? current.get(valueKey) : null;
    }

    /**
     * Callers can pass optional results without checking them, because null is skipped; the value
     * is returned unchanged either way.
     */
    private static Object addSystemInfo(Map<String, Object> systemInfo, String key, Object value)
    {
        if (value != null)
        {
            systemInfo.put(key, value);
        }
        return value;
    }

    /**
     * Returns the named string from the app's own manifest meta-data, or null when there is no
     * meta-data bundle, no such key, or the package lookup fails.
     */
    private static String ReadAppKey(Context context, String keyName)
    {
        try
        {
            ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appi.metaData;
            return bundle != null ? bundle.getString(keyName) : null;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            //just eat the exception
        }
        return null;
    }

    /**
     * The map is filled in a fixed order: the device-id choice must follow the serialId, androidId
     * and installId entries it reads, and guestMode must follow the choice because it reads
     * device_id.
     */
    public static Map<String, Object> getSystemInfo(Activity activity)
    {
        GSNBuildConfig.setDebugFlag(activity);
        HashMap<String, Object> systemInfo = new HashMap<String, Object>();

        // Put directly rather than through addSystemInfo because the value is a constant and never
        // null.
        systemInfo.put(PlatformInfoKey_Platform, "android");
        addSystemInfo(systemInfo, "installId", GetInstallationId(activity));
        addSystemInfo(systemInfo, "packageName", activity.getPackageName());
        // packageName and bundleId both hold the package name.
        addSystemInfo(systemInfo, "bundleId", activity.getPackageName());

        addSystemInfo(systemInfo, PlatformInfoKey_GsnEnvironment, ReadAppKey(activity, GigyaEnvironment));

        addSystemInfo(systemInfo, PlatformInfoKey_Device, Build.MODEL);
        // The value is tablet when the configuration's screen layout size is at least large, and
        // phone otherwise.
        addSystemInfo(systemInfo, PlatformInfoKey_Model , isScreenLarge(activity) ? "tablet" : "phone");
        addSystemInfo(systemInfo, "operating_system", Build.VERSION.RELEASE);       // e.g. 4.2.2
        addSystemInfo(systemInfo, "legacyUserAgent", "Android " + Build.MODEL + " " + Build.HARDWARE + " " + Locale.getDefault().getDisplayName());
        addSystemInfo(systemInfo, "userAgent", System.getProperty("http.agent"));

        // These two helpers write screenWidth/screenHeight and the locale keys into the map
        // themselves instead of returning values.
        getBestScreenSize(activity, systemInfo);
        getLocaleInfo(activity, systemInfo);
        addSystemInfo(systemInfo, "system", getAndroidBuildInfo());
        addSystemInfo(systemInfo, FacebookAttributionId, getFacebookAttributionId(activity));
        addSystemInfo(systemInfo, "serialId", getSerialId());

        addSystemInfo(systemInfo, PlatformInfoKey_AdvertisingID, getAdvertisingID(activity));
        // The helper falls back to false when the lookup fails, and the boolean is boxed to a
        // non-null value, so this key is always present.
        addSystemInfo(systemInfo, PlatformInfoKey_IsLimitAdTrackingEnabled, isLimitAdTrackingEnabled(activity));

        addSystemInfo(systemInfo, "androidId", getAndroidId(activity));

        // Preference order: a non-empty serialId wins, then a non-empty androidId; otherwise
        // installId is used, and if it is absent too, device_id is stored as null.
        if (systemInfo.containsKey("serialId") && systemInfo.get("serialId").toString().length() != 0)
        {
            systemInfo.put(PlatformInfoKey_DeviceId, systemInfo.get("serialId"));
            systemInfo.put(PlatformInfoKey_DeviceIdType, "serialId");
        }
        else if (systemInfo.containsKey("androidId") && systemInfo.get("androidId").toString().length() != 0)
        {
            systemInfo.put(PlatformInfoKey_DeviceId, systemInfo.get("androidId"));
            systemInfo.put(PlatformInfoKey_DeviceIdType, "androidId");
        }
        else
        {
            systemInfo.put(PlatformInfoKey_DeviceId, systemInfo.get("installId"));
            systemInfo.put(PlatformInfoKey_DeviceIdType, "installId");
        }

        // The chosen device_id, whatever its type, is the input for a new guest-mode seed.
        addSystemInfo(systemInfo, "guestMode", getGuestModeInfo(activity, (String) getValueAtPath(systemInfo, PlatformInfoKey_DeviceId)));
        addSystemInfo(systemInfo, "isJailBroken", DeviceIsRooted.isDeviceRooted());
        return systemInfo;
    }

    /**
     * Queries the advertising-ID client; any exception is logged and gives null, so googleAdId is
     * left out.
     */
    private static String getAdvertisingID(Activity activity)
    {
        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            return adInfo.getId();
        }
        catch (Exception e)
        {
            LogHelpers.logInfo("Error retrieving Advertising ID: " + e);
            return null;
        }
    }

    /**
     * Makes its own advertising-ID query instead of reusing getAdvertisingID's result, and returns
     * false on any exception.
     */
    private static boolean isLimitAdTrackingEnabled(Activity activity)
    {
        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            return adInfo.isLimitAdTrackingEnabled();
        }
        catch (Exception e)
        {
            LogHelpers.logInfo("Error retrieving AdTrackingEnabled: " + e);
            return false;//default value - enabled
        }
    }

    /**
     * Adds language, country and time zone info to the given map
     */
    private static void getLocaleInfo(Activity activity, Map<String, Object> systemInfo)
    {
        // Uses the activity's configuration locale, not the JVM default; an empty country string
        // is still stored, because only null is skipped.
        Locale locale = activity.getResources().getConfiguration().locale;
        addSystemInfo(systemInfo, PlatformInfoKey_Language, locale.getLanguage());
        addSystemInfo(systemInfo, PlatformInfoKey_Country, locale.getCountry());
        addSystemInfo(systemInfo, PlatformInfoKey_TimeZone, TimeZone.getDefault().getDisplayName());
        // The raw offset is in milliseconds and ignores daylight saving, so a UTC+5:30 zone gives
        // 19800 seconds.
        addSystemInfo(systemInfo, PlatformInfoKey_GmtOffset, TimeZone.getDefault().getRawOffset() / 1000);
    }

    /**
     * Builds the nested system map from Build constants; version is the normalized string from
     * fixVersionComponents, not the raw release.
     */
    private static Map<String, Object> getAndroidBuildInfo()
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        addSystemInfo(result, "version", fixVersionComponents());
        addSystemInfo(result, "name", Build.PRODUCT);
        addSystemInfo(result, "cpu", Build.CPU_ABI);
        addSystemInfo(result, "sdk", Build.VERSION.SDK_INT);
        addSystemInfo(result, "fingerprint", Build.FINGERPRINT);
        addSystemInfo(result, "hardware", Build.HARDWARE);
        addSystemInfo(result, "manufacturer", Build.MANUFACTURER);
        return result;
    }

    /**
     * Replaces every character other than a digit or dot with 0, then appends .0.0 when there is
     * no dot. For example "8" becomes "8.0.0", "4.4W" becomes "4.40" and "R" becomes "0.0.0". Any
     * throwable falls back to the raw release string.
     */
    private static String fixVersionComponents()
    {
        try
        {
            String version = Build.VERSION.RELEASE;
            version = version.replaceAll("[^\\d.]","0"); // replace every symbol other than digits and . with 0
            if (version.contains(".")) {
                return version;
            }
            return version+".0.0"; // pad a single-component version
        }
        catch (Throwable ignored)
        {
        }
        return Build.VERSION.RELEASE;
    }
    /**
     * Writes screenWidth and screenHeight in pixels, picking the measurement the API level offers.
     * From API 17, getRealSize is used; below that, getRawWidth/getRawHeight are looked up by
     * reflection, and if that fails, display metrics are used.
     */
    @SuppressWarnings("deprecation")
    private static void getBestScreenSize(Activity activity, Map<String, Object> systemInfo)
    {
        //Android version independent way of getting Point
        final Point pt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            pt = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
            addSystemInfo(systemInfo, "screenWidth", pt.x);
            addSystemInfo(systemInfo, "screenHeight", pt.y);
        }
        else
        {
            //pre Android-17 way of getting raw Point
            Display display = activity.getWindowManager().getDefaultDisplay();
            try
            {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                addSystemInfo(systemInfo, "screenWidth", mGetRawW.invoke(display));
                addSystemInfo(systemInfo, "screenHeight", mGetRawH.invoke(display));
            }
            catch (Exception ignored)
            {
                // returns physical w/o NavBar height
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                addSystemInfo(systemInfo, "screenWidth", dm.widthPixels);
                addSystemInfo(systemInfo, "screenHeight", dm.heightPixels);
            }
        }
    }

    /**
     * Masks out the size bits of screenLayout and compares them with size. The SCREENLAYOUT_SIZE
     * constants rise from small through normal and large to xlarge, so an xlarge screen also
     * counts as at least large, and an undefined size gives false.
     */
    private static boolean isLayoutSizeAtLeast(Configuration conf, int size)
    {
        int cur = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (cur == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) return false;
        return cur >= size;
    }

    /**
     * Method responsible for determination, is current screen can be considered as large
     *
     * @return true, if current screen resolution is large
     */
    private static boolean isScreenLarge(Context context)
    {
        Configuration conf = context.getResources().getConfiguration();
        return isLayoutSizeAtLeast(conf, Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Getting SerialId of current device
     *
     * @return - Build.SERIAL or null if not supported
     */
    private static String getSerialId()
    {
        // Build.SERIAL is returned only from Gingerbread on, when it is non-null and not "unknown"
        // in any case; null leaves serialId out of the map, and device-id selection moves on to
        // androidId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.SERIAL != null && !"unknown".equalsIgnoreCase(Build.SERIAL))
        {
            return Build.SERIAL;
        }
        return null;
    }

    /**
     * Getting current memory usage stat
     *
     * @return values of runtime memory
     */
    public static long[] getMemory()
    {
        // Index 0 is the heap limit, 1 the currently allocated heap and 2 the free part of that
        // allocation, all in bytes, so the used heap is result[1] - result[2].
        final long[] result = new long[3];
        final Runtime runtime = Runtime.getRuntime();

        result[0] = runtime.maxMemory();
        result[1] = runtime.totalMemory();
        result[2] = runtime.freeMemory();

        return result;
    }

    /**
     * Getting ANDROID_ID of current device
     *
     * @return - ANDROID_ID or null if it is a known bad or too short value
     */
    private static String getAndroidId(Context context)
    {
        String androidId = null;
        try
        {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // A rejected value, such as a 14-character id, or a lookup that throws leaves null, so
            // device-id selection falls through to installId.
            if (androidId != null && ("9774d56d682e549c".equals(androidId) || androidId.length() < 15))
            {
                //ANDROID_ID should be ignored in case if it is "9774d56d682e549c" (known issue) or if it's too short
                androidId = null;
            }
        }
        catch (Exception ex)
        {
            LogHelpers.logInfo("Error retrieving ANDROID_ID: " + ex);
        }
        return androidId;
    }

    /**
     * Recover the installation id stored on the device
     *
     * @return install id
     */
    private static synchronized String GetInstallationId(Context context)
    {
        // Delegates to the shared GsnData instance; synchronized serializes calls to this method
        // on the SystemInfo class.
        return GsnData.getInstance(context).getInstallId();
    }

    /**
     * Returns a map with enabled, the inverse of the stored disabled flag, and seed. A stored seed
     * is reused; otherwise a new one is hashed, formatted and saved back to GsnData, so later
     * calls return the same seed. Any exception is logged, and whatever was filled in so far is
     * returned.
     */
    private static Map<String, Object> getGuestModeInfo(Context context, String idForSeed)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();


        try
        {
            GsnData gsnData = GsnData.getInstance(context);

            boolean guestModeEnabled = !gsnData.getGuestModeDisabled();
            addSystemInfo(result, "enabled", guestModeEnabled);

            String guestModeSeed = gsnData.getGuestModeSeed();
            if (Private_MacAddress.equals(guestModeSeed))
            {
                guestModeSeed = null;
            }

            if (guestModeSeed == null)
            {
                // Appending the current date text makes two generations from the same id differ; a
                // null idForSeed concatenates as the text null.
                long hash = JenkinsHash.getHash(idForSeed + new Date().toString());
                // %X prints the long as uppercase hex without padding, so 255 becomes "FF"; a
                // negative hash prints in its 16-digit two's-complement form.
                guestModeSeed = String.format("%X", hash);
                gsnData.setGuestModeSeed(guestModeSeed);
            }

            addSystemInfo(result, "seed", guestModeSeed);
        }
        catch (Exception ex)
        {
            LogHelpers.logError("Getting guest mode info", ex);
        }

        return result;
    }

    /**
     * Reaches the Facebook SDK's Settings.getAttributionId by reflection, which avoids a
     * compile-time dependency on that SDK. When the class or method is absent or the call fails,
     * the error is logged and null is returned, leaving facebookAttrId out of the map.
     */
    private static String getFacebookAttributionId(Context context)
    {
        String attributionId = null;
        try
        {
            Class<?> fbSettings = Class.forName("com.facebook.Settings");
            Method m = null;
            if (fbSettings != null)
            {
                m = fbSettings.getMethod("getAttributionId", ContentResolver.class);
            }
            // getAttributionId is invoked as a static method, hence the null receiver.
            attributionId = (String) m.invoke(null, context.getContentResolver());
        }
        catch (ClassNotFoundException ex)
        {
            LogHelpers.logError("Failed to load com.facebook.Settings", ex);
        }
        catch (NoSuchMethodException nsme)
        {
            LogHelpers.logError("Failed to find getAttributionId()", nsme);
        }
        catch (IllegalArgumentException badarg)
        {
            LogHelpers.logError("getAttributionId failed", badarg);
        }
        catch (IllegalAccessException iae)
        {
            LogHelpers.logError("getAttributionId failed", iae);
        }
        catch (InvocationTargetException ite)
        {
            LogHelpers.logError("getAttributionId failed", ite);
        }

        return attributionId;
    }

}
