/*
 * Runs the libGDX application root, which holds the screen manager, network manager, preferences,
 * board view factory and UI skin. create() loads preferences and skin assets, then shows either
 * the main menu or a loading screen if a start-screen override names something else. It then
 * starts a silent re-login, and the login callback moves the loading screen on to the requested
 * list screen. render() forwards each frame and also performs a full refresh whenever the
 * AtomicBoolean passed in has been set. buildMatch assembles local matches from stub or AI
 * players, and the back button and match context menu are routed through the screen and network
 * managers.
 */
package net.pelremex.triads;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.concurrent.atomic.AtomicBoolean;

import net.pelremex.gameframe.utils.Stopwatch;
import net.pelremex.triads.ai.AIInternalMatch;
import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.impl.AIPlayer;
import net.pelremex.triads.impl.AbstractPlayer;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.PushServiceManager;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.pelremex.triads.screen.LoadingScreen;
import net.pelremex.triads.screen.TriadsScreen;
import net.pelremex.triads.screen.menus.MatchContextMenuHandler;
import net.pelremex.triads.screen.skins.BoardSkinMaster;
import net.pelremex.triads.screen.skins.BoardViewFactory;

/**
 * Push-service registrations received through PushServiceManager are forwarded unchanged to the
 * network manager.
 */
public class TritilesGame extends Game implements PushServiceManager {

    private static final String ANALYTICS_APP_LOAD_TIME_NAME = "boot_up";

    /**
     * loadAssets appends "skins/<skin name>/" to this root, so a skin named "dark" is read from
     * "textures/800x480/skins/dark/".
     */
    static final String ASSET_FILE_ROOT = "textures/800x480/";

    /**
     * Built in the field initializer, before the constructor body runs, because the NetworkManager
     * created there needs it.
     */
    private final ScreenManager screenMgr = new ScreenManager(this);
    private final OSBuddy osBuddy;
    /**
     * Consumed in render() with getAndSet(false), so each time it is set causes exactly one
     * fullRefresh, however many frames pass.
     */
    private final AtomicBoolean refreshFlag;
    private final GamePrefs gamePrefs;
    private final NetworkManager networkMgr;
    /**
     * Null or "main_menu" means start at the main menu; "invite_list", "finished_match_list" and
     * "active_match_list" are acted on once re-login succeeds.
     */
    private final String _overrideStartingScreen;
    /**
     * Null until the first applyPrefs call, and replaced only when the skin master ID in the
     * preferences changes.
     */
    private BoardViewFactory chosenBoardFactory;
    /**
     * Null until loadAssets first runs; tempGetUISkin throws while it is null.
     */
    private Skin skin;

    public enum GameType {
        PLAYER_VERSUS_AI,
        HOTSEAT,
        PUZZLE,
        NETWORK,
        AI_VERSUS_AI
    }

    /**
     * Optional; when set through _loadingStopwatch before create(), create() logs its elapsed time
     * as the boot-up load time.
     */
    private Stopwatch _onLoadStopwatch;

    public TritilesGame(OSBuddy osBuddy, AtomicBoolean refreshFlag,
                        String givenStartScreen) {
        this.osBuddy = osBuddy;
        this.refreshFlag = refreshFlag;
        this._overrideStartingScreen = givenStartScreen;

        this.networkMgr = new NetworkManager(osBuddy.getNetworkProxy(), screenMgr);
        // Only initialises the preferences object; the saved values are read later by loadSaved()
        // in create().
        this.gamePrefs = GamePrefs.initializeGamePrefs(osBuddy.getAnalyticsTracker());
    }

    public TritilesGame(OSBuddy osBuddy, AtomicBoolean refreshFlag) {
        this(osBuddy, refreshFlag, null);
    }

