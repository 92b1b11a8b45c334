package com.bridemex.drivingtest;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.bridemex.lgvtheorytestfree.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.iteration.ads.AppOpenAdsManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.bridemex.drivingtest.notifications.Notifications;
import lib.services.billing.BillingManager;

public class MenuProLinksTest extends AppTestBase {
	/**
	 * The market link expected on the intents that the hazard perception buttons start.
	 */
	private static final String HPT = "market://details?id=com.bridemex.hptcgi";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Draining the looper after the click lets posted work run before the caller asserts.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Takes the intent off the queue, and returns null when nothing was started; several tests
	 * assert on that null.
	 */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@After
	public void restoreConfig() {
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
	}

	@Test
	public void mainMenuOpensEachScreen() throws Exception {
		MainActivity m = startMain();
		List<Integer> ids = List.of(R.id.Bt_Practice, R.id.Bt_Search, R.id.Bt_Stats, R.id.Bt_Book, R.id.Bt_Settings, R.id.Bt_Fullversion);
		List<Class<? extends Activity>> screens = List.of(CategoriesActivity.class, SearchActivity.class, StatsActivity.class,
				IndexBookActivity.class, SettingsActivity.class, GoProActivity.class);
		// next() both consumes the started intent and checks its class, so ids and screens must
		// stay in the same order.
		for (int i = 0; i < ids.size(); i++) {
			click(m, ids.get(i));
			next(m, screens.get(i));
		}
		assertEquals("Full version", text(m, R.id.Bt_Fullversion));
		click(m, R.id.bt_hazard_test);
		assertEquals(HPT, started(m).getDataString());
		assertEquals("More apps", text(m, R.id.Bt_SelectPermission));
		click(m, R.id.Bt_SelectPermission);
		assertTrue(started(m).getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
	}

	@Test
	public void labelsBadgeAndButtonsFollowProStatus() throws Exception {
		MainActivity m = startMain();
		assertEquals(View.VISIBLE, shown(m, R.id.free_image));
		click(m, R.id.Bt_Fullversion);
		// In the free version with billing unavailable, the upgrade screen hides its upgrade
		// button.
		assertEquals(View.INVISIBLE, shown(next(m, GoProActivity.class), R.id.bt_upgrade_to_pro));
		AppSettings.setBillingAvailable(true);
		assertEquals(View.INVISIBLE, shown(startMain(), R.id.free_image));
		BillingManager.setOwnedForTest(SKU, true);
		m = startMain();
		// Once the SKU is owned, the Bt_Fullversion button changes its label and opens the hazard
		// perception market link itself.
		assertEquals(View.INVISIBLE, shown(m, R.id.free_image));
		assertEquals("Hazard perception test", text(m, R.id.Bt_Fullversion));
		click(m, R.id.Bt_Fullversion);
		assertEquals(HPT, started(m).getDataString());
		// From here on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, so the two clicks that follow pass only if the app handles
		// that case.
		shadowOf(app()).checkActivities(true);
		click(m, R.id.Bt_Fullversion);
		click(m, R.id.bt_hazard_test);
		PackageInfo hpt = new PackageInfo();
		hpt.packageName = "com.bridemex.hptcgi";
		// Once a package with the hazard app's name is installed, the same clicks record no
		// started activity on m.
		shadowOf(app().getPackageManager()).installPackage(hpt);
		click(m, R.id.Bt_Fullversion);
		click(m, R.id.bt_hazard_test);
		assertNull(started(m));
	}

	@Test
	public void goProPurchaseUnlocksOnlyWhenOwned() throws Exception {
		AppSettings.setBillingAvailable(true);
		MainActivity m = startMain();
		click(m, R.id.Bt_Practice);
		// The controller is kept so that, after the purchase, pause and resume can make the
		// categories screen reload its state.
		ActivityController<CategoriesActivity> cats = Robolectric.buildActivity(CategoriesActivity.class, started(m)).setup();
		assertTrue(cats.get().isLocked(4));
		click(m, R.id.Bt_Fullversion);
		GoProActivity g = next(m, GoProActivity.class);
		ListAdapter list = ((ListView) g.findViewById(R.id.list_view)).getAdapter();
		assertEquals(5, list.getCount());
		for (int i = 0; i < 5; i++)
			assertNotNull(((ImageView) list.getView(i, null, null).findViewById(R.id.icon)).getDrawable());
		assertEquals(View.VISIBLE, shown(g, R.id.bt_upgrade_to_pro));
		// The first tap happens while the SKU is unowned: the full version button stays visible
		// and ads stay allowed.
		click(g, R.id.bt_upgrade_to_pro);
		assertEquals(View.VISIBLE, shown(m, R.id.Bt_Fullversion));
		assertTrue(AppOpenAdsManager.getInstance().canShowAds());
		BillingManager.setOwnedForTest(SKU, true);
		// Keeps the current static categories reference. After ownership, resume must replace it
		// with a new object and unlock category 4.
		Object before = CategoriesActivity.categories;
		click(g, R.id.bt_upgrade_to_pro);
		assertEquals(View.GONE, shown(m, R.id.Bt_Fullversion));
		cats.pause().resume();
		assertNotSame(before, CategoriesActivity.categories);
		assertFalse(cats.get().isLocked(4));
		assertFalse(AppOpenAdsManager.getInstance().canShowAds());
	}

	@Test
	public void notificationBannerFollowsPermission() {
		// The controller is kept so that pause and resume can rerun the lifecycle after the
		// permission is granted.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		assertEquals(View.VISIBLE, shown(m, R.id.ctLyNotifications));
		click(m, R.id.btnActivate);
		// Without a rationale flag, Activate opens the app's notification settings.
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started(m).getAction());
		// With a rationale flag, Activate shows a dialog instead of starting anything, and that
		// dialog's positive button requests POST_NOTIFICATIONS.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
		click(m, R.id.btnActivate);
		assertNull(started(m));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(new String[]{POST_NOTIFICATIONS}, shadowOf(m).getLastRequestedPermission().requestedPermissions);
		shadowOf(app()).grantPermissions(POST_NOTIFICATIONS);
		c.pause().resume();
		assertEquals(View.GONE, shown(m, R.id.ctLyNotifications));
	}

