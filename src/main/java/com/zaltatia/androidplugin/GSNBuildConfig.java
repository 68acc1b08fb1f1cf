package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Accessor for the debug flag stored in the manifest meta-data.
 */
public final class GSNBuildConfig {
	public static boolean DEBUG = false;
	
	/**
	 * Call this before logging. Until then DEBUG stays false and LogHelpers prints nothing. A
	 * missing package leaves the flag as it was.
	 */
	public static void setDebugFlag(Context context) {
		
		try	{
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);					
			// No meta-data in the manifest leaves the flag off.
			if (appi.metaData != null) {
				DEBUG = appi.metaData.getBoolean("com.zaltatia.dev");
			}
		} catch (PackageManager.NameNotFoundException e) {}	
	}
}
