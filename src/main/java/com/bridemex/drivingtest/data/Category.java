/*
 * A category row: id, name and image come from the categories table, questionCount and progress
 * from updateCategoryStats, and selected marks it for prepareTest.
 */
package com.bridemex.drivingtest.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
	public int id;
	public String name;
	public String image;
	public boolean selected;
	public int questionCount;
	/**
	 * Percent of its questions answered right at least once, from 0 to 100.
	 */
	public float progress;

	public Category() {
	}

	protected Category(Parcel in) {
		id = in.readInt();
		name = in.readString();
		image = in.readString();
		selected = in.readInt() != 0;
		questionCount = in.readInt();
		progress = in.readFloat();
	}

	/**
	 * Written in the order the Parcel constructor reads, with booleans as 0 or 1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(questionCount);
		dest.writeFloat(progress);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
