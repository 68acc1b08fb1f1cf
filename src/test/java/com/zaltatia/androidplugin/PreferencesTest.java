package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    private static final String OLD_NAME = "GsnSharedPreferences";
    private static final String NEW_NAME = "GsnSharedPreferences.com.zaltatia.androidplugin";

    @Test
    public void guestModeIsKeptInBothStores() throws Exception
    {
        Activity activity = PluginTestHost.start();
        assertTrue(UnityHelpers.getGuestModeEnabled(activity));

        UnityHelpers.setGuestModeEnabled(activity, false);
        assertFalse(UnityHelpers.getGuestModeEnabled(activity));
        assertTrue(activity.getSharedPreferences(NEW_NAME, Context.MODE_PRIVATE).getBoolean("guest.mode.disabled", false));
        File external = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "." + NEW_NAME + ".xml");
        assertTrue(new ExternalSharedPreferences(activity, NEW_NAME).getSharedPreferenceAsBoolean("guest.mode.disabled", false));

        // The external file is in Android's own layout: Android's store reads it.
        Files.copy(external.toPath(), new File(activity.getApplicationInfo().dataDir, "shared_prefs/copy.xml").toPath());
        assertTrue(activity.getSharedPreferences("copy", Context.MODE_PRIVATE).getBoolean("guest.mode.disabled", false));

        UnityHelpers.setGuestModeEnabled(activity, true);
        assertTrue(UnityHelpers.getGuestModeEnabled(activity));
        assertFalse(activity.getSharedPreferences(NEW_NAME, Context.MODE_PRIVATE).getBoolean("guest.mode.disabled", true));
        assertFalse(new ExternalSharedPreferences(activity, NEW_NAME).getSharedPreferenceAsBoolean("guest.mode.disabled", true));
    }

    @Test
    public void migrationCarriesOldStoresUnlessNewOneExists()
    {
        Activity activity = PluginTestHost.start();
        PluginTestHost.metaData(activity).putBoolean("com.zaltatia.guestUserMigration", true);
        new LocalSharedPreferences(activity, OLD_NAME).addSharedPreference("guest.mode.seed", "LOCALSEED");
        new ExternalSharedPreferences(activity, OLD_NAME).addSharedPreference("referrer.who", "old-referrer");

        PluginTestHost.forgetGsnData();
        assertEquals("LOCALSEED", UnityHelpers.getGuestModeSeed(activity));
        assertEquals("old-referrer", UnityHelpers.getReferrer(activity));

        new LocalSharedPreferences(activity, OLD_NAME).addSharedPreference("guest.mode.seed", "LATER");
        new ExternalSharedPreferences(activity, OLD_NAME).addSharedPreference("referrer.who", "later-referrer");
        PluginTestHost.forgetGsnData();
        assertEquals("LOCALSEED", UnityHelpers.getGuestModeSeed(activity));
        assertEquals("old-referrer", UnityHelpers.getReferrer(activity));
    }
}
