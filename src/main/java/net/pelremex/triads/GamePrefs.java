/*
 * Keeps user settings in one process-wide instance backed by libGDX Preferences.
 * initializeGamePrefs creates the instance around an analytics tracker, and get returns it.
 * loadSaved must run before the skin and volume getters, which treat -1 as not yet loaded. Each
 * setter writes its value and flushes at once, updates the field, reports to the tracker where it
 * applies, and notifies registered listeners synchronously.
 */
package net.pelremex.triads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.screen.skins.BoardSkinMaster;

public class GamePrefs {

	public static final boolean DEFAULT_ALLOW_NOTIFICATIONS = true;
	private static final boolean DEFAULT_ANALYTICS_OPT_IN = true;
	private static final float DEFAULT_MUSIC_VOLUME = 0.5f;
	private static final int DEFAULT_SKIN_ID = BoardSkinMaster.SKIN_CIRCUIT_BOARD_1;
	private static final float DEFAULT_SOUND_VOLUME = 1.0F;
	/**
	 * Set once by initializeGamePrefs and never cleared; get throws until then.
	 */
	private static GamePrefs INSTANCE;
	/**
	 * -1 means loadSaved has not run; the getters check for it.
	 */
	private int skinMasterID = -1;
	private float soundVol = -1;
	private float musicVol = -1;
	private boolean allowTracking = false;
	/**
	 * Starts at the default rather than a sentinel, so getAllowNotifications answers even before
	 * loadSaved.
	 */
	private boolean allowNotifications = DEFAULT_ALLOW_NOTIFICATIONS;
	/**
	 * Unordered array with initial capacity 4, so removing a listener may change the order of the
	 * rest.
	 */
	private final Array<GamePrefsListener> listeners = new Array<GamePrefsListener>(false, 4);
	private final AnalyticsTracker tracker;

	private GamePrefs(AnalyticsTracker tracker) {
		this.tracker = tracker;
	}

	public static GamePrefs get() {
		if (INSTANCE == null) {
			throw new IllegalStateException();
		}
		return INSTANCE;
	}

	/**
	 * Idempotent
	 */
	public static GamePrefs initializeGamePrefs(AnalyticsTracker tracker) {
		GamePrefs prefs;
		// A later call returns the existing instance and ignores its argument, even when that
		// argument is null.
		if (INSTANCE != null) {
			prefs = INSTANCE;
		} else {
			if (tracker == null) {
				throw new IllegalArgumentException();
			}
			INSTANCE = new GamePrefs(tracker);
			prefs = INSTANCE;
		}
		return prefs;
	}

	public void loadSaved() {
		final Preferences pref = getLowLevelPrefs();
		soundVol = pref.getFloat(PreferenceInfo.PROPERTY_SOUND_VOLUME, DEFAULT_SOUND_VOLUME);
		musicVol = pref.getFloat(PreferenceInfo.PROPERTY_MUSIC_VOLUME, DEFAULT_MUSIC_VOLUME);
		skinMasterID = pref.getInteger(PreferenceInfo.PROPERTY_CHOSEN_SKIN, DEFAULT_SKIN_ID);
		allowTracking = pref.getBoolean(PreferenceInfo.PROPERTY_ANALYTICS_OPT_IN, DEFAULT_ANALYTICS_OPT_IN);
		allowNotifications = pref.getBoolean(PreferenceInfo.PROPERTY_ALLOW_NOTIFICATIONS,
				DEFAULT_ALLOW_NOTIFICATIONS);
		// Tracker opt-out is the inverse of the stored opt-in flag.
		tracker.setOptOut(!allowTracking);
		// Listeners are notified on every load, whether or not any value differed.
		fireChange();
	}

	public int getSkinMasterID() {
		if (skinMasterID == -1) {
			throw new IllegalStateException("GamePrefs called without loading first");
		}
		return skinMasterID;
	}

