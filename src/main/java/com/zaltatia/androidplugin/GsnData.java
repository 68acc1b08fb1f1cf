/*
 * Keeps per-install values in one preference file named after the app package: an install id,
 * referral who and when, and guest-mode settings. The file is mirrored in two stores, app-private
 * shared preferences and a copy on external storage. Reads try the external copy first and fall
 * back to the local one. Writes and removals go to the local store first, then to the external
 * one, and each step is wrapped so that a failure is logged and the other store is still tried. A
 * single instance lives in a static field, and its constructor may first copy an older file
 * without the package suffix to the new name.
 */
package com.zaltatia.androidplugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GsnData {

	/**
	 * Base name shared by the old file and the package-specific one; for example, package
	 * com.example.game gives GsnSharedPreferences.com.example.game.
	 */
	private static final String GsnSharedPreferences = "GsnSharedPreferences";
	
	// ------------------------------------------------- preference constants ----------------------------------				
	// Install id guid.
	private static final String PREF_INSTALL_ID = "PREF_INSTALL_ID";
		
	private final Context context;

	/**
	 * Set on the first getInstance call and reused afterwards, so the context from that first call
	 * is the one used for all file lookups.
	 */
	private static GsnData instance;
	
	private GsnData(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		this.context = context;
		// Migration runs only when UnityHelpers allows it and neither store already has the new
		// file, so an existing package-specific file is never overwritten by the old one.
		if(UnityHelpers.shouldMigrateUserPreferences(context)) {
			String appSpecificName = getGsnSharedPreferencesFilename();
			if(!doPrefFilesExist(appSpecificName)) {
				MigrateFiles(GsnSharedPreferences, appSpecificName);
			}
		}
	}

	public static GsnData getInstance(Context context) {
		if (instance == null) {
			instance = new GsnData(context);
		}
		return instance;
	}

	private String getGsnSharedPreferencesFilename() {
		return GsnSharedPreferences + "." + context.getPackageName();
	}
	
	/**
	 * True when the named file exists in either store; checks external first, then local, and
	 * stops at the first hit.
	 */
	private boolean doPrefFilesExist(String newFilename) {
		// Check external preference file.
		LocalSharedPreferences preferences;
		preferences = new ExternalSharedPreferences(context, newFilename);
		if(preferences.exist())
			return true;
			
		// Check local (device) preference file.
		preferences = new LocalSharedPreferences(context, newFilename);
		if(preferences.exist())	
			return true;
		
		return false;
	}
	
	/**
	 * Each store is migrated on its own, so an old file is copied under the new name within the
	 * directory where it sits.
	 */
	private void MigrateFiles(String oldFilename, String newFilename) {
		
		LocalSharedPreferences oldPrefs = new ExternalSharedPreferences(context, oldFilename);
		oldPrefs.migrateTo(newFilename);
		
		oldPrefs = new LocalSharedPreferences(context, oldFilename);
		oldPrefs.migrateTo(newFilename);
	}
	
	/**
	 * Returns the stored id, or on first use a random UUID that is saved to both stores so later
	 * calls return the same value; null only if an exception escapes.
	 */
	public String getInstallId() {
		String installId = null;
		
		try {
			String temp = getSharedPreferenceAsString(PREF_INSTALL_ID);
			
			// Null means neither store returned the key, because it is missing or because both
			// reads failed, so a fresh id is generated.
			if (temp == null) {
				temp = UUID.randomUUID().toString();
				addSharedPreference(PREF_INSTALL_ID, temp);
			}		
			installId = temp;
			
		} catch (Exception e) {
			LogHelpers.logError("Getting/creating install id", e);
		}		
		return installId;
	}
	
	// ------------------------------------------------- Referrer info ----------------------------------
	
	private static final String REFERRER_WHO_NAME = "referrer.who";	
	private static final String REFERRER_WHEN_NAME = "referrer.when";
	
	public String getReferrerWho() {
		return getSharedPreferenceAsString(REFERRER_WHO_NAME);
	}
	
	public String getReferrerWhen() {
		return getSharedPreferenceAsString(REFERRER_WHEN_NAME);
	}

	
	// ------------------------------------------------- Guest mode ----------------------------------
	private static final String GUEST_MODE_SEED = "guest.mode.seed";
	
	private static final String GUEST_MODE_DISABLED = "guest.mode.disabled";

	public String getGuestModeSeed() {
		return getSharedPreferenceAsString(GUEST_MODE_SEED);
	}

	public void setGuestModeSeed(String seed) {
		addSharedPreference(GUEST_MODE_SEED, seed);
	}

	/**
	 * A missing key in both stores yields false.
	 */
	public Boolean getGuestModeDisabled() {
		return getSharedPreferenceAsBoolean(GUEST_MODE_DISABLED, false);
	}

	public void setGuestModeDisabled(boolean value) {
		addSharedPreference(GUEST_MODE_DISABLED, value);
	}

	/**
	 * The map keys are the preference names themselves (referrer.who and referrer.when); a value
	 * is null when nothing was recorded.
	 */
	public Map<String, String> getReferrerInfo() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put(REFERRER_WHO_NAME, getReferrerWho());
		result.put(REFERRER_WHEN_NAME, getReferrerWhen());
		return result;
	}
	
	/**
	 * Both values are written together through the map writer, where a null argument deletes that
	 * key instead of storing it.
	 */
	public void setReferrerInfo(String who, String when) {
		try {
			Map<String, String> prefs = new HashMap<String, String>();
			prefs.put(REFERRER_WHO_NAME, who);
			prefs.put(REFERRER_WHEN_NAME, when);			
			addSharedPreferences(prefs);
			
		} catch (Exception exc) {
			LogHelpers.logError("Saving referrer information", exc);
		}
	}
	
	// These access functions check both internal and external
	// preferences to ensure broad handling of preference locations
	// for this application.
	private final Boolean getSharedPreferenceAsBoolean(String name, Boolean defaultValue) {
		Boolean result = false;
		ISharedPreferences preferences = null;
		boolean foundKey = false;
		String preferencesFilename = getGsnSharedPreferencesFilename();

		try {
			preferences = new ExternalSharedPreferences(context, preferencesFilename);
			// Checks contains first because getBoolean returns the default for a missing key,
			// which would hide whether the value was really stored; only a key actually present
			// externally skips the local fallback.
			if(preferences.contains(name)) {
				foundKey = true;
				result = preferences.getSharedPreferenceAsBoolean(name, defaultValue);
			}
		} catch (Exception exc) {
			LogHelpers.logError("Reading external boolean preference", exc);
		}
		
		// The local read returns defaultValue when the key is absent there as well.
		if(!foundKey) {
			preferences = new LocalSharedPreferences(context, preferencesFilename);		
			try	{
				result = preferences.getSharedPreferenceAsBoolean(name, defaultValue);
			} catch (Exception exc) {
				LogHelpers.logError("Reading local boolean preference", exc);
			}
		}
		return result;
	}
	
	private final String getSharedPreferenceAsString(String name) {
		String result = null;
		ISharedPreferences preferences = null;
		String preferencesFilename = getGsnSharedPreferencesFilename();

		// Try external preference first, this will dominate, if available.
		try                                         					
		{
			preferences = new ExternalSharedPreferences(context, preferencesFilename);
			result = preferences.getSharedPreferenceAsString(name);
		} catch (Exception exc) {
			LogHelpers.logError("Reading external string preference", exc);
		}
		// Unlike the boolean reader, a string's presence is judged by null, so both a missing
		// external key and a failed external read fall through to the local store.
		if(result==null){
			try {
				preferences = new LocalSharedPreferences(context, preferencesFilename);
				result = preferences.getSharedPreferenceAsString(name);
			} catch (Exception e) {
				LogHelpers.logError("Reading local string preference", e);
			}
		}
		return result;
	}
	
	/**
	 * Local is written first, then external, each in its own try, so a failure in one store is
	 * logged and does not stop the other.
	 */
	private final void addSharedPreferences(Map<String, String> namesAndValues) {
		ISharedPreferences preferences = null;
		String preferencesFilename = getGsnSharedPreferencesFilename();
		
		// Store into phone preferences
		try {
			preferences = new LocalSharedPreferences(context, preferencesFilename);			
			preferences.addSharedPreferences(namesAndValues);

		} catch (Exception exc) {
			LogHelpers.logError("Storing local preferences", exc);
		}
		// Next store external preferences, if possible
		 try {
			preferences = new ExternalSharedPreferences(context, preferencesFilename);
			preferences.addSharedPreferences(namesAndValues);
		} catch (Exception exc) {
			LogHelpers.logError("Storing external preferences", exc);
		}
	}
	
	/**
	 * Remove a shared preference from all preference mechanisms.
	 * 
	 * @param name Name of preference to remove.
	 */
	private final void removeSharedPreference(String name) {
		// Both copies have to be removed, since the readers would still return a value left in
		// either store.
		ISharedPreferences preferences = null;
		String preferencesFilename = getGsnSharedPreferencesFilename();

		// Try and remove from phone preferences
		try {
			preferences = new LocalSharedPreferences(context, preferencesFilename);
			preferences.removeSharedPreference(name);
		} catch (Exception exc) {
			LogHelpers.logError("Removing local preference", exc);
		}
		// Remove from external preferences, if possible
		 try {
			preferences = new ExternalSharedPreferences(context, preferencesFilename);
			preferences.removeSharedPreference(name);
		} catch (Exception exc) {
			LogHelpers.logError("Removing external preference", exc);
		}
	}
	
	/**
	 * Put shared preference value into all available stores.
	 * 
	 * @param name
	 *          Name of the value to store.
	 * @param value
	 *          Boolean value to store.
	 */
	private final void addSharedPreference(String name, Boolean value) {
		// Same local-then-external order as the other writers, with each store's failure logged
		// separately.
		ISharedPreferences preferences = null;
		String preferencesFilename = getGsnSharedPreferencesFilename();

		// Try and add to phone preferences
		try {
			preferences = new LocalSharedPreferences(context, preferencesFilename);
			preferences.addSharedPreference(name, value);
		} catch (Exception exc) {
			LogHelpers.logError("Adding boolean local preference", exc);
		}

		// Finally add to external preferences, if possible
		try {
			preferences = new ExternalSharedPreferences(context, preferencesFilename);
			preferences.addSharedPreference(name, value);
		} catch (Exception exc) {
			LogHelpers.logError("Adding boolean external preference", exc);
		}
	}

	/**
	 * Put shared preference value into all available stores.
	 * 
	 * @param name
	 *          Name of the value to store.
	 * @param value
	 *          String value to store.
	 */
	private final void addSharedPreference(String name, String value) {
		// A null value removes the key in each store instead of storing it, because
		// LocalSharedPreferences treats null that way.
		ISharedPreferences preferences = null;
		String preferencesFilename = getGsnSharedPreferencesFilename();
		
		// Try and add to phone preferences
		try {
			preferences = new LocalSharedPreferences(context, preferencesFilename);			
			preferences.addSharedPreference(name, value);
		} catch (Exception exc) {
			LogHelpers.logError("Adding string local preference", exc);
		}

		// Finally add to external preferences, if possible
		 try {
			preferences = new ExternalSharedPreferences(context, preferencesFilename);
			preferences.addSharedPreference(name, value);
		} catch (Exception exc) {
			LogHelpers.logError("Adding string external preference", exc);
		}
	}
}