    @Override
    public void create() {
        final float realWidth = Gdx.graphics.getWidth();
        final float realHeight = Gdx.graphics.getHeight();


        // ORDER IS IMPORTANT

        gamePrefs.loadSaved();
        // On this first call chosenBoardFactory is null, so the factory, skin and music are always
        // built here.
        applyPrefs(); // needs gamePrefs to build BoardSkinFactory
        screenMgr.getNagMaster().load();

        // MUST come after loading gamePrefs
        if(_overrideStartingScreen != null && !"main_menu".equals(_overrideStartingScreen)) {
            // The loading screen stays up until the re-login callback replaces it or falls back to
            // the main menu.
            setScreen(new LoadingScreen(this));
        } else {
            screenMgr.openMainMenu();
        }

        // once we've established the view, if we have some appropriate authTokens, attempt to re-login silently
        networkMgr.getProxy().getGatekeeper().attemptReLogin(new NetworkProxy.GenericListener<PlayerMetadata>() {
            @Override
            public void onFailure(int serverErrorCode) {
                // A failed login only changes the screen while the loading screen is still
                // showing; a menu opened earlier is left as it is.
                if(getScreen() instanceof LoadingScreen) {
                    screenMgr.openMainMenu();
                }
            }

            @Override
            public void response(PlayerMetadata user) {
                networkMgr.setEgoMetadata(user);
                // The override is honoured only while the loading screen is still current;
                // otherwise, even with an override set, the current screen just refreshes to show
                // the logged-in player.
                if(_overrideStartingScreen != null && !"main_menu".equals(_overrideStartingScreen)
                        && getScreen() instanceof LoadingScreen) {

                    if("invite_list".equals(_overrideStartingScreen)) {
                        screenMgr.openInviteListScreen();
                    } else if("finished_match_list".equals(_overrideStartingScreen)) {
                        screenMgr.openMatchHistoryScreen();
                    } else if("active_match_list".equals(_overrideStartingScreen)) {
                        screenMgr.openActiveNetworkGameSelectMenu();
                    } else {
                        // An unrecognised override name still has to leave the loading screen, so
                        // it falls back to the main menu.
                        Gdx.app.error("TriadsGame", "overrideString not null, not recognized, but we're in loading screen...");
                        screenMgr.openMainMenu();
                    }

                } else {
                    screenMgr.getScreen().refreshView();
                }
            }
        });

        if(_onLoadStopwatch != null) {
            Gdx.app.log("load_time", "TritilesGame.create() ended: load time: " + _onLoadStopwatch.elapsed());
            osBuddy.getAnalyticsTracker().logLoadTime(ANALYTICS_APP_LOAD_TIME_NAME, _onLoadStopwatch.elapsed(), null);
        }
    }

    @Override
    public void setScreen(Screen newScreen) {
        // A null screen skips the analytics call but is still handed to Game.setScreen.
        if(newScreen != null) {
            osBuddy.getAnalyticsTracker().onScreenChanged(newScreen);
        }
        super.setScreen(newScreen);
    }

    // EXTENSION / SPECIAL-METHODS

    public OSBuddy getOSBuddy() {
        return this.osBuddy;
    }

    @Deprecated
    public void resetPassword() {
        osBuddy.getAnalyticsTracker().onExternalLaunch(AnalyticsTracker.ExternalLaunchType.RESET_PW, null);
        osBuddy.launchPasswordReset();
    }

    public void applyPrefs() {
        // we want to recreate the BoardSkinFactory if we're not in a same-skin-master recreation, or if the
        // boardFactory hasn't yet been set
        if(chosenBoardFactory == null || chosenBoardFactory.getSkinMasterID() != gamePrefs.getSkinMasterID()) {
            if(chosenBoardFactory != null) {
                chosenBoardFactory.getSoundboard().stopMusic();
                chosenBoardFactory.dispose();
            }
            chosenBoardFactory = BoardSkinMaster.buildSkinBuilder(gamePrefs.getSkinMasterID(), gamePrefs);
            // loadAssets reads chosenBoardFactory, so it must run after the new factory has been
            // assigned.
            loadAssets();
            chosenBoardFactory.getSoundboard().startMusic();
        }
    }

    private void loadAssets() {
        // The previous skin is disposed before being replaced so that its resources are released
        // when the skin master changes.
        if(this.skin != null) {
            skin.dispose();
        }

        Stopwatch loadStopwatch = new Stopwatch();
        loadStopwatch.start();

        this.skin = chosenBoardFactory.loadSkinAssets(
                Gdx.files,
                ASSET_FILE_ROOT + "skins/" + chosenBoardFactory.getSkinName() + "/"
        );

        // The asset load time is logged under the name "assets", separately from the boot-up time
        // that create() reports.
        long delta = loadStopwatch.stopAndClear();
        osBuddy.getAnalyticsTracker().logLoadTime("assets", delta, null);
    }

    @Override
    public void dispose() {
        super.dispose();
        // chosenBoardFactory is assigned during create(), which libGDX runs before dispose.
        chosenBoardFactory.dispose();
    }

    public GamePrefs getGamePrefs() {
        return gamePrefs;
    }

    @Override
    public void onPushServiceRegistered(PushServiceUserInfo userReg) {
        networkMgr.onPushServiceRegistered(userReg);
    }

    // GAME LOOP

    @Override
    public void render() {
        super.render();

        // The flag is checked after super.render(), so the full refresh applies to whatever screen
        // this frame rendered.
        if(refreshFlag.getAndSet(false)) {
            screenMgr.getScreen().fullRefresh();
        }
    }

    // GAME MASTER

    public void newGame(GameType gameType) {
        // Only PLAYER_VERSUS_AI, HOTSEAT and AI_VERSUS_AI get through; PUZZLE is rejected here,
        // whereas buildMatch would throw "Not Implemented" for it.
        if(gameType == GameType.NETWORK || gameType == null || gameType == GameType.PUZZLE) {
            throw new IllegalArgumentException();
        }

        // We have a function specifically for new networkGames
        Match match = buildMatch(gameType, null);
        screenMgr.openMatchScreen(match, gameType);
    }

