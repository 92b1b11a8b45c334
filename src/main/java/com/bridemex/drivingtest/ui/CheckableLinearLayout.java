/*
 * Keeps its own checked flag and mirrors it to the child check box on each change, so the row and
 * its box show the same state.
 */
package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bridemex.lgvtheorytestfree.R;

/** A list row that a ListView checks; its check box shows the state. */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean checked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		CheckBox box = findViewById(R.id.list_check_item);
		// A row without that box still keeps the flag, so isChecked stays correct.
		if (box != null)
			box.setChecked(checked);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
