/*
 * A permission's saved test scores in order, with counts and pass rate.
 */
package com.bridemex.drivingtest.data;

import java.util.ArrayList;

public class Progress {
	public static class Result {
		public float value;
	}

	public ArrayList<Result> results = new ArrayList<>();
	public int testsTaken, testsPassed;
	public float passPercent;
}
