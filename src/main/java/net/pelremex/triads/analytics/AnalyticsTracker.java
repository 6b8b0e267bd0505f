package net.pelremex.triads.analytics;

import com.badlogic.gdx.Screen;

import net.pelremex.triads.Match;
import net.pelremex.triads.ScreenManager;
import net.pelremex.triads.TritilesGame;

/**
 * A Logger provides an instrument for outside modules to track/interact with analytic viewing.
 * 
 * All methods MUST be able to be called when the application is initializing. For example, 
 * if the logger depends on a SDK, that is not yet initialized, the logger should store the values
 * in some queue.
 */

public interface AnalyticsTracker {
    // Below are some enums representing all the actions that can be taken to an
    // implementation
        // The ways that a match can terminate
        public static enum EndCause {
            WON,
            LOST,
            QUIT,
            APP_CLOSE,
            SAVED,
        }
        
        public static enum ExternalLaunchType {
            UPDATE_APP,
            VIEW_PREMIUM_PAGE,
            RESET_PW,
            RATE_APP;
        }
        
        public static enum LifeCycleStage {
            START,
            STOP,
        }
        
    
    
    /**
     * Called once per match termination; the cause says whether the match finished by play, by
     * leaving, or by being saved for later.
     */
    abstract public void onMatchEnded(TritilesGame.GameType gametype, AnalyticsTracker.EndCause cause);

    @Deprecated
    abstract public void onScreenChanged(String screenName);
    
    /**
     * Implementations may derive a name from the screen object; the logging tracker forwards to
     * the string overload.
     */
    abstract public void onScreenChanged(Screen newScreen);
    
    /**
     * Like every method here, this may arrive before any analytics backend is ready, so
     * implementations must buffer rather than drop it.
     */
    abstract public void onLifecycleChange(LifeCycleStage stage);
    
    abstract public void setOptOut(boolean optOut);
        
    /** create a {@link Match.MatchListener} for the logger */
    abstract public Match.MatchListener buildMatchListener(TritilesGame.GameType type, short matchID, boolean isNew);
    
    abstract public void onMatchStarted(TritilesGame.GameType gametype, boolean isNew);

    /** track whenever the user triggers a dialog popup. */
    abstract public void onDialog(ScreenManager.DialogType type);
    
    abstract public void onAllowNotifications(boolean newValue);
    
    /** Tracks when an external app is launched from inside Tritiles. 
     * @param dialogType that the app was launched from */
    abstract public void onExternalLaunch(ExternalLaunchType type, ScreenManager.DialogType dialogType);
    
    abstract public void onSoundVolumeChanged(int newVolumeVal);
    abstract public void onMusicVolumeChanged(int newVolumeVal);
    
    /**
     * timeSinceStart is an elapsed count in whatever unit the caller measures; it is passed
     * through unchanged.
     */
    abstract public void logLoadTime(String sceneTag, long timeSinceStart, String label);
}
