package com.solviza.customskins.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's SharedPreferences, so they last across starts.
 */
public class SharedPref {
	private final SharedPreferences mPrefs;

	public SharedPref(Context context) {
		mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public boolean getBoolPref(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void saveBoolPref(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}
}
