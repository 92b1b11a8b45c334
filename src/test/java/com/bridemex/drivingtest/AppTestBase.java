/*
 * Base class for the app's Robolectric tests. Before each test it resets static and singleton
 * fields that would otherwise carry values from one test to the next in the same JVM. It also
 * provides helpers that start the main menu, drain the main looper, poll for work done on other
 * threads, follow the last started activity and fetch the newest alert dialog.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import lib.services.billing.BillingManager;

/** Puts the app's static state back to that of a new process before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTestBase {

	protected static final String SKU = "sku_pro_upgrade";

	@Before
	public void resetProcessState() throws Exception {
		// Uses reflection to clear the private static instance field, so no AppPreferences object
		// from an earlier test stays reachable through it.
		Field preferences = AppPreferences.class.getDeclaredField("instance");
		preferences.setAccessible(true);
		preferences.set(null, null);
		// Every test starts with the pro SKU unowned and billing unavailable; tests that need pro
		// switch these on themselves.
		BillingManager.setOwnedForTest(SKU, false);
		AppSettings.setBillingAvailable(false);
		AppSettings.permission = "%";
		AppSettings.questions = new ArrayList<>();
		AppSettings.selectedCategories = new ArrayList<>();
		AppSettings.resetMockTest();
		SplashActivity.isFirstLaunch = false;
	}

	protected MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work handed to other threads included). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 500 rounds of 10 ms, about five seconds. Sleeping lets other threads
		// progress, and idle runs what they posted. On timeout it returns quietly, so the caller's
		// next assertion is what fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// A last drain runs callbacks posted in the same step that made the condition true.
		idle();
	}

	/** Starts the activity that the given one started last, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// peek leaves the intent queued; getNextStartedActivity then takes it, so a second call
		// sees the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns null when no alert dialog has been shown; later tests rely on this when asserting
	 * that none appeared.
	 */
	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
}
