/*
 * Shows the outcome of a finished test and lets the user review the answers, retry or leave. On
 * first creation it reads the mode and categories from the intent, takes the questions from
 * AppSettings and scores them inside one BEGIN/COMMIT: as a test in modes 1, 3 and 4, or as
 * practice otherwise. After recreation it restores all of this from the saved bundle instead.
 * initViews wires three filter tabs to a ResultAdapter, and updateResultViews shows either the
 * mock summary or the practice summary.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iteration.ads.common.listener.AdListener;
import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.ExamResult;
import com.bridemex.drivingtest.data.Journal;
import com.bridemex.drivingtest.data.Question;
import com.bridemex.drivingtest.ui.AnswerView;
import com.bridemex.drivingtest.ui.SimpleTabWidget;
import com.bridemex.lgvtheorytestfree.R;

import lib.ads.AdsManager;

import java.util.ArrayList;

/**
 * Shows the result of a test: a summary with the result and the score, and the list of
 * answered questions filtered by all, wrong or right answers.
 */
public class TestResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * These values equal the tab indexes, because onTabChanged passes the index straight to
	 * filterItems and initViews adds the tabs in the order all, wrong, right.
	 */
	private static final int VIEW_NORMAL = 0;
	private static final int VIEW_FAILS = 1;
	private static final int VIEW_GOOD = 2;

	/**
	 * Modes 1, 3 and 4 are scored as a test and shown in the mock layout, and any other mode as
	 * practice. mostFailedMode only changes what the start button does in mode 2.
	 */
	int mode;
	int mostFailedMode;
	int filter;

	LinearLayout practiceLayout;
	TextView practicePercentLabel;
	TextView practiceOkLabel;

	LinearLayout mockLayout;
	TextView pointsLabel;
	TextView mockQuestionsLabel;
	TextView mockResultLabel;
	SimpleTabWidget tabs;
	ListView resultList;
	ResultAdapter resultAdapter;
	private Button startTestButton;

	public ArrayList<Question> questions;
	ExamResult examResult;
	/**
	 * Set only from the ad listener, so onResume keeps requesting the interstitial until one is
	 * actually shown. It is not saved in the bundle, so it starts false again after recreation.
	 */
	boolean adShown = false;
	private ArrayList<Category> categories;
	private int testQuestionCount;

	/**
	 * Used as the yes-callback of the exit dialog; it records the finish reason in AppSettings
	 * before closing.
	 */
	private void onExitConfirmed(DialogInterface dialog, int which) {
		AppSettings.finishReason = "test_finish";
		finish();
	}

	private class ResultAdapter extends BaseAdapter {

		Context context;
		ArrayList<Question> items;

		public ResultAdapter(Context context) {
			this.context = context;
			items = new ArrayList<Question>();
		}

		/**
		 * Rebuilds items from the activity's questions and writes each kept question's position in
		 * the full list to question.index, which onItemClick passes to TestActivity. Example: with
		 * answers right, wrong, right and VIEW_FAILS, items holds one question whose index is 1.
		 */
		void filterItems(int viewMode) {
			items.clear();
			for (int i=0; i < questions.size(); i++) {
				Question question = questions.get(i);
				if (viewMode == VIEW_GOOD && !question.correct)
					continue;
				if (viewMode == VIEW_FAILS && question.correct)
					continue;
				question.index = i;
				items.add(question);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnswerView view;
			// Recycled rows are reused; every row this adapter makes is an AnswerView, so the cast
			// holds.
			if (convertView == null)
				view = new AnswerView(context);
			else
				view = (AnswerView)convertView;

			Question question = (Question)getItem(position);
			view.bind(question, 2);
			return view;
		}
	}

	private void updateResultViews() {
		if (mode == 1 || mode == 3 || mode == 4) {
			practiceLayout.setVisibility(View.GONE);
			mockLayout.setVisibility(View.VISIBLE);

			mockResultLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, examResult.passed ? R.drawable.right_green : R.drawable.bad_red, 0);
			mockResultLabel.setText(examResult.passed ? R.string.test_pass : R.string.test_fail);

			// The total is correct plus failed, e.g. 87 correct and 13 failed pass 87 and 100 to
			// the format.
			mockQuestionsLabel.setText(getString(R.string.result_test, examResult.correctCount, examResult.correctCount + examResult.failCount));
			pointsLabel.setText(getString(R.string.correct_fmt, examResult.score));
		}
		else {
			practiceLayout.setVisibility(View.VISIBLE);
			mockLayout.setVisibility(View.GONE);

			practicePercentLabel.setText(getString(R.string.correct_fmt, examResult.score));
			practiceOkLabel.setText(getString(R.string.result_test, examResult.correctCount, examResult.correctCount + examResult.failCount));
		}
	}

	private void startRetryTest() {
		// startNextTest runs this on a new thread, so the test preparation and the start of
		// TestActivity in mode 2, with the same categories and question count, happen off the main
		// thread; this screen then finishes.
		CategoryStore.prepareTest(categories, AppSettings.permission, testQuestionCount, false);
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("Mode", 2);
		intent.putExtra("MostFailedMode", 0);
		intent.putExtra("Question", 0);
		intent.putExtra("m_Categorias", categories);
		intent.putExtra("m_iTestQuestions", testQuestionCount);
		startActivityForResult(intent, 0);
		finish();
	}

	private void startNextTest() {
		SoundPlayer.play(R.raw.click, this);
		// Modes 1 and 3, or mode 2 with a nonzero mostFailedMode, go back to the menu. Everything
		// else, such as mode 0, mode 4, or mode 2 with mostFailedMode 0, prepares a retry.
		if (mode == 1 || mode == 3 || (mode == 2 && mostFailedMode != 0)){
			AppSettings.returnToMenu(this, true);
		} else {
			new Thread(this::startRetryTest).start();
		}
	}

	private void showExitDialog() {
		String title = getString(R.string.exit);
		String msg = getString(R.string.exit_confirm);
		AppSettings.showConfirmDialog(this, title, msg,
				getString(R.string.no), getString(R.string.yes), null, this::onExitConfirmed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_result);

		// A recreated activity restores the scored result from the bundle rather than scoring and
		// saving the test again. The questions are also put back into AppSettings.questions, where
		// first creation took them from.
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("Mode");
			mostFailedMode = savedInstanceState.getInt("MostFailedMode");
			questions = savedInstanceState.getParcelableArrayList("List_Questions");
			AppSettings.questions = questions;
			filter = savedInstanceState.getInt("filter");
			categories = savedInstanceState.getParcelableArrayList("m_Categorias");
			testQuestionCount = savedInstanceState.getInt("m_iTestQuestions");

			examResult = new ExamResult();
			examResult.correctCount = savedInstanceState.getInt("nCorrectas");
			examResult.failCount = savedInstanceState.getInt("nFallos");
			examResult.score = savedInstanceState.getFloat("score");
			examResult.passed = savedInstanceState.getBoolean("pass");
		}
		else {
			mode = getIntent().getExtras().getInt("Mode");
			mostFailedMode = getIntent().getExtras().getInt("MostFailedMode");
			questions = AppSettings.questions;
			categories = getIntent().getExtras().getParcelableArrayList("m_Categorias");
			testQuestionCount = getIntent().getExtras().getInt("m_iTestQuestions");
			Journal journal = CategoryStore.getDatabase();
			// BEGIN and COMMIT wrap the scoring calls and the save in one transaction on the
			// store's journal.
			journal.execSql("BEGIN");
			if (mode == 1 || mode == 3 || mode == 4) {
				examResult = CategoryStore.computeTestResult(questions);
				// Mode 4 is scored as a test, but its result is not added to the saved statistics.
				if(mode != 4)
					CategoryStore.saveResult(AppSettings.permission, examResult);
			} else
				examResult = CategoryStore.computePracticeResult(questions);
			journal.execSql("COMMIT");

			// On first creation the list starts unfiltered, showing all questions.
			filter = VIEW_NORMAL;
		}

		// initViews must run before updateResultViews, which uses the labels and layouts it looks
		// up.
		initViews();
		updateResultViews();
		MainActivity.setPromotionShown(this, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exit, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position refers to the filtered items, so the full-list index stored by filterItems
		// is what gets sent.
		Question question = resultAdapter.items.get(position);
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("Question", question.index);
		intent.putExtra("Mode", 0);
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// the back key asks for confirmation before leaving
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		if (menuId == R.id.mnu_opc_exit) {
			showExitDialog();
		}
		// Returns true for every item, so items other than exit are consumed as well.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!adShown) {
			AdsManager.showInterstitial(this,
					getString(R.string.anuncio_admob),
					getString(R.string.app_huawei_interstitial_uuid),
					new AdListener(){
						@Override
						public void onAdShown() {
							adShown = true;
						}
					});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate; missing keys would come back as zero,
		// false or null after recreation.
		outState.putInt("Mode", mode);
		outState.putInt("MostFailedMode", mostFailedMode);
		outState.putParcelableArrayList("List_Questions", questions);
		outState.putInt("filter", filter);
		outState.putInt("nCorrectas", examResult.correctCount);
		outState.putInt("nFallos", examResult.failCount);
		outState.putFloat("score", examResult.score);
		outState.putBoolean("pass", examResult.passed);
		outState.putParcelableArrayList("m_Categorias", categories);
		outState.putInt("m_iTestQuestions", testQuestionCount);
		super.onSaveInstanceState(outState);
	}

	public void initViews() {

		practiceLayout = findViewById(R.id.result_practice_layout);
		practicePercentLabel = findViewById(R.id.lblPercentPractice);
		practiceOkLabel = findViewById(R.id.lblPracticeOK);

		mockLayout = findViewById(R.id.result_mock_layout);
		pointsLabel = findViewById(R.id.lblPoints);
		mockQuestionsLabel = findViewById(R.id.lblQuestionsMock);
		mockResultLabel = findViewById(R.id.lblTestResult);

		tabs = findViewById(R.id.tabs);
		tabs.setLayout(R.layout.app_tab_indicator);
		tabs.addTab(getString(R.string.tab_all));
		tabs.addTab(getString(R.string.tab_wrong));
		tabs.addTab(getString(R.string.tab_right));
		tabs.setOnTabChangedListener(new SimpleTabWidget.OnTabChangedListener() {
			@Override
			public void onTabChanged(int index) {
				filter = index;
				resultAdapter.filterItems(index);
				// The filtered list can be shorter than before, so the list scrolls back to the
				// first row.
				resultList.setSelection(0);
			}
		});

		resultList = findViewById(R.id.listResult);
		resultList.setOnItemClickListener(this);
		resultAdapter = new ResultAdapter(this);
		resultList.setAdapter(resultAdapter);
		// Applies the current filter, either the restored one or VIEW_NORMAL, so the list matches
		// it from the start.
		resultAdapter.filterItems(filter);

		startTestButton = findViewById(R.id.btnStartTest);
		startTestButton.setOnClickListener(this::onStartButtonClick);
	}

	private void onStartButtonClick(View view) {
		startNextTest();
	}
}
