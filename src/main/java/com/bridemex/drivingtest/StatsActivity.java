/*
 * Builds a two-tab statistics screen: a ViewPager whose fragment adapter supplies the test graph
 * and the topic stats, and a TabLayout tied to the pager that gets custom views, titles and icons
 * from the parallel arrays. When AppSettings.generateTestData is set, onCreate also clears that
 * flag and saves eighteen sample results for the current permission.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.ExamResult;
import com.bridemex.lgvtheorytestfree.R;

/**
 * Shows the test statistics in two tabs: the progress chart of the tests and the topics.
 */
public class StatsActivity extends BaseActivity {

	/**
	 * TAB_TITLES and TAB_ICONS are read by the same index, so they must keep the same length and
	 * order; getCount and getItem use only TAB_TITLES.
	 */
	static int [] TAB_TITLES = { R.string.tab_tests, R.string.tab_topics };
	static int [] TAB_ICONS = { R.drawable.icon_stats, R.drawable.icon_topics };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);
		ViewPager pager = findViewById(R.id.viewpager);
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(pager);

		// reemplazar los iconos y los titulos de las pestañas
		for (int i=0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if(tab != null) {
				tab.setCustomView(R.layout.app_tab_layout);
				tab.setText(getString(TAB_TITLES[i]));
				tab.setIcon(TAB_ICONS[i]);
			}
		}

		// ** sirve para generar y dibujar datos de prueba **
		if (AppSettings.generateTestData) {
			AppSettings.generateTestData = false;
			ExamResult result = new ExamResult();
			{
				int goodAnswers = 5;
				for (int i=0; i < 10; i++) {
					// (int)(goodAnswers*Math.random()) is 0 to goodAnswers-1. With questionCount
					// 100 and goodAnswers 5 this gives failCount 91 to 95; by the tenth run
					// goodAnswers is 14, giving 73 to 86. Against maxFailures 15, none of these
					// runs pass.
					result.failCount = Thresholds.questionCount - goodAnswers - (int)(goodAnswers*Math.random());
					result.correctCount = Thresholds.questionCount - result.failCount;
					result.passed = result.failCount <= Thresholds.maxFailures;
					CategoryStore.saveResult(AppSettings.permission, result);
					++goodAnswers;
				}
			}

			{
				for (int i=0; i < 8; i++) {
					// 10 - random*5 lies in (5, 10], so the cast gives 5 to 10 errors. Each of
					// these is within maxFailures 15, so every run in this block passes.
					int errors = (int) (10 - Math.random()*5);
					result.failCount = errors;
					result.correctCount = Thresholds.questionCount - errors;
					result.passed = errors <= Thresholds.maxFailures;
					CategoryStore.saveResult(AppSettings.permission, result);
				}
			}
		}
	}

	static class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// The switch runs on the title resource at the given position, so a new tab needs both
			// an array entry and a case here; a position with no matching case returns null.
			switch (TAB_TITLES[position]) {
				case R.string.tab_tests:
					f = new TestGraphFragment();
					break;
				case R.string.tab_topics:
					f = new TopicStatsFragment();
					break;
			}
			return f;
		}
	}

}
