/*
 * Routes the game between its screens, keeps a short back-history, and shows the shared pop-up
 * dialogs. Each open method builds a screen, sets spinner or load options on it, and passes it to
 * setScreen. setScreen prunes the history, pushes the outgoing screen, and hands the new one to
 * the game; openLastPage pops that history or falls back to the main menu. HelperDialogs builds
 * nag dialogs through the current screen's dialog hook and reports each one to the analytics
 * tracker. NagMaster limits how often interstitial ads are shown, using timestamps kept in the
 * game's preferences store, and its load must run before save or considerInterstitial, which throw
 * otherwise.
 */
package net.pelremex.triads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.pelremex.gameframe.utils.Stopwatch;
import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.screen.LoadingScreen;
import net.pelremex.triads.screen.MatchScreen;
import net.pelremex.triads.screen.TriadsScreen;
import net.pelremex.triads.screen.menus.AccountCreationScreen;
import net.pelremex.triads.screen.menus.ActiveNetworkGameSelectScreen;
import net.pelremex.triads.screen.menus.EgoInviteListScreen;
import net.pelremex.triads.screen.menus.FinishedNetworkGameSelectScreen;
import net.pelremex.triads.screen.menus.InviteListSelectScreen;
import net.pelremex.triads.screen.menus.LoginScreen;
import net.pelremex.triads.screen.menus.MainMenuScreen;
import net.pelremex.triads.screen.menus.NetworkMenu;
import net.pelremex.triads.screen.menus.NewMatchMenu;
import net.pelremex.triads.screen.menus.SettingsScreen;
import net.pelremex.triads.screen.menus.TutorialScreen;
import net.pelremex.triads.screen.menus.UserProfileScreen;
import net.pelremex.triads.screen.menus.UserSearchMenu;

//Go back button jumps directly out of a loading screen and through to a previous screen
public class ScreenManager {
    /**
     * setScreen only drops the oldest entry when size is greater than this, so the history reaches
     * two entries before it is trimmed: pushes take it from 0 to 1 to 2, and each later push
     * removes index 0 and adds one, so it stays at 2.
     */
    private static final int MAX_PREV_SCREENS_STORED = 1;

    /**
     * These values are passed to the tracker and choose the text and action in
     * HelperDialogs.showNagScreen; clientUpdateRequired uses UPDATE_REQUIRED only for tracking.
     */
    public static enum DialogType {
        MOVE_LIMIT_REACHED,
        RANDOM_NAG,
        UPDATE_REQUIRED, RANDOM_FEEDBACK
    }

    /**
     * The oldest screen is at index 0 and the screen left most recently is at the end, so
     * openLastPage's pop returns to the last screen left; the array is ordered and starts with a
     * capacity of 5.
     */
    private Array<TriadsScreen> _previousScreens;
    public final HelperDialogs _dialogs;
    private final NagMaster nagMaster;

    private final TritilesGame game;

    /**
     * The helpers are created before the null check, but the thrown exception still stops a
     * manager with no game from being returned.
     */
    ScreenManager(TritilesGame game) {
        _previousScreens = new Array<TriadsScreen>(true, 5);
        _dialogs = new HelperDialogs();
        nagMaster = new NagMaster();
        if(game == null) {
            throw new NullPointerException();
        }
        this.game = game;
    }

    /**
     * Before switching, any history entry of the incoming screen's class is cut off together with
     * everything after it, so going back to a screen type drops the detour that followed it.
     * Example: with history [Menu, Settings] and Profile showing, opening a new Menu truncates at
     * 0, leaving [], and Profile is then pushed, giving [Profile].
     */
    void setScreen(TriadsScreen screen) {
        for(int i = 0; i < _previousScreens.size; ++i) {
            if(screen.getClass() == _previousScreens.get(i).getClass()) {
                _previousScreens.truncate(i);
            }
        }

        // The cast assumes the game only ever holds TriadsScreen instances.
        TriadsScreen prevSc = (TriadsScreen) game.getScreen();
        //Loading, tutorial and match screens are never kept in the history
        if(prevSc != null && prevSc != screen && !prevSc.getClass().equals(screen.getClass()) &&
                !(prevSc instanceof LoadingScreen) && !(prevSc instanceof TutorialScreen) && !(prevSc instanceof MatchScreen)) {

            // Trims from the front, so the most recent screens are the ones kept.
            if(_previousScreens.size > MAX_PREV_SCREENS_STORED) {
                _previousScreens.removeIndex(0);
            }
            _previousScreens.add(prevSc);
        } else if(prevSc == screen) {
            // Re-setting the current instance is logged and not pushed; otherwise going back would
            // land on the screen already showing.
            Gdx.app.error("screenManager", "prevSc == screen");
        }

        game.setScreen(screen);
    }

