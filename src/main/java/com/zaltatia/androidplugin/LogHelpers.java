package com.zaltatia.androidplugin;

import android.util.Log;

/**
 * Every method here, error logging included, prints only when GSNBuildConfig.DEBUG is set.
 */
public class LogHelpers {
	public static final String GsnAndroidTag = "GSN Android";
	
	// Logs a debug message if debug build.
	public static void logDebug(String logItem) {
		if (GSNBuildConfig.DEBUG) {
			Log.d(GsnAndroidTag, logItem);
		}
	}
	// Logs a debug message if debug build.
	public static void logDebug(Object logItem) {
		if (GSNBuildConfig.DEBUG) {
			Log.d(GsnAndroidTag, (logItem != null) ? logItem.toString() : "null");
		}
	}
	// Logs an info message if debug build.
	public static void logInfo(String logItem) {
		if (GSNBuildConfig.DEBUG) {
			Log.i(GsnAndroidTag, logItem);
		}
	}
	// Logs an info message if debug build.
	public static void logInfo(Object logItem) {
		if (GSNBuildConfig.DEBUG) {
			Log.i(GsnAndroidTag, (logItem != null) ? logItem.toString() : "null");
		}
	}
	// Logs an error message 
	public static void logError(String logItem) {
		// Routed through e(), which checks DEBUG, so errors are silent unless the flag is on.
		e(GsnAndroidTag, "Error: " + logItem);
	}
	// Logs an error message 
	public static void logError(Exception exception) {
		e(GsnAndroidTag, "Error: " + exception.toString());
	}
	// Logs an error message 
	public static void logError(String logItem, Exception exception) {
		e(GsnAndroidTag, "Error: " + logItem + ": " + exception.toString());
	}
	// Logs an error message 
	public static void logError(Object logItem) {
		// Unlike the other logError overloads, this one adds no "Error: " prefix. A null item
		// prints "null".
		e(GsnAndroidTag, (logItem != null) ? logItem.toString() : "null");
	}

	// Logs a warning if debug build. Use this or prefer logDebug.
	public static void w(String tag, String message, Exception exception) {
		if (GSNBuildConfig.DEBUG) {
			Log.w(tag, message, exception);
		}
	}

	public static void w(String tag, String message) {
		if (GSNBuildConfig.DEBUG) {
			Log.w(tag, message);
		}
	}
	
	// Logs an error if debug build. 
	public static void e(String tag, String message, Exception exception) {
		if (GSNBuildConfig.DEBUG) {
			Log.e(tag, message, exception);
		}
	}

	public static void e(String tag, String message) {
		if (GSNBuildConfig.DEBUG) {
			Log.e(tag, message);
		}
	}

}
