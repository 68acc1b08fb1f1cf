package com.zaltatia.androidplugin;

import java.util.Map;

/**
 * Shared access to one preference file. GsnData uses it for both the local and the external store.
 * String reads return null when the key is absent.
 */
public interface ISharedPreferences {
	// Does this preference exist?
	boolean contains(String name);
	
	// Boolean access.
	Boolean getSharedPreferenceAsBoolean(String name, Boolean defaultValue) throws Exception;
	
	// String access.
	String getSharedPreferenceAsString(String name);
	
	// Add preference values -- could be one.
	void addSharedPreferences(Map<String, String> namesAndValues);
	
	// Remove a given preference by name.
	void removeSharedPreference(String name);
	
	// Add a boolean preference
	void addSharedPreference(String name, Boolean value);
	
	// Add a string preference
	void addSharedPreference(String name, String value);
}
