/*
 * Built from layout attributes with the platform's horizontal style; the maximum of 100 lets
 * callers pass a percent as it is.
 */
package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar from 0 to 100. */
public class AppProgressBar extends ProgressBar {

	public AppProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