	/**
	 * Returns today's date moved by days, at hour:00:00.000 in the default time zone; for example,
	 * at(1, 19) is tomorrow at 19:00. Calendar.add rolls over month and year ends.
	 */
	private static long at(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void studyReminderFiresAndReschedules() {
		startMain();
		AlarmManager am = app().getSystemService(AlarmManager.class);
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// Starting the main menu schedules the first reminder for tomorrow at 19:00. Firing it
		// posts one notification whose tap intent targets SplashActivity, and schedules the next
		// reminder at(3, 19).
		assertEquals(at(1, 19), alarm.triggerAtTime);
		shadowOf(am).fireAlarm(alarm);
		idle();
		NotificationManager nm = app().getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(at(3, 19), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void reminderFollowsConfigValues() throws Exception {
		// Writes straight into the config instance's private values map, so the new values are
		// read without any fetch.
		Field f = FirebaseRemoteConfig.class.getDeclaredField("values");
		f.setAccessible(true);
		@SuppressWarnings("unchecked") Map<String, String> values = (Map<String, String>) f.get(FirebaseRemoteConfig.getInstance());
		values.put("time_notify", "8");
		values.put("frec_notify_ordinary", "2");
		AlarmManager am = app().getSystemService(AlarmManager.class);
		Notifications.schedule(app());
		// With time_notify 8 and frec_notify_ordinary 2, the reminder is set two days ahead at
		// 08:00. After local_notify_enabled is set to false, scheduling leaves no alarm pending.
		assertEquals(at(2, 8), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		values.put("local_notify_enabled", "false");
		Notifications.schedule(app());
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	private static MainActivity link(String uri) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("lgvtheorytest://" + uri)).setClass(app(), SplashActivity.class);
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return next(s, MainActivity.class);
	}

	@Test
	public void mostFailedLinkEndsInTest() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("lgvtheorytest://make_test?t=most_failed&nq=5"));
		// The manifest's intent filter routes this URI to SplashActivity.
		assertEquals(SplashActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		TestActivity t = next(link("make_test?t=most_failed&nq=5"), TestActivity.class);
		// Mode 2 together with nq=5 gives a five-question test.
		assertEquals(2, t.getIntent().getIntExtra("Mode", 0));
		assertEquals(5, AppSettings.questions.size());
	}

	@Test
	public void deepLinkBranches() throws Exception {
		// The host "other" resolves to no activity. Sent explicitly to the splash anyway, it leads
		// to a main menu that starts nothing.
		assertNull(app().getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("lgvtheorytest://other")), 0));
		assertNull(started(link("other?t=mock")));
		// A non-numeric nq still opens a test, with 25 questions.
		next(link("make_test?t=most_failed&nq=x"), TestActivity.class);
		assertEquals(25, AppSettings.questions.size());
		// With no category selected, the categories link starts nothing; with category 1 selected,
		// it opens CategoriesActivity without any dialog.
		assertNull(started(link("make_test?t=categories")));
		AppSettings.selectedCategories.add(1);
		next(link("make_test?t=categories"), CategoriesActivity.class);
		assertNull(dialog());
		// Without pro, the mock link shows a dialog instead of a test; once the SKU is owned, the
		// same link starts TestActivity in mode 1.
		assertNull(started(link("make_test?t=mock")));
		assertTrue(dialog().isShowing());
		// The dl_cancel_purchase flag, preset to true, ends up false after a gopro link while
		// unowned, and stays true once the SKU is owned.
		setFlag(true);
		link("gopro");
		assertFalse(flag());
		BillingManager.setOwnedForTest(SKU, true);
		setFlag(true);
		link("gopro");
		assertTrue(flag());
		assertEquals(1, next(link("make_test?t=mock"), TestActivity.class).getIntent().getIntExtra("Mode", 0));
	}

