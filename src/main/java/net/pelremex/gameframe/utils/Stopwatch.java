/*
 * Millisecond stopwatch whose only state is the start time, with Long.MIN_VALUE meaning not
 * running. start must come before elapsed or stopAndClear, and those two throw
 * IllegalStateException otherwise; calling start while already running also throws. stopAndClear
 * returns the elapsed time and resets the stopwatch so start can be called again. Every method
 * synchronizes on the instance.
 */
package net.pelremex.gameframe.utils;

import com.badlogic.gdx.utils.TimeUtils;

public class Stopwatch {

	private static final long START_TIME_UNSET = Long.MIN_VALUE;
	private long startTime = START_TIME_UNSET;

	public synchronized Stopwatch start() {
		if (startTime != START_TIME_UNSET) {
			throw new IllegalStateException();
		}
		startTime = TimeUtils.millis();
		return this;
	}

	public synchronized long elapsed() {
		if (startTime == START_TIME_UNSET) {
			throw new IllegalStateException();
		}
		return TimeUtils.millis() - startTime;
	}

	public synchronized long stopAndClear() {
		if (startTime == START_TIME_UNSET) {
			throw new IllegalStateException();
		}
		long ret = TimeUtils.millis() - startTime;
		startTime = START_TIME_UNSET;
		return ret;
	}

	public synchronized boolean isRunning() {
		return startTime != START_TIME_UNSET;
	}

}