    /**
     * A match screen opened here never enters the history, because setScreen skips MatchScreen as
     * an outgoing screen.
     */
    public void openMatchScreen(Match match, TritilesGame.GameType type) {
        setScreen(new MatchScreen(this, match, type, game.getBoardFactory(), game.getOSBuddy()));
    }

    public void openEgoProfile() {
        UserProfileScreen userScreen = new UserProfileScreen(game);
        setScreen(userScreen);
        // Profile loading starts only after the screen has been installed.
        userScreen.loadForEgo();
    }

    /**
     * Unlike openEgoProfile, the player data and the spinner flag are set before the screen is
     * shown.
     */
    public void openUserProfile(PlayerMetadata player) {
        UserProfileScreen userScreen = new UserProfileScreen(game);
        userScreen.loadForPlayer(player);
        userScreen.showSpinnerOnLoad(true);
        setScreen(userScreen);
    }

    /**
     * After this, openLastPage goes to a new main menu unless the main menu is already showing.
     */
    public void clearHistory() {
        _previousScreens.clear();
    }

    @Deprecated
    public void openNetworkMenu() {
        setScreen(new NetworkMenu(game, game.getNetworkManager().getProxy()));
    }

    public void openInviteListScreen() {
        InviteListSelectScreen nScreen = new InviteListSelectScreen(game, game.getNetworkManager().getProxy().getMatchmaker());
        nScreen.showSpinnerOnLoad(true);
        setScreen(nScreen);
    }
    public void openNewMatchMenu() {
        setScreen(new NewMatchMenu(game));
    }

    public void showNagScreen(DialogType nag) {
        _dialogs.showNagScreen(nag);
    }

    public void clientUpdateRequired() {
        // The dialog result runs only on a Boolean value. Yes, or Enter, records an UPDATE_APP
        // launch and starts the updater; No, or Escape, just closes the dialog.
        Dialog dlg = new Dialog("Update Required", game.tempGetUISkin()) {
            protected void result(Object object) {
                if (!(object instanceof Boolean)) {
                    Gdx.app.error("BarebonesScene2dScreen", "dialog result not a boolean");
                } else {

                    Boolean choice = (Boolean) object;
                    if (choice) {
                        game.getTracker().onExternalLaunch(AnalyticsTracker.ExternalLaunchType.UPDATE_APP, DialogType.UPDATE_REQUIRED);
                        game.launchUpdater(); //Go get an update
                    }
                    //else ignore the dialog.

                    System.out.println("Chosen: " + object);
                }
            }
            // Removes the dialog from its stage at once, without Dialog's default hide action.
            public void hide () {
                Gdx.app.log("BarebonesScene2dScreen", "hiding dialog");
                remove();
            }
        };

        final String informationText = " Looks like you need to update \n the game. Until you do, network \n mode will be unavailable. \n\n Would you like to update now? \n";

        dlg.getButtonTable().defaults().width(200f).pad(10f);
        dlg.text(informationText)
                .button("Yes", true)
                .button("No", false).key(Input.Keys.ENTER, true).key(Input.Keys.ESCAPE, false);

        ((TriadsScreen)game.getScreen()).TEMPShowDialog(dlg);
        // The update prompt is reported to the tracker after it has been handed to the screen.
        game.getTracker().onDialog(DialogType.UPDATE_REQUIRED);
    }

    /**
     * Empty saved strings count as missing, and only the email decides between login and account
     * creation. Example: a saved email with an empty password opens the login screen with pw set
     * to null.
     */
    public void decideAccountScreen() {
        Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
        String email = pref.getString(PreferenceInfo.PROPERTY_SAVED_EMAIL);
        String pw = pref.getString(PreferenceInfo.PROPERTY_SAVED_PASSWORD);

        if(email != null && email.length() == 0) {
            email = null;
        }
        if(pw != null && pw.length() == 0) {
            pw = null;
        }
        if(email!= null) {
            openLoginScreen(email, pw);
        } else {
            openAccountCreationScreen();
        }
    }

