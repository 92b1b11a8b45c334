/*
 * One answer of a question: its text, whether it is right and whether the user picked it. It is
 * parcelable along with its question.
 */
package com.bridemex.drivingtest.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Answer implements Parcelable {
	public String text;
	public boolean correct, selected;

	public Answer() {
	}

	protected Answer(Parcel in) {
		text = in.readString();
		correct = in.readInt() != 0;
		selected = in.readInt() != 0;
	}

	/**
	 * Fields go in the order the Parcel constructor reads them, with booleans as 0 or 1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(correct ? 1 : 0);
		dest.writeInt(selected ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Answer> CREATOR = new Creator<Answer>() {
		public Answer createFromParcel(Parcel in) {
			return new Answer(in);
		}

		public Answer[] newArray(int size) {
			return new Answer[size];
		}
	};
}
