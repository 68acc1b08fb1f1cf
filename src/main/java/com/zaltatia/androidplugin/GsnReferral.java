/*
 * Receives a broadcast carrying a referrer extra and records it, with the current UTC time,
 * through the shared GsnData instance. The time format is fixed to yyyy-MM-dd HH:mm:ss in the US
 * locale, so stored values don't vary with device settings.
 */
package com.zaltatia.androidplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsnReferral extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing extra gives null, which setReferrerInfo turns into removal of the stored
			// who value.
			String referrer = intent.getStringExtra("referrer");
			GsnData.getInstance(context).setReferrerInfo(referrer, getUploadedWhen());
		} catch (Exception exc) {
			LogHelpers.logError(exc);
		}
	}
	
	public static String getUploadedWhen() {
		String uploadedWhen = null;
		try {
			// UTC time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			uploadedWhen = sdf.format(new Date());
		} 
		catch (Exception exc) { 
			LogHelpers.logError(exc); 
		}		
		return uploadedWhen;
	}
	
}
