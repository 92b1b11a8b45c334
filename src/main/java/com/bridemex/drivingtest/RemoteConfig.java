/*
 * Gives static access to Firebase Remote Config values through a lazily built singleton. Its
 * constructor loads in-app defaults from an XML resource, then fetches remote values and activates
 * them if the fetch succeeds. The static getters narrow the long values to int. init only forces
 * that construction, so the fetch starts early.
 */
package com.bridemex.drivingtest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bridemex.lgvtheorytestfree.R;

public class RemoteConfig {
	private static RemoteConfig instance;
	private static FirebaseRemoteConfig remoteConfig;


	public static RemoteConfig getInstance() {
		if(instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// running the constructor and starting two fetches.
			synchronized (RemoteConfig.class) {
				if(instance == null) {
					instance = new RemoteConfig();
				}
			}
		}
		return instance;
	}

	public static int getAdTestInterval() {
		return (int)getInstance().getLong("interval_ad_test");
	}

	public static boolean isLocalNotifyEnabled() { return getInstance().getBoolean("local_notify_enabled"); }
	public static int getNotifyTime() { return (int) getInstance().getLong("time_notify"); }
	public static int getNotifyOrdinaryFrequency() { return (int) getInstance().getLong("frec_notify_ordinary"); }
	public static int getNotifyLargeFrequency() { return (int) getInstance().getLong("frec_notify_large"); }
	public static int getFreeCategoryCount() { return (int) getInstance().getLong("num_cats_free"); }

	public boolean getBoolean(String key) {
		return remoteConfig.getBoolean(key);
	}

	public long getLong(String key) {
		return remoteConfig.getLong(key);
	}

	private RemoteConfig() {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
		.addOnCompleteListener(task -> {
			long cacheExpiration = 60; // 1 min in seconds
			// The fetch starts only after the defaults are set, so keys can still be read from
			// those defaults if the fetch fails and activate is skipped.
			remoteConfig.fetch(cacheExpiration)
			.addOnCompleteListener(fetchTask -> {
				if(fetchTask.isSuccessful()) {
					remoteConfig.activate();
				}
			});
		});
	}

	public static void init() {
		getInstance();
	}
}
