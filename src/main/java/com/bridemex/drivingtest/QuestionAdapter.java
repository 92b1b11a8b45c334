/*
 * Lists search results as AnswerView rows; setQuestions swaps the whole list and tells the
 * ListView to redraw.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridemex.drivingtest.data.Question;
import com.bridemex.drivingtest.ui.AnswerView;

import java.util.ArrayList;

/** The questions a search found, one row each. */
public class QuestionAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<Question> questions;

	public QuestionAdapter(Context context) {
		this.context = context;
	}

	/** null empties the list. */
	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set yet, the adapter shows no rows.
		return questions != null ? questions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the ListView gives one; style 0 shows the bold text without
		// the right or wrong mark.
		AnswerView view = convertView != null ? (AnswerView) convertView : new AnswerView(context);
		view.bind(questions.get(position), 0);
		return view;
	}
}