	public void setSkinMasterID(int skinMasterID) {
		// Writes only on a real change, so choosing the current skin again neither flushes nor
		// notifies.
		if (this.skinMasterID != skinMasterID) {
			final Preferences pref = getLowLevelPrefs();
			pref.putInteger(PreferenceInfo.PROPERTY_CHOSEN_SKIN, skinMasterID);
			pref.flush();
			this.skinMasterID = skinMasterID;
			fireChange();
		}
	}

	public float getSoundVol() {
		if (soundVol == -1) {
			throw new IllegalStateException("GamePrefs called without loading first");
		}
		return soundVol;
	}

	public void setSoundVol(float soundVol) {
		// Unlike setMusicVol, this setter refuses to run before loadSaved.
		if (this.soundVol == -1) {
			throw new IllegalStateException("GamePrefs called without loading first");
		}
		if (soundVol > 1 || soundVol < 0) {
			throw new IllegalArgumentException("given: " + soundVol);
		}
		if (this.soundVol != soundVol) {
			final Preferences pref = getLowLevelPrefs();
			pref.putFloat(PreferenceInfo.PROPERTY_SOUND_VOLUME, soundVol);
			pref.flush();
			this.soundVol = soundVol;
			// The tracker gets tenths truncated toward zero: 0.75 gives 7, and 1.0 gives 10.
			tracker.onSoundVolumeChanged((int) (soundVol * 10f));
			fireChange();
		}
	}

	public float getMusicVol() {
		if (musicVol <= -1) {
			throw new IllegalStateException("GamePrefs called without loading first");
		}
		return musicVol;
	}

	public void setMusicVol(float musicVol) {
		if (musicVol > 1 || musicVol < 0) {
			throw new IllegalArgumentException("given: " + musicVol);
		}
		// The float comparison is exact, so any different value, however close, is written.
		if (this.musicVol != musicVol) {
			final Preferences pref = getLowLevelPrefs();
			pref.putFloat(PreferenceInfo.PROPERTY_MUSIC_VOLUME, musicVol);
			pref.flush();
			this.musicVol = musicVol;
			tracker.onMusicVolumeChanged((int) (musicVol * 10f));
			fireChange();
		}

	}

	/**
	 * Fetched on every use rather than cached; all settings share the one store named by
	 * TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY.
	 */
	private static final Preferences getLowLevelPrefs() {
		return Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
	}

	/**
	 * Persists, updates the tracker and notifies listeners on every call, even when the value is
	 * unchanged.
	 */
	public void setAnalyticsOptIn(boolean optIn) {
		allowTracking = optIn;
		final Preferences prefs = getLowLevelPrefs();
		prefs.putBoolean(PreferenceInfo.PROPERTY_ANALYTICS_OPT_IN, optIn);
		prefs.flush();
		tracker.setOptOut(!optIn);
		fireChange();
	}

	public void setAllowNotifications(boolean allow) {
		// The value is written and flushed on every call, but the tracker and listeners hear only
		// of actual changes.
		final Preferences pref = getLowLevelPrefs();
		pref.putBoolean(PreferenceInfo.PROPERTY_ALLOW_NOTIFICATIONS, allow);
		pref.flush();

		if (allowNotifications != allow) {
			allowNotifications = allow;
			tracker.onAllowNotifications(allow);
			fireChange();
		}
	}

	private void fireChange() {
		for (GamePrefsListener l : listeners) {
			l.onPrefsChanged();
		}
	}

	public boolean optedIn() {
		return allowTracking;
	}

	public void addListener(GamePrefsListener listener) {
		// Compares by identity, so the same listener object is never held twice.
		if (!listeners.contains(listener, true)) {
			listeners.add(listener);
		}
	}

	public void removeListener(GamePrefsListener listener) {
		listeners.removeValue(listener, true);
	}

	public static interface GamePrefsListener {
		void onPrefsChanged();
	}

	/**
	 * @return whether or not to display notifications; true by default
	 */
	public boolean getAllowNotifications() {
		return allowNotifications;
	}
}
