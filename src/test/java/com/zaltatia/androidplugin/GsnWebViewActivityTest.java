package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GsnWebViewActivityTest
{
    private static WebView webViewOf(Activity activity)
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void launchWebViewLoadsAddressAndClosesOnSchemeOrScript()
    {
        Activity activity = PluginTestHost.start();
        UnityHelpers.launchWebView(activity, "https://example.com/offer");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GsnWebViewActivity.class.getName(), intent.getComponent().getClassName());

        Activity web = Robolectric.buildActivity(GsnWebViewActivity.class, intent).setup().get();
        WebView webView = webViewOf(web);
        assertEquals("https://example.com/offer", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next");
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://");
        assertTrue(web.isFinishing());

        Activity scripted = Robolectric.buildActivity(GsnWebViewActivity.class, intent).setup().get();
        ((GsnWebViewActivity.JavascriptCallback) shadowOf(webViewOf(scripted)).getJavascriptInterface("JCB")).finishActivity();
        assertTrue(scripted.isFinishing());
    }
}
