/*
 * Robolectric tests for the statistics, settings and handbook screens, each reached by clicking a
 * button on the main activity through open. Results are seeded either by finishing a mock test or
 * by saving ExamResult rows straight into CategoryStore, then read back as graph entries, totals
 * and a pass percentage. Settings tests click preferences by key through the settings field, which
 * settings() must fill first, and check stored flags, dialogs, the help viewer and a two-step
 * score reset. Handbook tests clear FileProvider's cache, then check the PDF view intent, the copy
 * into the cache directory and the message shown when no reader can take it.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.ExamResult;
import com.bridemex.lgvtheorytestfree.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;

import lib.services.billing.BillingManager;

public class StatsSettingsBookTest extends AppTestBase {

	/**
	 * Starts the main activity, clicks the given button on it and returns what next yields, typed
	 * to the expected class; stats, settings and book all go through here.
	 */
	private <T extends Activity> T open(int button, Class<T> type) throws Exception {
		MainActivity main = startMain();
		main.findViewById(button).performClick();
		return next(main, type);
	}

	/**
	 * Calls idle after opening and before returning, so both stats tests read the screen only
	 * after that step.
	 */
	private StatsActivity stats() throws Exception {
		StatsActivity a = open(R.id.Bt_Stats, StatsActivity.class);
		idle();
		return a;
	}

	/**
	 * Takes the first fragment of the support manager as the graph; if another fragment comes
	 * first, the cast throws ClassCastException.
	 */
	private TestGraphFragment graph(StatsActivity a) {
		return (TestGraphFragment) a.getSupportFragmentManager().getFragments().get(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Stores one result for category "LGV" with the given counts; each call adds a row, so three
	 * calls give three graph entries in save order.
	 */
	private static void save(int correct, int fails, boolean passed) {
		ExamResult r = new ExamResult();
		r.correctCount = correct;
		r.failCount = fails;
		r.passed = passed;
		CategoryStore.saveResult("LGV", r);
	}

	@Test
	public void statsShowsFinishedTestAndTopics() throws Exception {
		// Marks SKU as owned in the billing stub before the mock test is opened.
		BillingManager.setOwnedForTest(SKU, true);
		TestActivity test = open(R.id.Bt_Mock, TestActivity.class);
		test.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_opc_score));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(test, TestResultActivity.class);
		StatsActivity a = stats();
		TabLayout tabs = a.findViewById(R.id.sliding_tabs);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Tests", tabs.getTabAt(0).getText());
		assertEquals("Topics", tabs.getTabAt(1).getText());
		assertNotNull(tabs.getTabAt(1).getIcon());
		// One finished test gives exactly one graph entry, and the graph view is the first child
		// of the TestGraph container.
		assertEquals(1, graph(a).graphEntries.size());
		assertSame(graph(a).graphView, ((android.view.ViewGroup) a.findViewById(R.id.TestGraph)).getChildAt(0));
		assertEquals("1", text(a, R.id.lbl_test_taken));
		assertEquals("0", text(a, R.id.lbl_test_passed));
		// No pass out of one test taken, so the rate is 0 of 1, shown with one decimal as "0.0%".
		assertEquals("0.0%", text(a, R.id.lbl_percent_passed));
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle();
		// After the pager moves to page 1, the second fragment's root view is the topic list, with
		// five rows.
		ListView topics = (ListView) a.getSupportFragmentManager().getFragments().get(1).getView();
		assertEquals(5, topics.getAdapter().getCount());
		TextView row = topics.getAdapter().getView(0, null, topics).findViewById(R.id.LST_SUBTITLE);
		assertEquals("0%", row.getText().toString());
		TestGraphFragment g = graph(a);
		// Detaching and attaching rebuilds the fragment's view; the count must stay at 1, so
		// entries are not added again on each rebuild.
		a.getSupportFragmentManager().beginTransaction().detach(g).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(g).commitNow();
		assertEquals(1, g.graphEntries.size());
	}

	@Test
	public void progressTotalsAndEmptyWarning() throws Exception {
		StatsActivity a = stats();
		// With no results saved, opening stats shows the no_progress dialog, yet the graph
		// container still holds its one child.
		assertEquals(a.getString(R.string.no_progress), shadowOf(dialog()).getMessage());
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.TestGraph)).getChildCount());
		assertEquals("0", text(a, R.id.lbl_test_taken));
		AlertDialog warning = dialog();
		save(90, 10, true);
		save(40, 60, false);
		save(100, 0, true);
		a = stats();
		// Reopening with saved results must not raise a new dialog: the latest one is still the
		// earlier warning.
		assertSame(warning, dialog());
		TestGraphFragment g = graph(a);
		// Entries follow save order and carry each result's correct count: 90, 40, then 100.
		assertEquals(90f, g.graphEntries.get(0).value, 0.01);
		assertEquals(40f, g.graphEntries.get(1).value, 0.01);
		assertEquals(100f, g.graphEntries.get(2).value, 0.01);
		assertEquals("3", text(a, R.id.lbl_test_taken));
		assertEquals("2", text(a, R.id.lbl_test_passed));
		// Two of three passed: 2 / 3 = 66.67%, rounded to one decimal as "66.7%".
		assertEquals("66.7%", text(a, R.id.lbl_percent_passed));
	}

	/**
	 * Set by settings() and read by click, so click works only after settings() has run.
	 */
	private SettingsActivity settings;

	/**
	 * Finds the preference rows whose key matches and clicks each; a key that is not listed clicks
	 * nothing and fails silently, so later asserts catch it.
	 */
	private void click(String key) {
		PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
		ListView list = f.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		idle();
	}

	private SettingsActivity settings() throws Exception {
		settings = open(R.id.Bt_Settings, SettingsActivity.class);
		idle();
		return settings;
	}

	@Test
	public void settingsSwitchesAndEntries() throws Exception {
		settings();
		PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
		// These three keys must not be on the settings screen at all.
		assertNull(f.findPreference("pref_key_tests"));
		assertNull(f.findPreference("pref_key_restore_purchases"));
		assertNull(f.findPreference("pref_key_social"));
		AppPreferences prefs = AppPreferences.getInstance(settings);
		// Defaults are auto-advance on and sound off; one click on each flips both.
		assertTrue(prefs.isAutoAdvance());
		assertFalse(prefs.isSoundEnabled());
		click("pref_key_auto_advance");
		click("pref_key_sound");
		assertFalse(prefs.isAutoAdvance());
		assertTrue(prefs.isSoundEnabled());
		click("pref_key_about");
		assertEquals(settings.getString(R.string.app_name), shadowOf(dialog()).getTitle());
		assertEquals(settings.getString(R.string.about_text), shadowOf(dialog()).getMessage());
		click("pref_key_privacy");
		click("pref_key_instructions");
		VisorActivity visor = next(settings, VisorActivity.class);
		// The second pass rebuilds VisorActivity from the same intent and recreates it, so title
		// and loaded URL must survive recreation.
		for (int i = 0; i < 2; i++) {
			assertEquals(settings.getString(R.string.title_help), visor.getTitle());
			assertEquals("file:///android_asset/html/help.html",
					shadowOf((android.webkit.WebView) visor.findViewById(R.id.webView)).getLastLoadedUrl());
			visor = Robolectric.buildActivity(VisorActivity.class, visor.getIntent()).setup().recreate().get();
		}
		// Opening a missing asset throws IOException, which fails the test.
		assertNotNull(settings.getAssets().open("html/help.html"));
	}

	/**
	 * Reads the first column of the first row of a one-value query; the cursor is closed by
	 * try-with-resources.
	 */
	private static int count(String sql) {
		try (Cursor c = CategoryStore.getDatabase().query(sql)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void resetScoresAsksFirst() throws Exception {
		startMain();
		// Every question is marked answered twice and correct once, which gives the first LGV
		// category a progress of 100 before the reset.
		CategoryStore.getDatabase().execSql("UPDATE questions SET times_answered = 2, times_correct = 1");
		save(90, 10, true);
		settings();
		click("pref_key_reset_scores");
		// Cancelling must keep everything: the saved result and the progress stay.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, count("SELECT COUNT(*) FROM results"));
		assertEquals(100f, CategoryStore.getCategories("LGV").get(0).progress, 0.01);
		click("pref_key_reset_scores");
		// Confirming clears both question counters and test totals, so progress falls to 0.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count("SELECT COUNT(*) FROM questions WHERE times_answered + times_correct > 0"));
		assertEquals(0, CategoryStore.loadProgress("LGV").testsTaken);
		assertEquals(0f, CategoryStore.getCategories("LGV").get(0).progress, 0.01);
	}

	/**
	 * Empties FileProvider's private static cache through reflection, so each test resolves its
	 * provider paths anew; if the field is renamed, getDeclaredField throws NoSuchFieldException.
	 */
	private IndexBookActivity book() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		IndexBookActivity a = open(R.id.Bt_Book, IndexBookActivity.class);
		idle();
		return a;
	}

	@Test
	public void bookListsAndOpensThroughProvider() throws Exception {
		IndexBookActivity a = book();
		assertEquals(1, a.listView.getAdapter().getCount());
		android.view.View row = a.listView.getAdapter().getView(0, null, a.listView);
		assertEquals("LGV Driver's Handbook", ((TextView) row.findViewById(R.id.titleTopic)).getText().toString());
		assertEquals(R.drawable.ic_pdf, shadowOf(((ImageView) row.findViewById(R.id.imageTopic)).getDrawable()).getCreatedFromResId());
		a.listView.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The content URI is the provider authority followed by the doc path and file name, and
		// the read grant flag lets the viewing app open it.
		assertEquals("content://com.bridemex.lgvtheorytestfree.provider/doc/lgv_handbook.pdf", view.getData().toString());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void bookCopiedOnceAndNoReaderMessage() throws Exception {
		// Makes Robolectric throw ActivityNotFoundException when no activity can handle a started
		// intent, so the PDF view intent finds no reader.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IndexBookActivity a = book();
		File cached = new File(a.getCacheDir(), "doc/lgv_handbook.pdf");
		// Before the first click no copy exists in the cache directory.
		assertFalse(cached.exists());
		a.listView.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.no_pdf_reader_installed), shadowOf(dialog()).getMessage());
		// The first click copies the whole asset, so the cached file's length equals the asset's
		// available byte count.
		assertEquals(a.getAssets().open("books/lgv_handbook.pdf").available(), cached.length());
		// Overwrites the copy with one byte; after a second click it still holds one byte, so an
		// existing copy is not written again.
		Files.write(cached.toPath(), new byte[]{1});
		a.listView.performItemClick(null, 0, 0);
		assertEquals(1, cached.length());
	}
}
