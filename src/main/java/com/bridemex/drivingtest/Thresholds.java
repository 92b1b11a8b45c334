/*
 * Holds the shared test limits: questions per test, pass score, maximum failures and the fixed top
 * score.
 */
package com.bridemex.drivingtest;

/** Default test thresholds */
public class Thresholds {
	public static int questionCount = 100;
	public static int passScore = 85;
	public static int maxFailures = 15;
	public static final int maxScore = 100;
}