    // matchInfo can be null for a fresh game; the metadata is then created here
    public Match buildMatch(GameType gameType, MatchInfo matchInfo) {


        // NETWORK is rejected before players are built; a null gameType fails at the switch below
        // with a NullPointerException.
        if(gameType == GameType.NETWORK) {
            throw new IllegalArgumentException();
        }

        final Player p1, p2;
        // Players always get match IDs 1 and 2; AI players share the runner supplied by osBuddy.
        switch(gameType) {
            case PLAYER_VERSUS_AI:
                p1 = TEMPbuildStubPlayer(1, Player.PlayerType.LIVE);
                p2 = new AIPlayer(2, osBuddy.getRunner());
                break;
            case HOTSEAT:
                p1 = TEMPbuildStubPlayer(1, Player.PlayerType.LIVE);
                p2 = TEMPbuildStubPlayer(2, Player.PlayerType.LIVE);
                break;
            case PUZZLE:
                throw new RuntimeException("Not Implemented");
            case NETWORK:
                throw new RuntimeException("Not Implemented");
            case AI_VERSUS_AI:
                p1 = new AIPlayer(1, osBuddy.getRunner());
                p2 = new AIPlayer(2, osBuddy.getRunner());
                break;
            default:
                throw new IllegalArgumentException("Type unknown: " + gameType);
        }

        final Match match;
        final MatchInfo infoForAI;
        if(matchInfo == null) {

            // For HOTSEAT both players are LIVE, so the names are LIVE's string form followed by "
            // 1" and " 2"; the fresh match starts ACTIVE with 0 passed for the count.
            SavedMatchMetadata meta = SavedMatchMetadata.lazyCreateNew(
                    p1.getType()+" 1", 1, p2.getType()+ " 2", 2,
                    0, Match.MatchState.ACTIVE);
            match = MatchFactory.createNewMatch(p1, p2, ClientMatch.getBuilder().setMetadata(meta));

            // For a fresh match the AI state is taken from the newly built match, so AI and client
            // start from the same position.
            infoForAI = match.buildMatchInfo();
        } else {
            infoForAI = matchInfo;
            match = ClientMatch.getBuilder().buildFromInfo(matchInfo, new Player[]{p1, p2});
        }


        // Each AI player gets its own AIInternalMatch built from the same info, so in AI_VERSUS_AI
        // the two never share mutable state.
        if(p1 instanceof AIPlayer) {
            ((AIPlayer) p1).setAIInternalMatch(AIInternalMatch.buildMatch(infoForAI, osBuddy.getRunner()));
        }
        if(p2 instanceof AIPlayer) {
            ((AIPlayer) p2).setAIInternalMatch(AIInternalMatch.buildMatch(infoForAI, osBuddy.getRunner()));
        }

        boolean isNewGame = (matchInfo == null);
        // isNewGame is true only when no MatchInfo was given, so resumed matches are reported
        // separately in analytics.
        match.registerListener(osBuddy.getAnalyticsTracker().buildMatchListener(gameType, (short) 1, isNewGame));

        return match;
    }

    // META

    public Skin tempGetUISkin() {
        // The skin exists only after create() has run applyPrefs; any earlier call throws.
        if(skin == null) {
            throw new IllegalStateException();
        }
        return skin;
    }

    @Deprecated
    public void launchUpdater() {
        osBuddy.launchUpdater();
    }

    @Deprecated
    public String getGameName() {
        return "Triads";
    }

    public void backButtonPressed() {
        // openLastPage returns false when there is no page to go back to; only then is exiting
        // considered.
        if (!screenMgr.openLastPage()) {
            TriadsScreen screen = screenMgr.getScreen();
            if(screen == null) {
                Gdx.app.exit();
            } else {
                // With no screen the app exits at once; otherwise a confirmation dialog asks
                // before quitting.
                Dialog confirmDialog = new Dialog("Exit Game?", skin, "dialog") {
                    @Override
                    public void result (Object confirmValue) {
                        Gdx.app.log("Triads", "Confirm result: " + confirmValue);
                        // confirmValue is the object registered with each button or key: true for
                        // Quit, BACK and ESCAPE, false for Nope, so a second back press also
                        // quits.
                        if((Boolean) confirmValue) Gdx.app.exit();
                    }

                    @Override
                    public void hide() {
                        super.hide();
                    }
                };
                confirmDialog.text("Are you sure you want to quit? \n");
                confirmDialog.getButtonTable().defaults().width(175f).height(65f).padTop(15f);
                confirmDialog.button("Quit", true, skin.get("cancel", TextButton.TextButtonStyle.class));
                confirmDialog.button("Nope", false, skin.get("confirm", TextButton.TextButtonStyle.class));
                confirmDialog.key(Input.Keys.BACK, true).key(Input.Keys.ESCAPE, true);
                screen.TEMPShowDialog(confirmDialog);
            }
        }
    }