    public void openLoginScreen(String email, String pw) {
        setScreen(new LoginScreen(game, email, pw));
    }

    public void openAccountCreationScreen() {
        setScreen(new AccountCreationScreen(game));
    }

    /**
     * Returns whether the screen changed; false tells the caller that the main menu has nothing to
     * go back to. It calls game.setScreen directly, so the screen being left is not pushed and
     * going back never grows the history.
     */
    public boolean openLastPage() {
        boolean changed;
        if(_previousScreens.size > 0) {
            game.setScreen(_previousScreens.pop());
            changed = true;
        } else if(!(game.getScreen() instanceof MainMenuScreen)) {
            game.setScreen(new MainMenuScreen(game));
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    public void openActiveNetworkGameSelectMenu() {
        ActiveNetworkGameSelectScreen newScreen = new ActiveNetworkGameSelectScreen(game,
                game.getNetworkManager().getProxy().getMatchmaker());
        newScreen.showSpinnerOnLoad(true);
        setScreen(newScreen);
    }

    public void openMatchHistoryScreen() {
        FinishedNetworkGameSelectScreen nScreen = new FinishedNetworkGameSelectScreen(game, game.getNetworkManager().getProxy().getMatchmaker());
        nScreen.showSpinnerOnLoad(true);
        setScreen(nScreen);
    }

    /**
     * The history is cleared after setScreen has pushed the previous screen, so the main menu
     * becomes the root.
     */
    public void openMainMenu() {
        setScreen(new MainMenuScreen(game));
        _previousScreens.clear();
    }

    public void openSettingsScreen() {
        setScreen(new SettingsScreen(game));
    }

    public void openEgosInvites(boolean showSpinner) {

        // Besides the matchmaker, this screen gets the network manager's cache; the caller chooses
        // whether a spinner shows while it loads.
        TriadsScreen screen = new EgoInviteListScreen(game, game.getNetworkManager().getCache() , game.getNetworkManager().getProxy().getMatchmaker());
        screen.showSpinnerOnLoad(showSpinner);
        setScreen(screen);


    }

    /**
     * Uses the same TriadsScreen cast as setScreen.
     */
    public TriadsScreen getScreen() {
        return (TriadsScreen) game.getScreen();
    }


    /**
     * The notice appears on whichever screen is current at call time.
     */
    public void showNoticeDialog(String title, String msg) {
        getScreen().TEMPShowMessage(title, msg);
    }

    public void openUserSearchMenu() {
        UserSearchMenu nScreen = new UserSearchMenu(game, game.getNetworkManager().getProxy().getMatchmaker());
        nScreen.showSpinnerOnLoad(true);
        setScreen(nScreen);
    }

    public void openTutorial() {
        // The timed span covers both loading the tutorial assets and switching screens; it is
        // logged as "tutorial_assets" with no extra data.
        Stopwatch sw = new Stopwatch().start();
        TutorialScreen screen = new TutorialScreen(game);
        screen.loadAssets(TritilesGame.ASSET_FILE_ROOT);
        setScreen(screen);
        game.getTracker().logLoadTime("tutorial_assets", sw.elapsed(), null);
    }

    public NagMaster getNagMaster() {
        return nagMaster;
    }

    /**
     * It goes through the manager's getScreen, so each dialog appears on the screen that is
     * current when it is called.
     */
    class HelperDialogs {

        public void showLoggedIn(PlayerMetadata data) {
            getScreen().TEMPShowMessage("Login Successful!", "Welcome, " + data.name + "!");
        }

        public void showError(int code) {
            getScreen().TEMPShowMessage("Error!", "Error: Code " + code);
        }

        /**
         * Reports the dialog to the tracker first, then picks the text, the confirm-button label
         * and the confirm action for the nag type. The final fields let the anonymous Dialog and
         * the Runnables capture them.
         */
        public void showNagScreen(final DialogType nag) {
            //TODO:  This class needs to be robust and centralized
            game.getTracker().onDialog(nag);

            final String text, yesBtnText;
            final Runnable onConfirm;

            switch(nag) {
                case MOVE_LIMIT_REACHED:
                    text =
                            " Looks like you've reached the \n" +
                                    " free version's daily move limit.\n" +
                                    "\n" +
                                    " Please try again later, or \n" +
                                    " upgrade to the full version \n" +
                                    " to play to your heart's content.";

                    yesBtnText = "Upgrade me!";
                    onConfirm = new Runnable() {
                        @Override
                        public void run() {
                            game.getTracker().onExternalLaunch(AnalyticsTracker.ExternalLaunchType.VIEW_PREMIUM_PAGE, DialogType.MOVE_LIMIT_REACHED);
                            game.upgradeToPremium();
                        }
                    }; break;

                // Confirming records a RATE_APP launch and then calls launchUpdater.
                case RANDOM_FEEDBACK:
                    text = "feedback request:  Write actual prompt here.";
                    yesBtnText = "[Open Rating]";
                    onConfirm =new Runnable() {
                        @Override
                        public void run() {
                            game.getTracker().onExternalLaunch(AnalyticsTracker.ExternalLaunchType.RATE_APP, DialogType.RANDOM_FEEDBACK);
                            game.launchUpdater();
                        }
                    };
                    break;

                case RANDOM_NAG:

                    text =
                            "Due to unexpected shortfalls in \n" +
                                    " the Baseball Card market, \n" +
                            	    " Gizmoplex could really use \n" +
                                    " some money to keep the taxman \n" +
                            	    " off our backs. \n" +
                    				"\n" +
                                    " The full version has no ads \n" +
                    				" and no daily move limits.  \n" +
                                    " Also, no pesky nag screens. \n" +
                                    "\n" +
                    				" Whadya say?";

                    yesBtnText = "Upgrade me!";
                    onConfirm = new Runnable() {
                        @Override
                        public void run() {
                            game.getTracker().onExternalLaunch(AnalyticsTracker.ExternalLaunchType.VIEW_PREMIUM_PAGE, DialogType.RANDOM_NAG);
                            game.upgradeToPremium();
                        }
                    };
                    break;


                // UPDATE_REQUIRED is the only enum value without a case here, so it is the one
                // that reaches this branch; its confirm action does nothing.
                default:
                    text = "LOL I don't know what to do here.  Here's the enum: " + nag;
                    yesBtnText = "Why Not!";
                    onConfirm = new Runnable() {
                        @Override
                        public void run() {}
                    }; break;
            }


            Skin skin = game.tempGetUISkin();

            // Uses the skin's "dialog" style and no title.
            Dialog dlg = new Dialog("", skin, "dialog") {
                @Override
                public void result(Object object) {
                    getScreen().TEMPShowDialog(null); //always clear this, even if the user tries to cancel it.

                    // Closing the move-limit nag on a match screen returns to the main menu, which
                    // also clears the history, whichever button was used. This happens before any
                    // confirm action runs.
                    if(nag == DialogType.MOVE_LIMIT_REACHED && getScreen() instanceof MatchScreen) {
                        openMainMenu();
                    }

                    // Each button and key registered below passes a Boolean, so the cast holds for
                    // them.
                    if ((Boolean) object) {
                        onConfirm.run();
                    }
                }
            };

            dlg.text(text + "\n\n");
            // Back and Escape act like "No thanks", and Enter acts like the confirm button.
            dlg.key(Input.Keys.BACK, false).key(Input.Keys.ESCAPE, false).key(Input.Keys.ENTER, true);
            dlg.button(yesBtnText, true, skin.get("confirm", TextButton.TextButtonStyle.class));
            dlg.button("No thanks", false, skin.get("cancel", TextButton.TextButtonStyle.class));

            // result clears this dialog again by passing null to the same hook.
            getScreen().TEMPShowDialog(dlg);
        }
    }

    //TODO:  Make this maybe not a class inside of ScreenMAnager, and make it so that it'll
    //save data after, say, 1 minute.
    //TODO:  make all the interstitials and nags more customizable.
    //NOTE:  These might be unnecessary for platforms other than Android.
    public class NagMaster {

        /* DO NOT CHANGE THESE, OR THE FIELD value, WITHOUT REALLY SERIOUSLY CONSIDERING ALL THE IMPLICATIONS	*/
        private static final int MAXIMUM_INTERSTITIALS_PER_SESSION = 5;
        /**
         * Measured from createdTime, so no interstitial appears in the first 45 seconds after the
         * manager is built.
         */
        private static final long MINIMUM_TIME_FIRST_INTERSTITIAL = 1000 * 45; 		//45 seconds
        /**
         * Minimum gap after an in-session interstitial, in milliseconds: 1000 × 60 × 2 = 120000.
         */
        private static final long MINIMUM_TIME_NEXT_INTERSTITIALS = 1000 * 60 * 2; 	//2 minutes

        /**
         * Marks "not loaded"; load replaces it and save and considerInterstitial reject it.
         */
        private static final long TIME_NOT_SET = Long.MIN_VALUE;
        private static final String PREF_KEY_LAST_INTERSTITIAL = "last_interstitial";
        private static final String PREF_KEY_LAST_UPGRADE_NAG = "last_upgrade_nag";

        /**
         * Set once at construction and used as the session start for the first-interstitial delay.
         */
        private final long createdTime;
        /**
         * Volatile so that unsynchronized reads see the latest writes; lastUpgradeNagShown is only
         * loaded and saved here.
         */
        private volatile long lastInterstitialShown, lastUpgradeNagShown;
        /**
         * Counts only this session and is never written to preferences.
         */
        private transient volatile int interstitialsThisSession;

        private NagMaster() {
            createdTime = TimeUtils.millis();
            lastInterstitialShown = lastUpgradeNagShown = TIME_NOT_SET;
            interstitialsThisSession = 0;
        }

        /**
         * If either key is missing, both timestamps are reset to now and flushed, so a first run
         * starts both clocks together.
         */
        public void load() {
            synchronized (this) {
                Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
                lastInterstitialShown = pref.getLong(PREF_KEY_LAST_INTERSTITIAL, TIME_NOT_SET);
                lastUpgradeNagShown = pref.getLong(PREF_KEY_LAST_UPGRADE_NAG, TIME_NOT_SET);

                if (lastInterstitialShown == TIME_NOT_SET || lastUpgradeNagShown == TIME_NOT_SET) {
                    lastInterstitialShown = TimeUtils.millis();
                    lastUpgradeNagShown = TimeUtils.millis();

                    pref.putLong(PREF_KEY_LAST_INTERSTITIAL, lastInterstitialShown);
                    pref.putLong(PREF_KEY_LAST_UPGRADE_NAG, lastUpgradeNagShown);
                    pref.flush();
                }
            }
        }

        /**
         * Throws unless load has run; otherwise writes both timestamps and flushes.
         */
        public void save() {
            if (lastInterstitialShown == TIME_NOT_SET || lastUpgradeNagShown == TIME_NOT_SET)
                throw new IllegalStateException("NagMaster not loaded: last inter:" + lastInterstitialShown + ", last nag:" + lastUpgradeNagShown);
            synchronized (this) {
                Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
                pref.putLong(PREF_KEY_LAST_INTERSTITIAL, lastInterstitialShown);
                pref.putLong(PREF_KEY_LAST_UPGRADE_NAG, lastUpgradeNagShown);
                pref.flush();
            }
        }

        /**
         * Returns true and requests an ad only when the session is under 5 ads and the delay has
         * passed. Example: with 0 shown, a call at createdTime + 30000 gives false and one at +
         * 50000 shows an ad. With 1 shown at time T, a call at T + 60000 gives false and one at T
         * + 130000 shows. The sixth call in a session always gives false.
         */
        public boolean considerInterstitial() {

            if (lastInterstitialShown == TIME_NOT_SET || lastUpgradeNagShown == TIME_NOT_SET) {
                throw new IllegalStateException("NagMaster not loaded: last inter:" + lastInterstitialShown + ", last nag:" + lastUpgradeNagShown);
            }

            boolean showIt = true;

            if(interstitialsThisSession >= MAXIMUM_INTERSTITIALS_PER_SESSION) {
                showIt = false;
            } else {
                if(interstitialsThisSession == 0) {
                    if(TimeUtils.millis() < createdTime + MINIMUM_TIME_FIRST_INTERSTITIAL) {
                        showIt = false;
                    }
                } else if(TimeUtils.millis() < lastInterstitialShown + MINIMUM_TIME_NEXT_INTERSTITIALS) {
                    showIt = false;
                }

                if(showIt) {
                    // The ad request, the timestamp and the counter are updated under one lock, so
                    // concurrent callers cannot count the same show twice.
                    synchronized (this) {
                        game.getOSBuddy().tryInterstitial();
                        lastInterstitialShown = TimeUtils.millis();
                        ++interstitialsThisSession;
                    }

                    // Runs outside the lock; save takes the lock itself.
                    save();
                }

                // Logged only when the session cap has not been reached.
                Gdx.app.log("NagMaster", "ShowIt = " + showIt);
            }

            return showIt;
        }
    }
}
