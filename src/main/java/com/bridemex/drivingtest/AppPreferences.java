/*
 * Wraps the app's default shared preferences in a lazily created single instance that, the first
 * time it ever runs, writes default values and records that with an "initialized" flag. The
 * getters read the auto-advance, ordering, permission and sound settings, and each has its own
 * fallback value.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
	private static AppPreferences instance;

	private SharedPreferences preferences;

	private AppPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Without this flag check, setDefaults would overwrite the user's saved choices every time
		// the process builds the instance.
		boolean initialized = preferences.getBoolean("initialized", false);
		if(!initialized) {
			setDefaults();
			preferences.edit().putBoolean("initialized", true).apply();
		}
	}

	public static AppPreferences getInstance(Context context) {
		if(instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	public boolean isAutoAdvance() {
		return preferences.getBoolean("pref_key_auto_advance", true);
	}

	public int getOrderBy() {
		return preferences.getInt("pref_key_order_by", 1);
	}

	public String getSelectPermission() {
		return preferences.getString("pref_key_select_permission", "LGV");
	}

	public boolean isSoundEnabled() {
		return preferences.getBoolean("pref_key_sound", true);
	}

	public void setDefaults() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_key_select_permission", "LGV");
		editor.putBoolean("pref_key_auto_advance", true);
		editor.putBoolean("pref_key_sound", false);
		editor.putInt("pref_key_order_by", 1);
		editor.apply();
	}
}
