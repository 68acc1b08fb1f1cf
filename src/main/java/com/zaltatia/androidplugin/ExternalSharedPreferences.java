/*
 * Stores the inherited preference file as a dot-prefixed file in the public Pictures directory on
 * external storage instead of app-private storage. Both overrides have to point at the same place,
 * because the inherited exist and migrateTo use getPreferencesAsFile while reads and writes use
 * getGsnSharedPreferences.
 */
package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zaltatia.androidplugin.utils.GsnSharedPreferences;

import java.io.File;

public class ExternalSharedPreferences extends LocalSharedPreferences {

	public ExternalSharedPreferences(Context context, String preferencesFileName) {
		super(context, preferencesFileName);
	}
	
	@Override 
	protected SharedPreferences getGsnSharedPreferences() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        GsnSharedPreferences myPrefs = new GsnSharedPreferences(path.getPath());
        return myPrefs.getSharedPreferences("." + preferencesFileName, Context.MODE_PRIVATE);
	}

	@Override 
	protected File getPreferencesAsFile() {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// For exist and migrateTo to see this store, the name built here has to match the file
		// that getGsnSharedPreferences opens.
		return new File(path.getPath() + "/." + preferencesFileName + ".xml");
	}
}
