/*
 * Fills the statistics tab with a chart of the saved result values for the current permission,
 * plus the number of tests taken, tests passed and the pass percentage. onCreateView inflates the
 * layout. onActivityCreated then loads the progress from CategoryStore, rebuilds graphEntries,
 * adds a new GraphView to the container and fills in the labels.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.Progress;
import com.bridemex.lgvtheorytestfree.R;

import java.util.ArrayList;

/**
 * Tab with the progress chart of the tests taken and the totals of tests taken and passed.
 */
public class TestGraphFragment extends Fragment {

	public LinearLayout graphContainer;
	public GraphView graphView;
	public ArrayList<GraphPoint> graphEntries;

	public TestGraphFragment() {
		// This list is refilled each time the view is set up, not here.
		graphEntries = new ArrayList<>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();

		graphContainer = v.findViewById(R.id.TestGraph);
		Progress progress = CategoryStore.loadProgress(AppSettings.permission);
		graphEntries.clear();
		for (int i=0; i < progress.results.size(); i++) {
			GraphPoint entry = new GraphPoint(progress.results.get(i).value);
			graphEntries.add(entry);
		}
		// With no saved results the warning is shown, but the empty chart is still built, so the
		// totals below are filled in either way.
		if(progress.results.size() == 0) {
			AppSettings.showMessage(getActivity(),
					getString(R.string.warning),
					getString(R.string.no_progress),
					getString(R.string.ok));
		}
		graphView = new GraphView(getContext(), graphEntries, "", 0, true);
		graphContainer.addView(graphView);

		TextView lblTests = v.findViewById(R.id.lbl_test_taken);
		lblTests.setText(String.valueOf(progress.testsTaken));
		lblTests = v.findViewById(R.id.lbl_test_passed);
		lblTests.setText(String.valueOf(progress.testsPassed));
		TextView lblPercentPassed = v.findViewById(R.id.lbl_percent_passed);
		// "%.1f%%" prints one decimal place and a literal percent sign, e.g. 66.666 becomes 66.7%;
		// the decimal separator follows the default locale.
		lblPercentPassed.setText(String.format("%.1f%%", progress.passPercent));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.graph_stats_tab, container, false);
	}
}
