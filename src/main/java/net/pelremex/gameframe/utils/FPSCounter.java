/*
 * Measures frames per second: call update once per frame, and getFPS reports how many frames were
 * counted in the last window of at least 1000 ms.
 */
package net.pelremex.gameframe.utils;

import com.badlogic.gdx.utils.TimeUtils;

public class FPSCounter {

	private static final float RECALCULATE_REFRESH_RATE = 1000.0f; // ms
	private long lastRecalcTime;
	private int fps = 0;
	private int framesSinceLastRecalc = 0;

	public void update() {
		framesSinceLastRecalc++;
		final long now = TimeUtils.millis();
		// lastRecalcTime starts at 0, so the first update always recalculates and reports 1.
		if ((now - lastRecalcTime) >= RECALCULATE_REFRESH_RATE) {
			lastRecalcTime = now;
			fps = framesSinceLastRecalc;
			framesSinceLastRecalc = 0;
		}
	}
	public int getFPS() {
		return fps;
	}
}
