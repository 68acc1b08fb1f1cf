package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatia.androidplugin.utils.FileUtils;

import java.io.File;
import java.util.Map;

/**
 * Store backed by the app's private shared preferences. Subclasses change only
 * getGsnSharedPreferences() and getPreferencesAsFile(), and every read and write goes through
 * those two methods.
 */
public class LocalSharedPreferences implements ISharedPreferences {

	protected final Context context;
	protected final String preferencesFileName;
	
	public LocalSharedPreferences(Context context, String preferenceFileName) {
		this.context = context;
		this.preferencesFileName = preferenceFileName;
	}

	protected SharedPreferences getGsnSharedPreferences() {
		return context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
	}

	protected File getPreferencesAsFile() {
		// This must match where Android keeps the file for getSharedPreferences(), because exist()
		// and migrateTo() use the raw file, not the API.
		return new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + preferencesFileName + ".xml");
	}
	
	public boolean exist() {
		return getPreferencesAsFile().exists();
	}
	
	public void migrateTo(String newFilename) {
		File oldFile = this.getPreferencesAsFile();
		// Swaps the name inside the file name and keeps any dot prefix, the extension and the
		// directory. For example, ".GsnSharedPreferences.xml" becomes
		// ".GsnSharedPreferences.com.example.game.xml".
		File newFile = new File(oldFile.getParent(), oldFile.getName().replace(preferencesFileName, newFilename));
		FileUtils.copyFile(oldFile, newFile);
	}
	
	@Override
	public boolean contains(String name) {
		// Get local preferences manager.
		SharedPreferences preferences = getGsnSharedPreferences();
		return preferences.contains(name);
	}
		
	@Override
	// Boolean loader
	public final Boolean getSharedPreferenceAsBoolean(String name, Boolean defaultValue) throws Exception {
		// Get local preferences manager.
		SharedPreferences preferences = getGsnSharedPreferences();
		// Throws if the stored value is not a boolean. Callers in GsnData catch and log this.
		return preferences.getBoolean(name, defaultValue);
	}
	
	@Override
	// String loader
	public final String getSharedPreferenceAsString(String name) {
		String result = null;
		try {
			// Get local preferences manager.
			SharedPreferences preferences = getGsnSharedPreferences();
			// Null means the key is absent or the read failed, for example a non-string value.
			result = preferences.getString(name, null);
		} catch (Exception exc) {
			LogHelpers.logError(exc);
		}
		return result;
	}
	
	@Override
	public final void addSharedPreferences(Map<String, String> namesAndValues) {
		try {
			// Get local preferences manager.
			SharedPreferences preferences = getGsnSharedPreferences();
			// Store preference value locally.
			SharedPreferences.Editor editor = preferences.edit();
			for(String key: namesAndValues.keySet()){
				String val = namesAndValues.get(key);
				// A null value deletes the key, so one batch can mix writes and removals in a
				// single commit.
				if(val!=null){ // null value == delete value.
					editor.putString(key, namesAndValues.get(key));
				} else {
					editor.remove(key);
				}
			}
			// commit() writes synchronously before returning.
			editor.commit();
		} catch (Exception exc) {
			LogHelpers.logError("Removing shared preference", exc);
		}
	}

	/**
	 * Remove a shared preference from this local preference mechanism.
	 * 
	 * @param name Name of preference to remove.
	 */
	@Override
	public final void removeSharedPreference(String name) {	
		try {
			// Get local preferences manager.
			SharedPreferences preferences = getGsnSharedPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(name);
			editor.commit();
		} catch (Exception exc) {
			LogHelpers.logError("Removing shared preference", exc);
		}
	}
	
	/**
	 * Put shared preference boolean to this local preference mechanism.
	 * 
	 * @param name
	 *          Name of the value to store.
	 * @param value
	 *          Boolean value to store.
	 */
	@Override
	public final void addSharedPreference(String name, Boolean value) {
	
		try {
			// Get local preferences manager.
			SharedPreferences preferences = getGsnSharedPreferences();

			// Store preference value locally.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(name, value);
			editor.commit();
		} catch (Exception exc) {
			LogHelpers.logError("Removing shared preference", exc);
		}         
	}
	
	/**
	 * Put shared preference string to this local preference mechanism.
	 * 
	 * @param name
	 *          Name of the value to store.
	 * @param value
	 *          String value to store.
	 */
	@Override
	public final void addSharedPreference(String name, String value) {
		try {
			// Get local preferences manager.
			SharedPreferences preferences = getGsnSharedPreferences();
			// Store preference value locally.
			SharedPreferences.Editor editor = preferences.edit();
			// Same rule as the batch write: a null value deletes the key.
			if(value!=null){
				editor.putString(name, value);
			} else {
				editor.remove(name);
			}
			editor.commit();
		} catch (Exception exc) {
			LogHelpers.logError("Removing shared preference", exc);
		}   
	}
}
