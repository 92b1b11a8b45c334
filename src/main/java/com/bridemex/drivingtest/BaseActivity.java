package com.bridemex.drivingtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.lgvtheorytestfree.R;

/**
 * Base of every screen: keeps the screen in front and the application context, the saved state,
 * and tells each screen when the pro status changes.
 */
public class BaseActivity extends AppCompatActivity {

	private static BaseActivity current;
	private static Context appContext;

	private Bundle stateBundle;
	private boolean active;

	private final BroadcastReceiver proStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onProStatusChanged(AppSettings.getProStatus() == 1);
		}
	};

	public static BaseActivity getCurrent() {
		return current;
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = getApplicationContext();
		current = this;
		super.onCreate(savedInstanceState);
		stateBundle = savedInstanceState != null ? savedInstanceState : new Bundle();
		LocalBroadcastManager.getInstance(this).registerReceiver(proStatusReceiver, new IntentFilter("ProStatusChangedMessage"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
		active = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(proStatusReceiver);
	}

	/** Whether this screen is the one in front. */
	public boolean isActive() {
		return active;
	}

	/** The state saved before a recreation, or an empty bundle on a fresh start. */
	public Bundle getStateBundle() {
		return stateBundle;
	}

	public void finishAnimated() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
	}

	/** True when this screen was opened by the splash screen, not by its direct deep-link path. */
	public boolean isSplashShown() {
		return getIntent().getBooleanExtra("splash_shown", false);
	}

	void onProStatusChanged(boolean hasProVersion) {
	}
}
