package com.bridemex.drivingtest.firebase;

import com.bridemex.drivingtest.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/** Logs the app's events to analytics and hands on the analytics instance id. */
public class AnalyticsManager {

	public interface AliasListener {
		void onAlias(String alias);
	}

	public static void logEvent(String name) {
		FirebaseAnalytics.getInstance(BaseActivity.getAppContext()).logEvent(name, null);
	}

	/** Hands the analytics instance id to the listener once it is known. */
	public static void setAliasListener(AliasListener listener) {
		FirebaseAnalytics.getInstance(BaseActivity.getAppContext()).getAppInstanceId().addOnCompleteListener(task -> {
			if (task.isSuccessful())
				listener.onAlias(task.getResult());
		});
	}
}
