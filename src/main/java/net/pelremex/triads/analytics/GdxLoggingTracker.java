/*
 * Writes each analytics callback as one line through the libGDX application logger, under a fixed
 * tag, so the events can be read in the log. No state is kept between calls. The Screen overload
 * turns the screen into a string and hands it to the String overload. buildMatchListener returns a
 * new anonymous listener that logs match events together with the isNew flag captured when it was
 * built.
 */
package net.pelremex.triads.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.Player;
import net.pelremex.triads.ScreenManager;
import net.pelremex.triads.TritilesGame;

/** A dummy implementation for testing. */
public class GdxLoggingTracker implements AnalyticsTracker {
    
    /**
     * Tag passed to every Gdx.app.log call here, so these lines can be filtered out of the rest of
     * the log.
     */
    private static final String TAG = "AnalyticsTracker[Dummy]";

    public GdxLoggingTracker() { }

    @Override
    public void onSoundVolumeChanged(int newVal) {
        Gdx.app.log(TAG, "onSoundVolumeChanged: " + newVal);
    }


    @Override
    public void onMusicVolumeChanged(int newVal) {
        Gdx.app.log(TAG, "onMusicVolumeChanged: " + newVal);
    }


    @Override
    public void onMatchEnded(TritilesGame.GameType type, AnalyticsTracker.EndCause endCause) {
        Gdx.app.log(TAG, "onMatchEnded: type: " + type + " endCause: " + endCause);
    }

    @Override
    public void onMatchStarted(TritilesGame.GameType type, boolean isNew) {
        Gdx.app.log(TAG, "onMatchStarted: "
                + " type: " + type
                + " is new:" + isNew);
    }

    @Override
    public void onScreenChanged(String screenName) {
        Gdx.app.log(TAG, "onScreenChanged: " + screenName);
    }
    
    @Override
    public void onLifecycleChange(LifeCycleStage stage) {
        Gdx.app.log(TAG, "onLifecycleChange: " + stage);
    }

    @Override
    public void setOptOut(boolean optOut) {
        Gdx.app.log(TAG, "setOptOut: " + optOut);
    }
    
    @Override 
    public Match.MatchListener buildMatchListener(final TritilesGame.GameType type, final short matchID, final boolean isNew) {
        // Each call builds a fresh listener; the final parameters are captured by it, which is how
        // isNew can be printed later.
        return new Match.MatchListener() {
            @Override
            public void onMoveMade(Player p, GameMove move, short nextPlayer) {
                // Moves get only a fixed message; the player, move and next turn are not printed.
                Gdx.app.log(TAG, "matchListener.oneMoveMade: No loggers do anything here ");
            }
            
            @Override
            public void onMatchEvent(Match.MatchListener.MatchEvent event) {
                // Prints the isNew flag captured when the listener was built.
                Gdx.app.log(TAG, "matchListener.onMatchEvent: "
                        + event.type
                        + " player #" + event.playerID
                        + " isMatchNew? " + isNew); 
            }
        };
    }

    @Override
    public void onExternalLaunch(ExternalLaunchType type, ScreenManager.DialogType dialogType) {
        Gdx.app.log(TAG, "onExternalLaunch -- type: " + type + "  prompt: " + dialogType);
    }

    @Override
    public void onDialog(ScreenManager.DialogType type) {
        Gdx.app.log(TAG, "onDialog: " + type);
    }

    @Override
    public void onAllowNotifications(boolean isAllowing) {
        Gdx.app.log(TAG, "onAllowNotifications: " + isAllowing);
    }

    @Override
    public void logLoadTime(String scene, long timeSinceStart, String label) {
        // timeSinceStart is printed exactly as given, with no unit conversion.
        Gdx.app.log(TAG, "logLoadTime -- name: " + scene + "  elapsed: " + timeSinceStart + " label: " + label);
    }

    @Override
    public void onScreenChanged(Screen newScreen) {
        // Goes through the String overload, so Screen changes appear under the same
        // "onScreenChanged:" prefix, with a suffix added to the screen's toString().
        onScreenChanged(newScreen.toString() + "(GWT friendly-ugliness)");
    }

}