	private static void setFlag(boolean v) {
		AppSettings.setDeepLinkFlag(app(), "dl_cancel_purchase", v);
	}

	private static boolean flag() {
		// A missing key reads as true.
		return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("dl_cancel_purchase", true);
	}

	@Test
	public void linkWhileInFrontSkipsSplashAndPrompt() throws Exception {
		// Runs the same provider query as AppStartTest, then attaches ProcessLifecycleOwner to the
		// application so that the activities built here drive its lifecycle.
		try {
			app().getContentResolver().getType(Uri.parse("content://" + app().getPackageName() + ".androidx-startup"));
		} catch (IllegalStateException expected) {
		}
		((ProcessLifecycleOwner) ProcessLifecycleOwner.get()).attach$lifecycle_process_release(app());
		ShadowLog.clear();
		// The first link runs the full splash: it logs under LaunchPrompt and sets isFirstLaunch.
		link("gopro");
		assertFalse(ShadowLog.getLogsForTag("LaunchPrompt").isEmpty());
		assertTrue(SplashActivity.isFirstLaunch);
		ShadowLog.clear();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("lgvtheorytest://gopro")).setClass(app(), SplashActivity.class);
		// The second splash is only created, while MainActivity is already in front. It must start
		// the main menu right away, with no enter animation and splash_shown false, and that main
		// menu logs nothing under LaunchPrompt.
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, i).create().get();
		assertEquals(0, shadowOf(s).getPendingTransitionEnterAnimationResourceId());
		Intent main = started(s);
		assertFalse(main.getBooleanExtra("splash_shown", true));
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertTrue(ShadowLog.getLogsForTag("LaunchPrompt").isEmpty());
	}
}
