package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest
{
    @Test
    public void installReferrerBroadcastIsStoredWithUtcTime() throws Exception
    {
        Activity activity = PluginTestHost.start();
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        ShadowLooper.idleMainLooper();

        assertEquals("utm_source=store", UnityHelpers.getReferrer(activity));
        String when = GsnData.getInstance(activity).getReferrerInfo().get("referrer.when");
        assertTrue(when, when.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(when, Math.abs(utc.parse(when).getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void alertShowsTextAndItsButtonDismissesIt()
    {
        Activity activity = PluginTestHost.start();
        UnityHelpers.showAlert(activity, "Title", "Some text", "OK");
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Some text", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendMessageReachesUnity()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            UnityHelpers.sendMessage("GameObject", "OnMessage", "hello");
        }
        finally
        {
            System.setOut(out);
        }
        assertEquals("GameObject OnMessage hello", printed.toString().trim());
    }

    @Test
    public void deviceQueries() throws Exception
    {
        Activity activity = PluginTestHost.start();
        for (String name : new String[] {"org.beta", "com.android.settings", "com.google.maps", "net.alpha"})
        {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertEquals("com.zaltatia.androidplugin;net.alpha;org.beta", UnityHelpers.getInstalledApps(activity, ";"));
        assertTrue(new UnityHelpers().isPackageExisted(activity, "org.beta"));
        assertFalse(new UnityHelpers().isPackageExisted(activity, "org.missing"));

        ShadowStatFs.registerStats("/games", 100, 20, 10);
        assertEquals(10L * 4096, UnityHelpers.getFreeDiskspace("/games"));

        PluginTestHost.metaData(activity).putString("some.key", "value");
        assertEquals("value", UnityHelpers.readStringKey(activity, "some.key"));
    }

    @Test
    public void manifestKeysFallBackWhenManifestHasNoMetaData()
    {
        Activity activity = PluginTestHost.start();
        PluginTestHost.dropMetaData(activity);
        assertNull(UnityHelpers.readStringKey(activity, "some.key"));
        assertFalse(UnityHelpers.shouldMigrateUserPreferences(activity));
    }

    @Test
    public void toJsonNestsMaps() throws Exception
    {
        Map<String, Object> inner = Collections.<String, Object>singletonMap("level", 2);
        JSONObject json = UnityHelpers.toJson(Collections.singletonMap("inner", inner));
        assertEquals(2, json.getJSONObject("inner").getInt("level"));
    }

    @Test
    public void logsOnlyWhenDevFlagIsOn()
    {
        Activity activity = PluginTestHost.start();
        GSNBuildConfig.setDebugFlag(activity);
        LogHelpers.logInfo("quiet");
        assertTrue(ShadowLog.getLogsForTag(LogHelpers.GsnAndroidTag).isEmpty());

        PluginTestHost.metaData(activity).putBoolean("com.zaltatia.dev", true);
        GSNBuildConfig.setDebugFlag(activity);
        LogHelpers.logInfo("heard");
        assertEquals("heard", ShadowLog.getLogsForTag(LogHelpers.GsnAndroidTag).get(0).msg);
    }
}
