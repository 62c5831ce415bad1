/*
 * Wraps the app's private SharedPreferences file named by PREFERENCES_NAME with static helpers for
 * membership checks, typed reads, a synchronous long write and change listeners. Every call looks
 * the file up again from the given Context, so this class keeps no state of its own. Only edit
 * lets the caller choose a different file and mode.
 */
package com.gardebex.dm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class PreferencesUtils {
	public static final String PREFERENCES_NAME = "download_id";
	
	/**
	 * True when the key holds a value of any type in the download_id file.
	 */
	public static boolean contains(Context context,String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).contains(key);
	}
	
	/**
	 * Returns a new editor for whichever file and mode are given; nothing is stored until the
	 * caller commits or applies it.
	 */
	public static SharedPreferences.Editor edit(Context context, String preferencesName, int modeWorldReadable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, modeWorldReadable).edit();
		return editor;
	}

	public static Map<String, ?> getAll(Context context) {
		edit(context, PREFERENCES_NAME, Context.MODE_PRIVATE);
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
	}
	
	/**
	 * Each getter returns defaultValue when the key is absent; a key stored under a different type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static boolean getBoolean(Context context, String preferences, boolean defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(preferences, defaultValue);
	}
	
	public static float getFloat(Context context, String preferences, float defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getFloat(preferences, defaultValue);
	}

	public static int getInt(Context context, String preferences,int defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(preferences, defaultValue);
	}

	public static long getLong(Context context, String preferences, long defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(preferences, defaultValue);
	}
	
	public static void putLong(Context context, String preferences, long value) {
		SharedPreferences.Editor editor = edit(context, PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor.putLong(preferences, value);
		// commit writes synchronously on the calling thread, and its success flag is not passed
		// back to the caller.
		editor.commit();
	}

	public static String getString(Context context, String preferences, String defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(preferences, defaultValue);
	}
	
	public static Set<String> getStringSet(Context context, String preferences, Set<String> defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getStringSet(preferences, defaultValue);
	}
	
	public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Must receive the same listener instance that was registered, or the registration stays in
	 * place.
	 */
	public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
	}
	
}
