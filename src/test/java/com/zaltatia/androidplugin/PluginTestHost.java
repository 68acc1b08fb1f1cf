package com.zaltatia.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does Unity's part for a test: a fresh player activity, and a fresh GsnData bound to it.
 */
final class PluginTestHost
{
    static Activity start()
    {
        forgetGsnData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    // GsnData keeps its first context for the life of the process, as a game's process would.
    static void forgetGsnData()
    {
        ReflectionHelpers.setStaticField(GsnData.class, "instance", null);
    }

    // The application meta-data that a game's manifest would carry.
    static Bundle metaData(Activity activity)
    {
        return applicationInfo(activity).metaData;
    }

    // A game's manifest that declares no meta-data at all.
    static void dropMetaData(Activity activity)
    {
        applicationInfo(activity).metaData = null;
    }

    private static ApplicationInfo applicationInfo(Activity activity)
    {
        return shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
    }
}
