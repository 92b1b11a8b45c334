/*
 * Builds a horizontal row of tabs by inflating one TextView per title from the layout given to
 * setLayout, so setLayout must be called before the first addTab. Clicking a tab marks only that
 * tab as selected and reports its index to the listener, if one is set.
 */
package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of text tabs; one is selected at a time. */
public class SimpleTabWidget extends LinearLayout {

	public interface OnTabChangedListener {
		void onTabChanged(int index);
	}

	private int layoutId;
	private OnTabChangedListener listener;

	public SimpleTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The layout of one tab: its root is a TextView. */
	public void setLayout(int layoutId) {
		this.layoutId = layoutId;
	}

	public void addTab(String title) {
		TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		tab.setText(title);
		// The index is the child count before the add, so tabs are numbered 0, 1, 2 in the order
		// they are added, and the first tab starts out selected.
		final int index = getChildCount();
		tab.setSelected(index == 0);
		tab.setOnClickListener(v -> selectTab(index));
		// A width of 0 with weight 1 makes every tab share the row's width equally.
		addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the selection of every other tab. The listener is called even when the tab was
	 * already selected.
	 */
	void selectTab(int index) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == index);
		if (listener != null)
			listener.onTabChanged(index);
	}
}
