package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest
{
    @Test
    public void systemInfoJsonKeepsInstallIdAndGuestSeed() throws Exception
    {
        Activity activity = PluginTestHost.start();
        PluginTestHost.metaData(activity).putString("com.zaltatia.gigya", "staging");

        JSONObject first = new JSONObject(SystemInfo.getSystemInfoJson(activity));
        JSONObject second = new JSONObject(SystemInfo.getSystemInfoJson(activity));

        String[] keys = {"platform", "installId", "packageName", "bundleId", "GsnEnv", "device", "model",
                "operating_system", "screenWidth", "screenHeight", "language", "country", "timezone",
                "gmtOffset", "system", "googleAdId", "adTrackingEnabled", "device_id", "device_id_type",
                "guestMode", "isJailBroken"};
        for (String key : keys)
        {
            assertTrue(key, first.has(key));
        }
        assertEquals("staging", first.getString("GsnEnv"));
        assertEquals("00000000-0000-0000-0000-000000000000", first.getString("googleAdId"));
        assertFalse(first.getBoolean("isJailBroken"));
        assertEquals(first.getString("installId"), second.getString("installId"));

        String seed = first.getJSONObject("guestMode").getString("seed");
        assertTrue(seed, seed.matches("[0-9A-F]{1,8}"));
        assertEquals(seed, second.getJSONObject("guestMode").getString("seed"));
        assertTrue(second.getJSONObject("guestMode").getBoolean("enabled"));
    }

    @Test
    public void systemInfoLeavesOutGsnEnvWhenManifestHasNoMetaData()
    {
        Activity activity = PluginTestHost.start();
        PluginTestHost.dropMetaData(activity);
        assertFalse(SystemInfo.getSystemInfo(activity).containsKey("GsnEnv"));
    }

    @Test
    public void deviceIdIsSerialElseUsableAndroidIdElseInstallId()
    {
        Activity activity = PluginTestHost.start();
        String serial = Build.SERIAL;
        try
        {
            Map<String, Object> info = SystemInfo.getSystemInfo(activity);
            assertEquals("installId", info.get("device_id_type"));
            assertEquals(info.get("installId"), info.get("device_id"));

            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            assertEquals("installId", SystemInfo.getSystemInfo(activity).get("device_id_type"));

            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            info = SystemInfo.getSystemInfo(activity);
            assertEquals("androidId", info.get("device_id_type"));
            assertEquals("0123456789abcdef", info.get("device_id"));

            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123456");
            info = SystemInfo.getSystemInfo(activity);
            assertEquals("serialId", info.get("device_id_type"));
            assertEquals("SER123456", info.get("device_id"));
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }
    }

    @Test
    public void jenkinsHashGivesPublishedValues()
    {
        assertEquals(0xca2e9442L, JenkinsHash.getHash("a"));
        assertEquals(0x519e91f5L, JenkinsHash.getHash("The quick brown fox jumps over the lazy dog"));
    }

    @Test
    public void testKeysMakeDeviceJailBroken()
    {
        Activity activity = PluginTestHost.start();
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals(true, SystemInfo.getSystemInfo(activity).get("isJailBroken"));
    }
}
