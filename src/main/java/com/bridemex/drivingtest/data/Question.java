/*
 * One question with its answers and the user's state; writing and reading a Parcel carries the
 * whole object, answers included. The database fills id through timesCorrect, and computeResult
 * sets correct and raises the counters.
 */
package com.bridemex.drivingtest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Question implements Parcelable {
	public int id, categoryId;
	public String header, explanation, imageName, videoName;
	/**
	 * Starts empty; loadQuestions appends answers in id order.
	 */
	public ArrayList<Answer> answers = new ArrayList<>();
	public int requiredAnswers;
	public boolean multiSelect;
	public boolean flagged, correct;
	public int index, timesAnswered, timesCorrect;

	public Question() {
	}

	protected Question(Parcel in) {
		id = in.readInt();
		categoryId = in.readInt();
		header = in.readString();
		explanation = in.readString();
		imageName = in.readString();
		videoName = in.readString();
		// Answers are read with Answer.CREATOR, matching writeTypedList in writeToParcel.
		answers = in.createTypedArrayList(Answer.CREATOR);
		requiredAnswers = in.readInt();
		multiSelect = in.readInt() != 0;
		flagged = in.readInt() != 0;
		correct = in.readInt() != 0;
		index = in.readInt();
		timesAnswered = in.readInt();
		timesCorrect = in.readInt();
	}

	/**
	 * The order must match the Parcel constructor, or every later field is read shifted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(categoryId);
		dest.writeString(header);
		dest.writeString(explanation);
		dest.writeString(imageName);
		dest.writeString(videoName);
		dest.writeTypedList(answers);
		dest.writeInt(requiredAnswers);
		dest.writeInt(multiSelect ? 1 : 0);
		dest.writeInt(flagged ? 1 : 0);
		dest.writeInt(correct ? 1 : 0);
		dest.writeInt(index);
		dest.writeInt(timesAnswered);
		dest.writeInt(timesCorrect);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Question> CREATOR = new Creator<Question>() {
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};
}
