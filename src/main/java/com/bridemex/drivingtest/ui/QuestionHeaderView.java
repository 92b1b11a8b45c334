package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.widget.TextView;

import com.bridemex.drivingtest.data.Question;

/**
 * The question's text over its answers. Style 0 is a question being answered; 1 (review) and 2
 * (review from a search) show it read only, dimmed.
 */
public class QuestionHeaderView extends TextView {

	public QuestionHeaderView(Context context) {
		super(context);
		setTextSize(16);
	}

	public void bind(Question question, int style) {
		setText(question.header);
		setEnabled(style == 0);
	}
}
