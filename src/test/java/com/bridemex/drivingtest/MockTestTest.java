/*
 * Exercises TestActivity in the modes 0, 1, 2 and 4 used here, along with the result, image zoom
 * and video screens. The controller of the latest TestActivity is kept in c, so tests can recreate
 * it, or save its state and restart it. Helpers either open a mock test from the main menu with
 * pro owned, or build questions with CategoryStore.prepareTest and open a given mode and index.
 * pick taps right or wrong answers, go walks forward answering, and tick advances the main
 * looper's clock, which drives the countdown.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridemex.drivingtest.data.Answer;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.Question;
import com.bridemex.lgvtheorytestfree.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

import lib.services.billing.BillingManager;

public class MockTestTest extends AppTestBase {
	ActivityController<TestActivity> c;

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(BaseActivity.getAppContext());
	}

	static void tick(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String msg() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void ok() {
		// -1 is DialogInterface.BUTTON_POSITIVE.
		dialog().getButton(-1).performClick();
		idle();
	}

	TestActivity start(Intent i, Bundle b) {
		c = Robolectric.buildActivity(TestActivity.class, i);
		// Passing a Bundle runs setup with it as saved state, the way an activity restarted by the
		// system gets it.
		return (b == null ? c.setup() : c.setup(b)).get();
	}

	MainActivity main() {
		MainActivity m = startMain();
		// Order 0 keeps questions in bank order, and auto-advance is off so moving on needs the
		// Next button. commit writes synchronously, before any screen reads these values.
		prefs().edit().putInt("pref_key_order_by", 0).putBoolean("pref_key_auto_advance", false).commit();
		return m;
	}

	TestActivity mock() {
		MainActivity m = main();
		BillingManager.setOwnedForTest(SKU, true);
		m.findViewById(R.id.Bt_Mock).performClick();
		return start(shadowOf(m).getNextStartedActivity(), null);
	}

	TestActivity open(int mode, int index) {
		main();
		CategoryStore.prepareTest(AppSettings.categories, "LGV", 100, true);
		return start(new Intent(BaseActivity.getAppContext(), TestActivity.class).putExtra("Mode", mode).putExtra("Question", index), null);
	}

	static void pick(TestActivity t, boolean right) {
		Question q = t.questions.get(t.questionIndex);
		// Walks the answers in order and taps the first requiredAnswers whose correct flag equals
		// right. Row i + 1 is used because list row 0 is the question header. Example: right true,
		// requiredAnswers 2, correct answers at 0 and 2, gives taps on rows 1 and 3.
		for (int i = 0, n = 0; n < q.requiredAnswers; i++)
			if (q.answers.get(i).correct == right) {
				t.listView.performItemClick(null, i + 1, i + 1);
				n++;
			}
	}

	static void go(TestActivity t, int to) {
		// Flagged questions are left unanswered, as a user skipping them would; every other
		// question gets its right answers before Next.
		while (t.questionIndex < to) {
			if (!t.questions.get(t.questionIndex).flagged)
				pick(t, true);
			t.nextButton.performClick();
		}
	}

	static void flag(TestActivity t) {
		t.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_opc_flag));
		idle();
	}

	static Menu menu(TestActivity t) {
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu m = new PopupMenu(t, t.nextButton).getMenu();
		t.onCreateOptionsMenu(m);
		return m;
	}

	static int flagIcon(TestActivity t) {
		return shadowOf(menu(t).findItem(R.id.mnu_opc_flag).getIcon()).getCreatedFromResId();
	}

	static int secs(TestActivity t) {
		String[] p = t.timeText.getText().toString().split(":");
		// Converts "m:ss" to seconds; for example, "114:00" gives 114 * 60 + 0 = 6840.
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	@Test
	public void mockButtonNeedsPro() {
		MainActivity m = main();
		m.findViewById(R.id.Bt_Mock).performClick();
		// Without pro, confirming the dialog leads to GoProActivity.
		ok();
		assertEquals(GoProActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		BillingManager.setOwnedForTest(SKU, true);
		// Setting questionCount to 5 makes the mock test five questions long.
		Thresholds.questionCount = 5;
		m.findViewById(R.id.Bt_Mock).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("Mode", 0));
		assertEquals(5, AppSettings.questions.size());
	}

	@Test
	public void fullMockTest() throws Exception {
		TestActivity t = mock();
		assertEquals(25, t.questions.size());
		assertTrue(msg().contains("85 correct answers out of 100"));
		tick(5000);
		// After five seconds with the start dialog still open, the clock still shows 115:00.
		assertEquals("115:00", t.timeText.getText().toString());
		ok();
		tick(59_000);
		assertEquals("114:00", t.timeText.getText().toString());
		flag(t);
		assertEquals(R.drawable.flag_on, flagIcon(t));
		flag(t);
		assertEquals(R.drawable.flag_off, flagIcon(t));
		// The third toggle leaves question 0 flagged, so go() leaves it unanswered.
		flag(t);
		go(t, 12);
		// Recreation must keep the index, the flag, the chosen answer and the remaining time,
		// about 6840 s within 2 s.
		c.recreate();
		t = c.get();
		assertEquals(12, t.questionIndex);
		assertTrue(t.questions.get(0).flagged);
		assertTrue(t.questions.get(1).answers.get(2).selected);
		assertEquals(6840, secs(t), 2);
		go(t, 24);
		pick(t, true);
		t.nextButton.performClick();
		assertEquals("Flagged questions", shadowOf(dialog()).getTitle());
		assertEquals("Question 1 of 1", t.markLabel.getText().toString());
		assertEquals("Finish", t.nextButton.getText().toString());
		// The one flagged question is answered wrong, giving 24 of 25, 96%, and a pass.
		pick(t, false);
		t.nextButton.performClick();
		TestResultActivity r = next(t, TestResultActivity.class);
		assertEquals("Pass", text(r, R.id.lblTestResult));
		assertEquals(R.drawable.right_green, shadowOf(((TextView) r.findViewById(R.id.lblTestResult)).getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("24 of 25", text(r, R.id.lblQuestionsMock));
		assertEquals("Score: 96%", text(r, R.id.lblPoints));
		Activity s = Robolectric.buildActivity(StatsActivity.class).setup().get();
		idle();
		assertEquals("1", text(s, R.id.lbl_test_taken));
	}

	@Test
	public void timeUpShowsOnScreenInFront() {
		ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
		// Every media source gets a 9 ms duration and no preparation delay, and each created
		// player's shadow is collected so the last one can be inspected.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(9, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		TestActivity t = mock();
		prefs().edit().putBoolean("pref_key_sound", true).commit();
		ok();
		// The test is paused with the zoom screen in front. The time-up dialog must be built on
		// that front activity, and must play tic_tiempo when sound is on.
		c.pause();
		Activity z = Robolectric.buildActivity(ImageZoomActivity.class, new Intent().putExtra("Image_Zoom", "signs.png")).setup().get();
		tick(115 * 60_000);
		assertEquals("0:00", t.timeText.getText().toString());
		assertSame(z, ((ContextWrapper) dialog().getContext()).getBaseContext());
		assertEquals("Time up", shadowOf(dialog()).getTitle());
		assertEquals(R.raw.tic_tiempo, players.get(players.size() - 1).getSourceResId());
	}

	@Test
	public void reviewFromResult() throws Exception {
		main();
		CategoryStore.prepareTest(AppSettings.categories, "LGV", 100, true);
		TestResultActivity r = Robolectric.buildActivity(TestResultActivity.class, new Intent().putExtra("Mode", 1)).setup().get();
		// Row 16 of the result list opens question 16 for review. There, picking changes no
		// selection, the explanation button shows once the user moves, and Next is disabled on the
		// last question.
		r.resultList.performItemClick(null, 16, 16);
		TestActivity t = next(r, TestActivity.class);
		assertEquals(16, t.questionIndex);
		assertEquals(View.GONE, t.explainButton.getVisibility());
		pick(t, true);
		assertFalse(t.questions.get(16).answers.get(0).selected);
		t.prevButton.performClick();
		assertEquals(View.VISIBLE, t.explainButton.getVisibility());
		for (int i = 15; i < 24; i++) {
			assertTrue(t.nextButton.isEnabled());
			t.nextButton.performClick();
		}
		assertEquals(24, t.questionIndex);
		assertFalse(t.nextButton.isEnabled());
	}

	@Test
	public void testScreenTools() throws Exception {
		// One ACTION_DOWN event at (0, 0) serves as a tap on both the question image and the
		// zoomed image.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		TestActivity t = open(0, 7);
		t.explainButton.performClick();
		assertEquals(t.questions.get(7).explanation, msg());
		t.questions.get(7).timesAnswered = 3;
		t.questions.get(7).timesCorrect = 2;
		t.infoButton.performClick();
		// Two correct answers out of three gives 2 * 100 / 3, shown as 66%, so the rate is
		// truncated rather than rounded.
		assertEquals("Times answered: 3\nCorrect: 2\nFailed: 1\nSuccess rate: 66%", msg());
		assertEquals(View.INVISIBLE, t.playVideoButton.getVisibility());
		t.questionImage.dispatchTouchEvent(down);
		ImageZoomActivity z = next(t, ImageZoomActivity.class);
		assertEquals("weight_limit.png", z.imageName);
		assertNull(z.getSupportActionBar());
		z.imageView.dispatchTouchEvent(down);
		assertTrue(z.isFinishing());
		for (int i = 0; i < 3; i++)
			t.nextButton.performClick();
		assertEquals(View.VISIBLE, t.playVideoButton.getVisibility());
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(9, 0));
		t.playVideoButton.performClick();
		VideoPlayerActivity v = next(t, VideoPlayerActivity.class);
		assertEquals("brake_test.mp4", v.videoName);
		// EMULATE makes the shadow player enforce its state rules. Calling surfaceCreated twice
		// must still leave it STARTED.
		shadowOf(v.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		for (int i = 0; i < 2; i++) {
			v.surfaceCreated(v.surfaceView.getHolder());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(v.mediaPlayer).getState());
		}
		shadowOf(v.mediaPlayer).invokeCompletionListener();
		assertTrue(v.isFinishing());
		t.playVideoButton.performClick();
		ActivityController<VideoPlayerActivity> vc = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(t).getNextStartedActivity()).setup();
		vc.get().rootView.performClick();
		assertTrue(vc.get().isFinishing());
		// Destroying the video screen must take its player to the END state.
		vc.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(vc.get().mediaPlayer).getState());
	}

	@Test
	public void multiSelectQuestionKeepsItsAnswerRows() {
		TestActivity t = open(2, 3);
		Question q = t.questions.get(4);
		// multiSelect is forced on question 4 before the test reaches it. The adapter must still
		// show the header at row 0 and each answer at the row after its index, and the rows must
		// show question 5's answers after Next.
		q.multiSelect = true;
		go(t, 4);
		idle();
		android.widget.ListAdapter a = t.listView.getAdapter();
		assertEquals(q.header, ((TextView) a.getView(0, null, t.listView)).getText().toString());
		for (int i = 0; i < q.answers.size(); i++)
			assertEquals(q.answers.get(i).text, ((TextView) a.getView(i + 1, null, t.listView).findViewById(R.id.LST_TITLE_QUESTION)).getText().toString());
		pick(t, true);
		t.nextButton.performClick();
		idle();
		assertEquals(5, t.questionIndex);
		assertEquals(t.questions.get(5).answers.get(0).text, ((TextView) t.listView.getChildAt(1).findViewById(R.id.LST_TITLE_QUESTION)).getText().toString());
	}

	@Test
	public void autoAdvance() {
		TestActivity t = mock();
		// With auto-advance off, a right answer stays on screen even after 500 ms.
		pick(t, true);
		tick(500);
		assertEquals(0, t.questionIndex);
		prefs().edit().putBoolean("pref_key_auto_advance", true).commit();
		t.nextButton.performClick();
		pick(t, true);
		idle();
		assertEquals(1, t.questionIndex);
		tick(100);
		// With auto-advance on, the move to the next question comes within 100 ms of the answer,
		// not at once on idle.
		assertEquals(2, t.questionIndex);
		go(t, 4);
		// On question 4, a tap on row 1 alone leaves the test there after 500 ms; the tap on row 3
		// then advances it.
		t.listView.performItemClick(null, 1, 1);
		tick(500);
		assertEquals(4, t.questionIndex);
		t.listView.performItemClick(null, 3, 3);
		tick(100);
		assertEquals(5, t.questionIndex);
		while (t.questionIndex < 24) {
			pick(t, true);
			tick(100);
		}
		pick(t, true);
		tick(500);
		// Answering the last question does not auto-finish the test, since no result screen is
		// started.
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void clockRestoreChargesTimeAway() {
		TestActivity t = mock();
		ok();
		tick(29_000);
		assertEquals("114:30", t.timeText.getText().toString());
		Bundle b = new Bundle();
		c.pause().saveInstanceState(b).stop().destroy();
		// Moving savedTime 45 s back charges that time to the restored clock: 6870 - 45 = 6825 s,
		// within 2 s. A savedTime of 1 restores the clock at 0:00.
		b.putLong("savedTime", b.getLong("savedTime") - 45_000);
		t = start(t.getIntent(), b);
		assertEquals(6870 - 45, secs(t), 2);
		c.pause().stop().destroy();
		b.putLong("savedTime", 1);
		assertEquals("0:00", start(t.getIntent(), b).timeText.getText().toString());
	}

	@Test
	public void flaggedReviewWalksOnlyTheFlagged() throws Exception {
		TestActivity t = mock();
		ok();
		// Questions 2, 5 and 7 are flagged, and go() leaves them unanswered for the flagged
		// review.
		for (int i : new int[]{2, 5, 7}) {
			go(t, i);
			flag(t);
		}
		go(t, 24);
		pick(t, true);
		t.nextButton.performClick();
		assertEquals(2, t.questionIndex);
		assertEquals("Question 1 of 3", t.markLabel.getText().toString());
		assertFalse(t.prevButton.isEnabled());
		assertFalse(menu(t).hasVisibleItems());
		// In the flagged review, Next without an answer stays on question 2, Previous is disabled
		// on the first flagged question, and the menu shows no items.
		t.nextButton.performClick();
		assertEquals(2, t.questionIndex);
		pick(t, true);
		t.nextButton.performClick();
		int time = secs(t);
		c.recreate();
		t = c.get();
		// Recreation keeps the position in the flagged review and the remaining time.
		assertEquals("Question 2 of 3", t.markLabel.getText().toString());
		assertEquals(time, secs(t), 2);
		t.prevButton.performClick();
		assertEquals(2, t.questionIndex);
		t.nextButton.performClick();
		pick(t, true);
		t.nextButton.performClick();
		assertEquals(7, t.questionIndex);
		assertEquals("Finish", t.nextButton.getText().toString());
		pick(t, true);
		t.nextButton.performClick();
		next(t, TestResultActivity.class);
	}

	@Test
	public void menuItemsPerMode() {
		for (int m : new int[]{0, 1, 2, 4}) {
			Menu menu = menu(open(m, 0));
			// Mode 0 shows no menu items, the flag item exists only in mode 1, and the score item
			// exists only in modes 2 and 4.
			assertEquals(m != 0, menu.hasVisibleItems());
			assertEquals(m == 1, menu.findItem(R.id.mnu_opc_flag) != null);
			assertEquals(m == 2 || m == 4, menu.findItem(R.id.mnu_opc_score) != null);
		}
	}

	@Test
	public void passMarkIsMaxFailures() {
		main();
		for (int wrong = 15; wrong < 17; wrong++) {
			CategoryStore.prepareTest(AppSettings.categories, "LGV", 100, true);
			for (int i = 0; i < 25; i++)
				for (Answer a : AppSettings.questions.get(i).answers)
					a.selected = a.correct == i >= wrong;
			Activity r = Robolectric.buildActivity(TestResultActivity.class, new Intent().putExtra("Mode", 1)).setup().get();
			assertEquals(wrong == 15 ? "Pass" : "Fail", text(r, R.id.lblTestResult));
			assertEquals(25 - wrong + " of 25", text(r, R.id.lblQuestionsMock));
		}
	}
}
