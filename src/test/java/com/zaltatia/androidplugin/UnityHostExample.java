package com.zaltatia.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does Unity's part on the Robolectric Android host and makes the calls a game makes.
 * Run with: mvn -q test -Dtest=UnityHostExample [-Dreferrer=...] [-Dalert=...] [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        String referrer = System.getProperty("referrer");
        if (referrer != null)
        {
            // What the store does after an install.
            activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
            ShadowLooper.idleMainLooper();
        }

        System.out.println("system info: " + SystemInfo.getSystemInfoJson(activity));
        System.out.println("referrer: " + UnityHelpers.getReferrer(activity));
        System.out.println("guest mode enabled: " + UnityHelpers.getGuestModeEnabled(activity));
        System.out.println("guest mode seed: " + UnityHelpers.getGuestModeSeed(activity));

        UnityHelpers.showAlert(activity, "Alert", System.getProperty("alert", "Hello from the plug-in"), "OK");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());

        UnityHelpers.launchWebView(activity, System.getProperty("url", "https://example.com/"));
        ShadowLooper.idleMainLooper();
        Activity web = Robolectric.buildActivity(GsnWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        System.out.println("web view loaded: " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
    }
}
