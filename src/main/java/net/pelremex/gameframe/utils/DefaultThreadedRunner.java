/*
 * Wraps each posted Runnable in a Thread carrying the given or default name and calls that
 * Thread's run method directly, so the work finishes before postRunnable returns.
 */
package net.pelremex.gameframe.utils;

public class DefaultThreadedRunner implements BlockOrNotRunner {

	private static final String DEFAULT_THREAD_NAME = "DefaultThreadedRunner";

	public void postRunnable(Runnable runnable, String threadName) {
		final Thread thread = new Thread(runnable, threadName);
		thread.run();
	}

	public void postRunnable(Runnable runnable) {
		postRunnable(runnable, DEFAULT_THREAD_NAME);
	}

}
