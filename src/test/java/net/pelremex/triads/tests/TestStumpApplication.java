/*
 * Implements libGDX's Application with every subsystem, the preferences and the clipboard returned
 * as null, so code can call Gdx.app logging and postRunnable with no backend running. A single
 * mutable level filters all logging. It starts at LOG_DEBUG, so all output prints until
 * setLogLevel lowers it. Posted runnables run at once on the caller's thread instead of waiting
 * for a render loop.
 */
package net.pelremex.triads.tests;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Clipboard;

/**
 * Test stand-in for a libGDX Application with no graphics, audio, input or files: it logs to the
 * console and runs posted runnables at once.
 */
public class TestStumpApplication implements Application {
	/**
	 * The level is compared with LOG_ERROR, LOG_INFO and LOG_DEBUG, which rise in that order. For
	 * example, setLogLevel(LOG_INFO) keeps log and error output but drops debug output.
	 */
	private int logLevel = LOG_DEBUG;

	@Override public ApplicationListener getApplicationListener() { return null; }
	@Override public Graphics getGraphics() { return null; }
	@Override public Audio getAudio() { return null; }
	@Override public Input getInput() { return null; }
	@Override public Files getFiles() { return null; }
	@Override public Net getNet() { return null; }

	@Override public void log(String tag, String message) {
		if (logLevel >= LOG_INFO) System.out.println(tag + ": " + message);
	}
	@Override public void log(String tag, String message, Throwable exception) {
		log(tag, message);
		// The stack trace prints whatever the level is, and it goes to stdout so it stays next to
		// its message.
		exception.printStackTrace(System.out);
	}
	@Override public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) System.err.println(tag + ": " + message);
	}
	@Override public void error(String tag, String message, Throwable exception) {
		error(tag, message);
		// Error traces go to stderr, the same stream as the error message.
		exception.printStackTrace();
	}
	@Override public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) System.out.println(tag + ": " + message);
	}
	@Override public void debug(String tag, String message, Throwable exception) {
		debug(tag, message);
		exception.printStackTrace(System.out);
	}
	@Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
	@Override public int getLogLevel() { return logLevel; }

	@Override public ApplicationType getType() { return ApplicationType.Desktop; }
	@Override public int getVersion() { return 0; }
	/**
	 * This reports the JVM's current total heap size, not the memory in use.
	 */
	@Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory(); }
	@Override public long getNativeHeap() { return 0; }
	@Override public Preferences getPreferences(String name) { return null; }
	@Override public Clipboard getClipboard() { return null; }
	/**
	 * The runnable runs synchronously, so work that callers post is already done when this call
	 * returns.
	 */
	@Override public void postRunnable(Runnable runnable) { runnable.run(); }
	@Override public void exit() {}
	@Override public void addLifecycleListener(LifecycleListener listener) {}
	@Override public void removeLifecycleListener(LifecycleListener listener) {}
}
