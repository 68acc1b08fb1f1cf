package com.zaltatia.androidplugin;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted, from the build's tags and the usual places of su.
 */
public class DeviceIsRooted
{
    private static final String[] SuPaths = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su"
    };

    public static boolean isDeviceRooted()
    {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
        {
            return true;
        }
        for (String path : SuPaths)
        {
            if (new File(path).exists())
            {
                return true;
            }
        }
        return false;
    }
}
