/*
 * Covers the practice path: the category list with its lock and selection rules, answering and
 * navigating a practice TestActivity, result tabs, review and retry, ending early through the
 * score menu, search filters, and the most-failed test. Each test first fixes order 0, so question
 * positions and their right answers stay the same between runs. practice() checks categories and
 * follows the start into TestActivity. answer() shifts 0-based answers past the header row.
 * practiceWithOneFail leaves an answer history that the search and most-failed tests read.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.ui.AppProgressBar;
import com.bridemex.lgvtheorytestfree.R;

import lib.services.billing.BillingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;


public class PracticeTest extends AppTestBase {

	private MainActivity main;

	/** The main menu, with the bank's order (0) for repeatable tests. */
	private void startInBankOrder() {
		main = startMain();
		// commit writes synchronously, before the categories and test screens read the order.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("pref_key_order_by", 0).commit();
	}

	private CategoriesActivity openCategories() throws Exception {
		main.findViewById(R.id.Bt_Practice).performClick();
		return next(main, CategoriesActivity.class);
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks the given categories and starts a practice test of all their questions (at most 5). */
	private TestActivity practice(int... rows) throws Exception {
		CategoriesActivity categories = openCategories();
		for (int row : rows)
			tapRow(categories.listView, row);
		categories.findViewById(R.id.startPractice).performClick();
		return next(categories, TestActivity.class);
	}

	/** Taps the answers (0-based) of the question on screen. */
	private static void answer(TestActivity test, int... answers) {
		for (int a : answers)
			tapRow(test.listView, a + 1);
	}

	@Test
	public void categoriesListLockAndStart() throws Exception {
		startInBankOrder();
		CategoriesActivity categories = openCategories();
		ListView list = categories.listView;
		assertEquals(5, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Drivers' hours and rest periods", ((TextView) row.findViewById(R.id.LST_TITLE)).getText().toString());
		assertEquals("Questions 5", ((TextView) row.findViewById(R.id.LST_SUBTITLE)).getText().toString());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.LST_ICON)).getDrawable());
		// Row 0 has no background on its check item, while locked row 3 has one.
		assertNull(row.findViewById(R.id.list_check_item).getBackground());
		assertNotNull(list.getAdapter().getView(3, null, list).findViewById(R.id.list_check_item).getBackground());

		categories.findViewById(R.id.startPractice).performClick();
		// Starting with nothing checked shows a message instead of a test.
		assertEquals("Select at least one category", shadowOf(dialog()).getMessage().toString());

		// Tapping a locked row opens GoProActivity and leaves the row unchecked, with no category
		// selected.
		tapRow(list, 3);
		assertEquals(GoProActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
		assertFalse(list.isItemChecked(3));
		assertTrue(AppSettings.selectedCategories.isEmpty());

		tapRow(list, 0);
		tapRow(list, 1);
		categories.findViewById(R.id.startPractice).performClick();
		AlertDialog picker = dialog();
		assertEquals(1, picker.getListView().getCount());
		// The question-count picker offers only "5 questions" here, and choosing it gives a
		// five-question test.
		assertEquals("5 questions", picker.getListView().getAdapter().getItem(0));
		shadowOf(picker).clickOnItem(0);
		next(categories, TestActivity.class);
		assertEquals(5, AppSettings.questions.size());
	}

	@Test
	public void practiceTestAnswersAndNavigation() throws Exception {
		startInBankOrder();
		TestActivity test = practice(0);
		assertEquals(2, test.mode);
		assertEquals("Question 1 of 5 - Drivers' hours and rest periods", text(test, R.id.lblMark));
		assertEquals(5, test.listView.getCount());
		assertFalse(test.findViewById(R.id.PrevQuestion).isEnabled());

		test.findViewById(R.id.NextQuestion).performClick();
		// Next without an answer shows a message and stays on question 0.
		assertEquals("Select one answer to continue", shadowOf(dialog()).getMessage().toString());
		assertEquals(0, test.questionIndex);

		answer(test, 1);
		test.findViewById(R.id.NextQuestion).performClick();
		assertEquals(1, test.questionIndex);
		test.findViewById(R.id.PrevQuestion).performClick();
		assertEquals(0, test.questionIndex);

		test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back asks for confirmation, and the negative button keeps the test open.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(test.isFinishing());

		test.findViewById(R.id.NextQuestion).performClick();
		// answers[0] is not used by the loop, because question 0 was answered before leaving and
		// coming back.
		int[][] answers = {{1}, {2}, {1}, {3}};
		for (int i = 1; i < 4; i++) {
			answer(test, answers[i]);
			test.findViewById(R.id.NextQuestion).performClick();
		}
		assertEquals(4, test.questionIndex);
		// After taps on answers 0, 1 and 2 of the last question, answer 0 ends up unselected.
		answer(test, 0, 1, 2);
		assertFalse(AppSettings.questions.get(4).answers.get(0).selected);
		assertEquals(getString(R.string.finish_test), text(test, R.id.NextQuestion));
		test.findViewById(R.id.NextQuestion).performClick();
		assertTrue(test.isFinishing());
		next(test, TestResultActivity.class);
	}

	/** Finishes a practice test of the first category: every answer right but the second question's. */
	private TestResultActivity practiceWithOneFail() throws Exception {
		TestActivity test = practice(0);
		// Question 2 gets answer 0, the wrong one, so the result is 4 of 5, 80%.
		int[][] answers = {{1}, {0}, {1}, {3}, {0, 2}};
		for (int[] a : answers) {
			answer(test, a);
			test.findViewById(R.id.NextQuestion).performClick();
		}
		return next(test, TestResultActivity.class);
	}

	@Test
	public void resultTabsReviewStoredProgressAndRetry() throws Exception {
		startInBankOrder();
		TestResultActivity result = practiceWithOneFail();
		assertEquals(View.VISIBLE, result.findViewById(R.id.result_practice_layout).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.result_mock_layout).getVisibility());
		assertEquals("Score: 80%", text(result, R.id.lblPercentPractice));
		assertEquals("4 of 5", text(result, R.id.lblPracticeOK));

		ListView list = result.findViewById(R.id.listResult);
		// Tab 1 lists the one failed question and tab 2 the four right ones. Tapping that failed
		// row opens review mode 0 at index 1.
		result.tabs.getChildAt(1).performClick();
		assertEquals(1, list.getCount());
		result.tabs.getChildAt(2).performClick();
		assertEquals(4, list.getCount());
		result.tabs.getChildAt(1).performClick();
		tapRow(list, 0);
		TestActivity review = next(result, TestActivity.class);
		assertEquals(0, review.mode);
		assertEquals(1, review.questionIndex);

		CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		assertEquals(80, (int) CategoriesActivity.categories.get(0).progress);
		// The first category's stored progress is 80, and its progress bar reads 16.
		assertEquals(16, ((AppProgressBar) categories.findViewById(R.id.LST_COMPLETED_BAR)).getProgress());
		BillingManager.setOwnedForTest(SKU, true);
		// isLocked reflects ownership set after the screen was built.
		assertFalse(categories.isLocked(3));

		// Back on the result screen asks for exit confirmation instead of finishing. The retry
		// button starts a new five-question practice in mode 2.
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(result.isFinishing());
		assertEquals(getString(R.string.exit_confirm), shadowOf(dialog()).getMessage().toString());
		result.findViewById(R.id.btnStartTest).performClick();
		TestActivity retry = next(result, TestActivity.class);
		assertEquals(5, retry.questions.size());
		assertEquals(2, retry.mode);
	}

	@Test
	public void scoreMenuEndsPracticeCountingAnsweredOnly() throws Exception {
		startInBankOrder();
		TestActivity test = practice(0);
		answer(test, 1);
		test.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_opc_score));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ending after one answer counts only answered questions, giving 1 of 1.
		assertEquals("1 of 1", text(next(test, TestResultActivity.class), R.id.lblPracticeOK));
	}

	@Test
	public void searchFiltersByAnswerHistoryAndOpensReview() throws Exception {
		startInBankOrder();
		practiceWithOneFail();
		main.findViewById(R.id.Bt_Search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		int[] found = new int[4];
		for (int filter = 0; filter < 4; filter++) {
			search.filterSpinner.setSelection(filter);
			search.findViewById(R.id.btSearchQ).performClick();
			// The search finishes off the main thread, so the test waits for its progress dialog
			// to close before reading the results.
			waitFor(() -> !search.progressDialog.isShowing());
			found[filter] = search.resultsList.getCount();
		}
		// The four filters give 5, 1, 4 and 0 results; the empty search shows a message. Filter 1
		// finds only the failed question, id 2, which then opens in review mode flagged as coming
		// from search.
		assertArrayEquals(new int[]{5, 1, 4, 0}, found);
		assertEquals("No questions match your search", shadowOf(dialog()).getMessage().toString());
		search.filterSpinner.setSelection(1);
		search.findViewById(R.id.btSearchQ).performClick();
		waitFor(() -> !search.progressDialog.isShowing());
		assertEquals("1 question found", text(search, R.id.search_result_text));
		tapRow(search.resultsList, 0);
		TestActivity review = next(search, TestActivity.class);
		assertEquals(0, review.mode);
		assertTrue(review.reviewFromSearch);
		assertEquals(2, review.questions.get(0).id);
	}

	@Test
	public void mostFailedTestComesFirstAndReturnsToMenu() throws Exception {
		startInBankOrder();
		practiceWithOneFail();
		// After one failure, the most-failed test puts question id 2 first. Its result screen's
		// retry button returns to MainActivity instead of starting a new test.
		CategoryStore.createMostFailedTest(2);
		assertEquals(2, AppSettings.questions.get(0).id);
		Intent intent = new Intent(main, TestActivity.class).putExtra("Mode", 2).putExtra("MostFailedMode", 1);
		TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		assertEquals("Question 1 of 2", text(test, R.id.lblMark));
		test.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_opc_score));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestResultActivity result = next(test, TestResultActivity.class);
		result.findViewById(R.id.btnStartTest).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
