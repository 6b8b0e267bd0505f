/*
 * Contract for posting a Runnable, optionally under a thread name.
 */
package net.pelremex.gameframe.utils;

public interface BlockOrNotRunner {

	void postRunnable(Runnable runnable);

	void postRunnable(Runnable runnable, String threadName);

}
