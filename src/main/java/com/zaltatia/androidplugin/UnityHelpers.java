/*
 * Static bridge utilities for Unity: they send messages back to Unity objects, turn maps into
 * JSON, show an alert or a web view, report memory, disk and installed-package data, and read
 * manifest meta-data. The alert and the web-view launch are posted to an activity's UI thread with
 * runOnUiThread. The guest-mode accessors translate between the enabled state used here and the
 * disabled flag that GsnData stores.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnityHelpers
{
    /**
     * Intent extra key under which launchWebView passes the URL to GsnWebViewActivity.
     */
    public static final String EXTRA_MESSAGE = "com.zaltatia.androidplugin.UnityHelpers.MESSAGE";

    /**
     * UnityPlayer.UnitySendMessage calls the named method on the named Unity GameObject with one
     * string argument.
     */
    public static void sendMessage(String responder, String method, String message)
    {
        UnityPlayer.UnitySendMessage(responder, method, message);
    }

	/**
	 * Copies the map into a JSONObject and recurses into nested maps so they become nested
	 * objects; other values go to JSONObject.put unchanged. A key whose put throws, for example
	 * with a NaN double, is logged and skipped, and the rest are kept.
	 */
	public static JSONObject toJson(Map<String, ?> hashMap)
	{
		JSONObject json = new JSONObject();
		for (String key : hashMap.keySet())
		{
			try
			{
				Object value = hashMap.get(key);
			    if(value instanceof Map<?,?>)
			    {
				    json.put(key,toJson((Map) value));
				    continue;
			    }
				json.put(key, value);
			}
			catch (Exception ex)
			{
				LogHelpers.logDebug(ex);
			}
		}
		return json;
	}

	/**
	 * Builds a one-button alert whose positive button only dismisses it; it must run on the UI
	 * thread, which showAlert arranges.
	 */
	private static void showAlertDialog(Activity activity, String alertTitle, String alertText, String buttonText)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertText);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText,
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					alertDialog.dismiss();
				}
			});

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.show();
	}

	public static void showAlert(final Activity activity, final String alertTitle, final String alertText, final String buttonText)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() {
				showAlertDialog(activity, alertTitle, alertText, buttonText);
			}
		});
	}

	// Detecting free space on mobile devices by Folder
	public static long getFreeDiskspace(String folder)
	{
		// Available bytes on the file system that holds folder: 1000 available blocks of 4096
		// bytes give 4,096,000.
		StatFs statFs = new StatFs(folder);
		// Multiplies in long so large volumes do not overflow int.
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	public static long getRealMemoryUsed()
	{
		// This is the JVM's currently allocated heap, not the process's full memory footprint.
		return Runtime.getRuntime().totalMemory();
	}

	public static long getRealFreeMemory()
	{
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * Lists installed package names that start with neither com.android nor com.google, sorted and
	 * joined by separatedBy with no leading or trailing separator.
	 */
	public static String getInstalledApps(Activity activity, String separatedBy) 
    {
		ArrayList<String> res = new ArrayList<String>();
		try
		{      
			// If this query throws, the list stays empty and an empty string is returned.
			List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
			for(int i=0; i< packs.size(); i++) 
	        {
		        PackageInfo p = packs.get(i);
		        if(!p.packageName.startsWith("com.android") && !p.packageName.startsWith("com.google"))
		        {
			        res.add(p.packageName);
		        }
	        }

			Collections.sort(res);
		}
		catch (Exception ex)
		{
			//should be nothing
		}

		StringBuilder returnString = new StringBuilder ();
		for(String packageName : res)
		{
			if (returnString.length() != 0)
			{
				returnString.append(separatedBy);
			}
			returnString.append(packageName);
		}

		return returnString.toString();
	}	
	
	/**
	 * Fills a Debug.MemoryInfo for this process and returns its total proportional set size, which
	 * Android reports in kilobytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalPss()
	{		
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		return mi.getTotalPss(); 
	}

	public static boolean getGuestModeEnabled(Activity activity)
	{
		// GsnData stores a disabled flag, so enabled is its negation here and in
		// setGuestModeEnabled.
		return !GsnData.getInstance(activity).getGuestModeDisabled();
	}

	public static void setGuestModeEnabled(Activity activity, boolean enabled)
	{
		GsnData.getInstance(activity).setGuestModeDisabled(!enabled);
	}

	public static String getReferrer(Activity activity)
	{
		return GsnData.getInstance(activity).getReferrerWho();
	}

	public static String getGuestModeSeed(Activity activity)
	{
		return GsnData.getInstance(activity).getGuestModeSeed();
	}

	public static String getVersionName(Activity activity)
	{
		try
		{
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
			// A missing own package gives this placeholder version string instead of an exception.
			return "0.0.0.0.0";
		}
	}
	/**
	 * Starts GsnWebViewActivity with url as the EXTRA_MESSAGE extra, posted to the UI thread of
	 * UnityPlayer.currentActivity.
	 */
	public static void launchWebView(final Activity activity, final String url)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent launchActivity = new Intent(UnityPlayer.currentActivity.getApplicationContext(), GsnWebViewActivity.class);
				launchActivity.putExtra(EXTRA_MESSAGE, url);
				UnityPlayer.currentActivity.startActivity(launchActivity);                
			}
		});
	}

	/**
	 * Returns whether the package manager knows targetPackage; NameNotFoundException means it is
	 * not installed.
	 */
	public boolean isPackageExisted(Activity activity, String targetPackage)
	{
		PackageManager pm=activity.getPackageManager();
		try
		{
			pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Performs the same lookup as SystemInfo's ReadAppKey: the named manifest meta-data string, or
	 * null when the bundle, the key or the package lookup is missing.
	 */
	public static String readStringKey(Context context, String keyName)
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
	 * Reads the boolean manifest meta-data "com.zaltatia.guestUserMigration", defaulting to false when
	 * it is absent or the package is not found.
	 */
	public static boolean shouldMigrateUserPreferences(Context context)
	{
		try
		{
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appi.metaData != null && appi.metaData.getBoolean("com.zaltatia.guestUserMigration", false);
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			//just eat the exception
		}
		return false;
	}
}
