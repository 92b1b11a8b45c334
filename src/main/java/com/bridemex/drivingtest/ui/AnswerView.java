package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridemex.drivingtest.data.Question;
import com.bridemex.lgvtheorytestfree.R;

/**
 * A question's text as a list row. Style 2 is a result row with the right or wrong mark; any other
 * style is the question row of the test screen, in bold.
 */
public class AnswerView extends LinearLayout {

	private final ImageView icon;
	private final TextView text;

	public AnswerView(Context context) {
		super(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		addView(icon);
		text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		text.setTextSize(16);
		addView(text);
	}

	public void bind(Question question, int style) {
		text.setText(question.header);
		text.setTypeface(style == 2 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		icon.setVisibility(style == 2 ? View.VISIBLE : View.GONE);
		icon.setImageResource(question.correct ? R.drawable.right : R.drawable.bad);
	}
}