    // MATCH-CONTEXT MENU

    private final MatchContextMenuHandler.MatchContextMenuListener matchContextMenuListener
            = new MatchContextMenuHandler.MatchContextMenuListener() {
        @Override
        public void onMatchContextSelection(final MatchContextMenuHandler.MatchContextMenuOption option,
                                      final long matchID,
                                      final long otherPlayerID) {
            Gdx.app.log("ContextMenu", "some option clicked: " + option);

            // The screen is fetched once but used only by the two options that need a confirmation
            // dialog.
            TriadsScreen screen = screenMgr.getScreen();

            switch(option) {
                case VIEW_PROFILE:
                    screenMgr.openUserProfile(networkMgr.getCache().getPlayerMetadata(otherPlayerID));
                    break;
                case ADD_FRIEND:
                    networkMgr.setAsFriend(otherPlayerID, true);
                    break;
                case INVITE_TO_MATCH:
                    networkMgr.createNetworkInvite(otherPlayerID);
                    break;
                case VIEW_MATCH:
                    networkMgr.loadNetworkMatch(matchID);
                    break;
                case CLAIM_TIMEOUT_VICTORY:
                    // The claim is sent only when the user confirms the dialog; cancelling sends
                    // nothing.
                    screen.TEMPConfirmDialog("Claim Victory?", new Runnable() {
                        @Override
                        public void run() {
                            networkMgr.sendGamemasterMatchCommand(matchID, NetworkProxy.GamemasterProxy.MatchCommand.CLAIM_VICTORY);
                        }
                    });
                    break;
                case WITHDRAW_INVITE:
                    networkMgr.withdrawInvite(matchID);
                    break;
                case RESIGN_MATCH:
                    // As with claiming victory, the resign command waits for confirmation.
                    screen.TEMPConfirmDialog("Resign from match?", new Runnable() {
                        @Override
                        public void run() {
                            networkMgr.sendGamemasterMatchCommand(matchID, NetworkProxy.GamemasterProxy.MatchCommand.RESIGN);
                        }
                    });
                    break;
                case REMOVE_FRIEND: {
                    networkMgr.setAsFriend(otherPlayerID, false);
                    break;
                }
                // Reaching this branch means an option has no case above, so adding an option
                // requires a new case here.
                default:
                    throw new IllegalArgumentException("Couldn't recognize ContextMenuOption: " + option);
            }
        }
    };

    public MatchContextMenuHandler.MatchContextMenuListener getMatchContextListener() {
        return matchContextMenuListener;
    }

    // STRINGS / STATICS

    public static final int CLIENT_COMPATIBILITY_NUMBER = 4;
    public static final String TEMP_PREFERENCES_COOKIE_STORAGE_KEY = "triads-storage";
    public static final String TEMP_PASSWORD_CHARSET_NAME = "UTF-8";

    /**
     * Returns a player whose update and match callbacks do nothing; matchPlayerID is narrowed to
     * short, so values outside the short range wrap.
     */
    static Player TEMPbuildStubPlayer(final int matchPlayerID, Player.PlayerType playerType) {
        return new AbstractPlayer((short)matchPlayerID, playerType) {
            @Override
            public void update(float delta) {

            }
            @Override
            public void onMoveMade(Player player, GameMove move, short expectedPlayerID) {

            }
            @Override
            public void onMatchEvent(Match.MatchListener.MatchEvent event) {

            }
        };
    }

    /**
     * Null before create() and replaced when applyPrefs switches the skin master, so callers
     * should not keep the reference.
     */
    public BoardViewFactory getBoardFactory() {
        return this.chosenBoardFactory;
    }

    public ScreenManager getScreenManager() {
        return this.screenMgr;
    }

    public NetworkManager getNetworkManager() {
        return this.networkMgr;
    }

    @Deprecated
    public void upgradeToPremium() {
        osBuddy.openPremiumStorefront();
    }

    @Deprecated
    public AnalyticsTracker getTracker() {
        return osBuddy.getAnalyticsTracker();
    }

    /**
     * Has an effect only if called before create(); a null stopwatch fails with a
     * NullPointerException at isRunning, and one that is stopped is rejected.
     */
    public void _loadingStopwatch(Stopwatch stopwatch) {
        // NOTE: this needs to be non-null, and running
        if(!stopwatch.isRunning()) {
            throw new IllegalArgumentException("stopwatch must be running when given to TritilesGame");
        }
        this._onLoadStopwatch = stopwatch;
    }

}
