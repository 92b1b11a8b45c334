/*
 * Counts of right and wrong questions from one marking, its percent score and whether it passed.
 */
package com.bridemex.drivingtest.data;

public class ExamResult {
	public int correctCount, failCount;
	public float score;
	public boolean passed;
}
