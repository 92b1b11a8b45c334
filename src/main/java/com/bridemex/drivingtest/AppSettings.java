package com.bridemex.drivingtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.Question;
import com.bridemex.lgvtheorytestfree.R;

import java.util.ArrayList;

import lib.services.billing.BillingManager;

/**
 * The app's shared state (selected permission, the current question list, the checked categories)
 * and its dialogs and navigation helpers.
 */
public class AppSettings {

	/** The selected permission, e.g. "LGV"; "%" stands for all. */
	public static String permission = "%";
	/** The permission's categories. */
	public static ArrayList<Category> categories = new ArrayList<>();
	/** The one list of the current test, most-failed test or search. */
	public static ArrayList<Question> questions = new ArrayList<>();
	/** Ids of the categories the user has checked. */
	public static ArrayList<Integer> selectedCategories = new ArrayList<>();
	public static String finishReason;
	public static boolean generateTestData = false;

	private static boolean billingAvailable;

	public static void setSelectPermission(String selected) {
		permission = selected;
		categories = CategoryStore.getCategories(selected);
	}

	public static String getAppName() {
		return BaseActivity.getAppContext().getString(R.string.app_name);
	}

	/** 1 when the pro product is owned, 0 while billing is unavailable, else 2. */
	public static int getProStatus() {
		if (BillingManager.isOwned(BaseActivity.getAppContext().getString(R.string.sku_pro_upgrade)))
			return 1;
		return billingAvailable ? 2 : 0;
	}

	public static void setBillingAvailable(boolean available) {
		billingAvailable = available;
	}

	public static void setDeepLinkFlag(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Buys the pro product; once it is owned every screen is told through "ProStatusChangedMessage". */
	public static void purchasePro(Activity activity, String source) {
		Log.d("BILLING", "purchase from " + source);
		BillingManager.purchase(activity, activity.getString(R.string.sku_pro_upgrade), owned -> {
			if (owned)
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ProStatusChangedMessage"));
		});
	}

	public static void showGoPro(Activity activity) {
		activity.startActivity(new Intent(activity, GoProActivity.class));
	}

	/** Offers the full version; its button leads to the Go Pro screen. */
	public static void showPromotionDialog(Activity activity, boolean cancelable) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.promotion_title)
				.setMessage(R.string.promotion_text)
				.setPositiveButton(R.string.get_full_version, (dialog, which) -> showGoPro(activity))
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(cancelable)
				.show();
	}

	public static AlertDialog createDialog(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, listener)
				.create();
	}

	public static void showConfirmDialog(Context context, String title, String message, String noButton, String yesButton,
			DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener yesListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(noButton, noListener)
				.setPositiveButton(yesButton, yesListener)
				.show();
	}

	public static void showNotificationDialog(Activity activity, String title, String message, String button, DialogInterface.OnClickListener listener) {
		createDialog(activity, title, message, button, listener).show();
	}

	public static void showMessage(Context context, String title, String message, String button) {
		createDialog(context, title, message, button, null).show();
	}

	/** Puts the full mock test's size and pass mark back to their defaults. */
	public static void resetMockTest() {
		Thresholds.questionCount = 100;
		Thresholds.passScore = 85;
		Thresholds.maxFailures = 15;
	}

	public static void returnToMenu(BaseActivity activity, boolean animated) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		if (animated)
			activity.finishAnimated();
		else
			activity.finish();
	}
}
