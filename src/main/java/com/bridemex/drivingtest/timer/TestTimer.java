/*
 * Passes the total time and tick interval, in milliseconds, to CountDownTimer; subclasses supply
 * onTick and onFinish.
 */
package com.bridemex.drivingtest.timer;

import android.os.CountDownTimer;

/** The mock test's clock. */
public abstract class TestTimer extends CountDownTimer {

	public TestTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
