/*
 * Connects the game's screens to a NetworkProxy. Most user actions (login, account creation,
 * friend changes, invites, match commands, loading a match) show a please-wait dialog and call the
 * proxy's gatekeeper, matchmaker or gamemaster with a listener. When the reply arrives, the
 * listener hides the dialog and opens a screen or shows a notice through the ScreenManager. An
 * in-memory cache registered with the proxy holds player metadata by server ID together with the
 * friend set, and each stored player's friend flag follows that set. A listener registered in the
 * constructor handles connection events and stores the latest pressing matters, and the logged-in
 * player's metadata is kept as ego.
 */
package net.pelremex.triads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import net.pelremex.triads.net.CacheManager;
import net.pelremex.triads.net.HttpNetworkMatch;
import net.pelremex.triads.net.HttpNetworkProxy;
import net.pelremex.triads.net.NetworkInvite;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.PushServiceManager;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.PressingMatters;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.pelremex.triads.screen.MatchScreen;
import net.pelremex.triads.screen.TriadsScreen;
import net.pelremex.triads.screen.menus.AccountCreationScreen;

/**
 * Overall network management.  Can only exist if connected to a NetworkProxy instance
 */
public class NetworkManager {

    /** Local cache of all PlayerMetadata that has been returned
     * from the network, for quick retrieval without hitting the network.  For now,
     * caches are never cleared. */
    private final CacheManager cache = new CacheManager() {

        // Player metadata keyed by the server ID cast to int; registering the same ID again
        // replaces the earlier object.
        private final IntMap<PlayerMetadata> playersByID = new IntMap<>(10);
        // Server IDs of the logged-in player's friends, kept even for players not yet cached so a
        // later registration can still pick up the friend flag.
        private final IntSet friendIds = new IntSet(20);

        @Override
        public void registerPlayerMeta(PlayerMetadata player) {
            // The friend flag is derived from friendIds at registration time, so a player with ID
            // 42 registered after setFriendList({42}) arrives already marked as a friend.
            playersByID.put((int) player.serverID, player);
            player.setFriendToEgo(friendIds.contains((int) player.serverID));
        }

        @Override
        public PlayerMetadata getPlayerMetadata(long playerServerID) {
            return playersByID.get((int) playerServerID);
        }

        @Override
        public void registerMatchMetadata(SavedMatchMetadata matchMeta) {
            // Only the two players are cached; the match metadata itself is not stored anywhere
            // here.
            registerPlayerMeta(matchMeta.player1);
            registerPlayerMeta(matchMeta.player2);
        }

        @Override
        public SavedMatchMetadata getMatchMetadata(long matchServerID) {
            throw new RuntimeException("Not Implemented");
        }

        @Override
        public void updatePlayerRating(long playerID, RatingInfo rating) {
            PlayerMetadata meta = playersByID.get((int) playerID);
            // Rating updates need the player to have been registered first; an unknown ID throws
            // rather than creating an entry.
            if (meta == null) {
                throw new IllegalArgumentException("PlayerMetadata not stored for ID: " + playerID);
            }
            meta.updateRating(rating);
        }

        @Override
        public void setFriendList(int[] _friendIds) {
            // Locks the set so the clear-and-refill below runs as one step for each list
            // replacement.
            synchronized (friendIds) {
                // Reset is_friend flag on existing stored users that are already friends:
                IntSet.IntSetIterator it = friendIds.iterator();
                // Old friends are unflagged first so anyone missing from the new list ends up
                // unmarked; old {5, 7} with new {7} leaves 5 false and 7 true.
                while (it.hasNext) {
                    PlayerMetadata user = getPlayerMetadata(it.next());
                    if (user != null) {
                        user.setFriendToEgo(false);
                    }
                }

                // Now set current values of friends;
                friendIds.clear();
                // Each ID is recorded even when no metadata is cached for it yet; duplicates
                // collapse in the set, and an empty array leaves no friends.
                for (int id : _friendIds) {
                    friendIds.add(id);
                    PlayerMetadata user = getPlayerMetadata(id);
                    if (user != null) {
                        user.setFriendToEgo(true);
                    }
                }
            }
        }

        @Override
        public void setUserAsFriend(long userID, boolean isFriend) {
            // The set is updated before the cached player so later registrations also see the
            // change; an uncached player only gets the set entry.
            if (isFriend) {
                friendIds.add((int) userID);
            } else {
                friendIds.remove((int) userID);
            }
            PlayerMetadata user = getPlayerMetadata(userID);
            if (user != null) {
                user.setFriendToEgo(isFriend);
            }
        }
    };

    /**
     * Latest pressing matters written by the proxy listener and read by getPressingMatters;
     * volatile so a reader on another thread sees the newest value. Null until the first update.
     */
    private volatile PressingMatters pressingMatters;
    private final NetworkProxy proxy;
    private final ScreenManager screenMgr;
    private PlayerMetadata ego;
    /**
     * Push-service registration waiting to be passed to proxy.updatePushUserID; it is set by
     * onPushServiceRegistered and cleared by whichever sends it first, the posted task or a
     * successful login. Null means nothing is pending.
     */
    private volatile PushServiceManager.PushServiceUserInfo dropoffUserReg;


    /**
     * Rejects null collaborators, then registers the cache and a listener with the proxy so
     * replies fill the cache and connection events reach the current screen.
     */
    public NetworkManager(NetworkProxy proxy, ScreenManager screenMgr) {
        if (proxy == null || screenMgr == null) {
            throw new NullPointerException();
        }
        this.proxy = proxy;
        this.screenMgr = screenMgr;

        proxy.registerCache(cache);

        proxy.registerListener(new NetworkProxy.ProxyListener() {
            @Override
            public void onConnectionEvent(NetworkProxy.ConnectionEvent e) {
                switch (e.type) {
                    case DISCONNECTED:
                        TriadsScreen screen = screenMgr.getScreen();
                        Gdx.app.error("TritilesGame", "Got Disconnected message");
                        // A MatchScreen playing a network game is swapped for the main menu; a
                        // local MatchScreen is left as it is, and any other screen only refreshes.
                        if (screen instanceof MatchScreen) {
                            MatchScreen matchScr = (MatchScreen) screen;
                            if (matchScr.type == TritilesGame.GameType.NETWORK) {
                                screenMgr.openMainMenu();
                            }
                        } else {
                            screen.refreshView();
                        }
                        // Looks the screen up again because the branch above may have switched to
                        // the main menu, so the message appears on the screen now current.
                        screenMgr.getScreen().TEMPShowMessage("Disconnected", "Sorry, you have been disconnected \n" +
                                " from the Triads network. \n\n  Please try relogging in.");
                        break;
                    case INCOMPATIBLE_CLIENT:
                        screenMgr.clientUpdateRequired();
                        break;
                    case TRIAL_MOVE_LIMIT_REACHED:
                        screenMgr.showNagScreen(ScreenManager.DialogType.MOVE_LIMIT_REACHED);
                        break;
                    // Other connection event types need no reaction here.
                    default:
                        break;
                }
            }

            @Override
            public void onPressingMatterUpdate(PressingMatters newMatters) {
                // Stored before the refresh so the redrawn view reads the new matters through
                // getPressingMatters.
                pressingMatters = newMatters;
                // Update data on current screen
                screenMgr.getScreen().refreshView();
            }
        });
    }

    public boolean loggedIn() {
        return proxy.isLoggedIn();
    }

    /** Asynch job to update pressing matters.  Since they're already polled regularly,
     * this will just cause the current screen's view to be updated */
    public void requestPressingMattersUpdate() {
        // Only asks the proxy to poll; the result comes back later through onPressingMatterUpdate,
        // which refreshes the current screen.
        proxy.updatePressingMatters();
    }

    public PressingMatters getPressingMatters() {
        return pressingMatters;
    }

    public void setAsFriend(long otherPlayerID, final boolean isFriend) {
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Sending request");
        // isFriend picks both the add-or-remove request and the success wording; on success the
        // current screen is fully refreshed.
        proxy.getMatchmaker().addFriend(otherPlayerID, isFriend, new NetworkProxy.GenericListener<Void>() {
            @Override
            public void onFailure(int serverErrorCode) {
                // The wait dialog may be null, so it is checked before hiding.
                if (spinner != null) {
                    spinner.hide();
                }
                screenMgr._dialogs.showError(serverErrorCode);
            }
            @Override
            public void response(Void response) {
                if (spinner != null) {
                    spinner.hide();
                }
                // Dialog reshows on refresh of UI:
                TriadsScreen sc = screenMgr.getScreen();
                // The load spinner is turned off before fullRefresh so the refreshed screen does
                // not open a wait dialog again.
                sc.showSpinnerOnLoad(false);
                sc.fullRefresh();
                if (isFriend) {
                    screenMgr.showNoticeDialog("Success!", "Friend Added");
                } else {
                    screenMgr.showNoticeDialog("Success!", "Friend Removed");
                }
            }
        });
    }

    /**
     * Same flow as setAsFriend: wait dialog, matchmaker call, then hide the dialog and show either
     * the server error or a refresh and a confirmation.
     */
    void withdrawInvite(final long matchID) {
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Sending request");
        proxy.getMatchmaker().withdrawInvite(matchID, new NetworkProxy.GenericListener<Void>() {
            @Override
            public void onFailure(int serverErrorCode) {
                if (spinner != null) {
                    spinner.hide();
                }
                screenMgr._dialogs.showError(serverErrorCode);
            }
            @Override
            public void response(Void response) {
                if (spinner != null) {
                    spinner.hide();
                }
                // Dialog reshows on refresh of UI:
                TriadsScreen sc = screenMgr.getScreen();
                sc.showSpinnerOnLoad(false);
                sc.fullRefresh();
                screenMgr.showNoticeDialog("Success!", "Invite Withdrawn");
            }
        });
    }

    /**
     * Login is checked before anything is shown; after that the request is sent only if the
     * confirm dialog runs the runnable.
     */
    public void createNetworkInvite(final long guestServerID) {
        if (!proxy.isLoggedIn()) {
            screenMgr.showNoticeDialog("Not Logged In",
                    "Cannot create new game until you log in");
            return;
        }
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                proxy.getMatchmaker().createMatchInvite(
                        guestServerID, new NetworkProxy.GenericListener<Long>() {
                    @Override
                    public void response(Long inviteID) {
                        // The player's own invites screen is opened first, so the notice is shown
                        // after that switch.
                        screenMgr.openEgosInvites(false);
                        screenMgr.showNoticeDialog("",
                                " Invite #" + inviteID + " posted.  Keep checking! \n\n " +
                                        "You'll receive a notification and \n it'll show up in 'Active Games' " +
                                        "\n when it is accepted.");
                    }

                    @Override
                    public void onFailure(int serverErrorCode) {
                        screenMgr.showNoticeDialog("Failed", "Failed for some reason: Server code: " + serverErrorCode);
                    }
                });
            }
        };
        // A guest ID of -1 asks for an open invitation; it only changes the confirmation wording
        // here, and the same ID goes to the matchmaker either way.
        screenMgr.getScreen().TEMPConfirmDialog(
                (guestServerID == -1L) ? "Create open invitation?" : "Invite player to new game?",
                runner);

    }

    /**
     * Throws until ego has been set by login, createUser or setEgoMetadata, so callers must be
     * past a successful login.
     */
    public PlayerMetadata getEgoMetadata() {
        if (ego == null) {
            throw new IllegalStateException();
        }
        return ego;
    }

    /**
     * Calling this while already logged in only returns to the main menu. On success the email is
     * always saved, the password is saved or removed according to savePW, and the preferences are
     * flushed.
     */
    public void login(final String email, final char[] pw, final boolean savePW) {
        if (proxy.isLoggedIn()) {
            screenMgr.openMainMenu();
            return;
        }
        screenMgr.getScreen().showSpinnerOnLoad(true);
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Please Wait: checking things out...");
        proxy.getGatekeeper().login(email, pw, new NetworkProxy.GenericListener<PlayerMetadata>() {

            @Override
            public void response(PlayerMetadata user) {
                // ego is set first so every screen opened below can read it through
                // getEgoMetadata.
                ego = user;
                Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
                pref.putString(PreferenceInfo.PROPERTY_SAVED_EMAIL, email);
                if (savePW) {
                    pref.putString(PreferenceInfo.PROPERTY_SAVED_PASSWORD, new String(pw));
                } else {
                    pref.remove(PreferenceInfo.PROPERTY_SAVED_PASSWORD);
                }
                pref.flush();

                // If we had registered for Push Notifications before we were logged in, they got
                // stored temporarily and need to be registered here on login:
                if (dropoffUserReg != null) {
                    proxy.updatePushUserID(dropoffUserReg);
                    dropoffUserReg = null;
                }

                if (spinner != null) {
                    spinner.hide();
                }
                // Will clear screen history, since 'openMainMenu' was just called, 'onboardPlayer'
                // won't return us to login screen.
                screenMgr.openMainMenu();
                screenMgr.clearHistory();
                screenMgr._dialogs.showLoggedIn(user);
                Gdx.app.log("network", "Login Successful! " + user.toString());

            }

            @Override
            public void onFailure(int serverErrorCode) {
                if (spinner != null) {
                    spinner.hide();
                }
                // The server code is not shown; every login failure gets the same message.
                screenMgr.showNoticeDialog("Login Failed",
                        "Login Failed, please check email \n and password and try again.");
            }
        });
    }

    /**
     * Unlike login, calling this while logged in throws. On success ego and the saved email and
     * password are handled as in login, but navigation happens only if the account creation screen
     * is still current.
     */
    public void createUser(final String email,
                           final char[] pw,
                           final String display,
                           Color color,
                           final boolean savePW) {
        if (proxy.isLoggedIn()) {
            throw new IllegalStateException();
        }
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Creating Account");
        proxy.getGatekeeper().createNetworkUser(email, pw, display, color, new NetworkProxy.GenericListener<PlayerMetadata>() {

            @Override
            public void response(PlayerMetadata user) {
                if (spinner != null) {
                    spinner.hide();
                }
                ego = user;

                Preferences pref = Gdx.app.getPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
                pref.putString(PreferenceInfo.PROPERTY_SAVED_EMAIL, email);
                if (savePW) {
                    pref.putString(PreferenceInfo.PROPERTY_SAVED_PASSWORD, new String(pw));
                } else {
                    pref.remove(PreferenceInfo.PROPERTY_SAVED_PASSWORD);
                }
                pref.flush();

                // Will clear screen history, since 'openMainMenu' was just called, 'onboardPlayer'
                // won't return us to login screen.
                if (screenMgr.getScreen() instanceof AccountCreationScreen) {
                    screenMgr.openMainMenu();
                    screenMgr.clearHistory();
                }
                screenMgr.showNoticeDialog("User Created!", "Welcome to Triads, " + user.name + "!");
            }

            @Override
            public void onFailure(int code) {
                if (spinner != null) {
                    spinner.hide();
                }
                String msg;
                // Three known server codes get specific text; any other code is shown by number,
                // so code 9 yields 'Error Code #9'.
                switch (code) {
                    case HttpNetworkProxy.SERVER_CODE_EMAIL_IS_USED:
                        msg = " That email address already has \n" +
                                " an account.  \n\n" +
                                " If you're unsure if \n you've created an " +
                                "account, try the \n 'forget your password' option ";
                        break;
                    case HttpNetworkProxy.SERVER_CODE_MISSING_PARAMETERS:
                        msg = " Something is wrong: \n " +
                                " Make sure your email is valid \n and everything else looks right";
                        break;
                    case HttpNetworkProxy.SERVER_CODE_DISPLAY_NAME_IN_USE:
                        msg = " The display name has already \n been taken. \n\n Please select a new display name";
                        break;
                    default:
                        msg = " Couldn't create user, not sure why... \n\n Error Code #" + code;
                        break;
                }
                screenMgr.showNoticeDialog("User Creation Failed", msg);
            }
        });
    }

    /**
     * A true reply means the command went through: a message is chosen by command and the screen
     * is fully refreshed. A false reply is shown as error code -1.
     */
    void sendGamemasterMatchCommand(final long matchID, final NetworkProxy.GamemasterProxy.MatchCommand cmd) {
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Sending request");
        proxy.getGamemaster().sendMatchCommand(matchID, cmd,
                new NetworkProxy.GenericListener<Boolean>() {
                    @Override
                    public void response(Boolean response) {
                        if (spinner != null) {
                            spinner.hide();
                        }
                        if (response) {
                            String msg;
                            switch (cmd) {
                                case RESIGN:
                                    msg = "Resignation accepted.";
                                    break;
                                case CLAIM_VICTORY:
                                    msg = "Victory is yours!";
                                    screenMgr.getScreen().fullRefresh();
                                    break;
                                default:
                                    msg = "unknown command: " + cmd;
                            }
                            screenMgr.showNoticeDialog("Success", msg);
                            screenMgr.getScreen().fullRefresh();
                        } else {
                            screenMgr._dialogs.showError(-1);
                        }
                    }

                    @Override
                    public void onFailure(int serverErrorCode) {
                        spinner.hide();
                        screenMgr._dialogs.showError(serverErrorCode);
                    }
                });
    }

    /**
     * The reply is a welcome packet, handed straight to loadNetworkMatch(WelcomePacket) to open
     * the match.
     */
    public void acceptInvite(NetworkInvite invite) {
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Server is creating game, just \n stop rushing us. ");
        proxy.getMatchmaker().acceptInvite(invite, new NetworkProxy.GenericListener<NetworkProxy.WelcomePacket>() {
                    @Override
                    public void onFailure(int serverErrorCode) {
                        spinner.hide();
                        screenMgr._dialogs.showError(serverErrorCode);
                    }

                    @Override
                    public void response(NetworkProxy.WelcomePacket response) {
                        spinner.hide();
                        NetworkManager.this.loadNetworkMatch(response);
                    }
                }
        );
    }

    /**
     * Fetches the welcome packet for the match ID (cast to int for the request), then opens it the
     * same way acceptInvite does. Failure shows a notice with the server code.
     */
    public void loadNetworkMatch(long serverMatchID) {
        final Dialog spinner = screenMgr.getScreen()
                .TEMPShowPleaseWait(null, "Loading Match data from afar");
        proxy.getGamemaster().requestMatchInfo((int) serverMatchID, new NetworkProxy.GenericListener<NetworkProxy.WelcomePacket>() {
            @Override
            public void response(NetworkProxy.WelcomePacket packet) {
                spinner.hide();
                loadNetworkMatch(packet);
            }

            @Override
            public void onFailure(int serverErrorCode) {
                if (spinner != null) {
                    spinner.hide();
                }
                screenMgr.showNoticeDialog("Network Error",
                        "Couldn't load Match info, sorry... \n" +
                                " Error Code: " + serverErrorCode);
            }
        });
    }

    public CacheManager getCache() {
        return cache;
    }

    /**
     * The field is set before posting so a login that succeeds before the task runs can send the
     * registration instead; the task skips sending once the field has been cleared.
     */
    public void onPushServiceRegistered(PushServiceManager.PushServiceUserInfo userReg) {
        dropoffUserReg = userReg;
        // Register on the render thread rather than immediately
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (dropoffUserReg != null) {
                    proxy.updatePushUserID(userReg);
                    dropoffUserReg = null;
                }
            }
        });
    }

    /**
     * userMatchID gives the local user's seat: 1 makes seat one LIVE and seat two NETWORKED, 2
     * swaps them, and any other value throws. The match is then built from the packet's match info
     * with the gamemaster and opened as a network game.
     */
    public void loadNetworkMatch(NetworkProxy.WelcomePacket packet) {
        Player[] players = new Player[2];
        if (packet.userMatchID == 1) {
            players[0] = TritilesGame.TEMPbuildStubPlayer(1, Player.PlayerType.LIVE);
            players[1] = TritilesGame.TEMPbuildStubPlayer(2, Player.PlayerType.NETWORKED);
        } else if (packet.userMatchID == 2) {
            players[0] = TritilesGame.TEMPbuildStubPlayer(1, Player.PlayerType.NETWORKED);
            players[1] = TritilesGame.TEMPbuildStubPlayer(2, Player.PlayerType.LIVE);
        } else {
            throw new IllegalArgumentException();
        }
        HttpNetworkMatch match = HttpNetworkMatch.buildFromInfo(
                packet.matchInfo, players, proxy.getGamemaster());
        screenMgr.openMatchScreen(match, TritilesGame.GameType.NETWORK);
    }

    public void updatePressingMatters(PressingMatters matters) {
        // Might use this for something?
    }

    public NetworkProxy getProxy() {
        return proxy;
    }

    /**
     * Accepts only a non-null value and only while no ego is set, so calling it after login or
     * account creation throws.
     */
    public void setEgoMetadata(PlayerMetadata meta) {
        if (meta == null) {
            throw new IllegalArgumentException();
        } else if (ego != null) {
            throw new IllegalStateException();
        }
        ego = meta;
    }

    /**
     * Always ends on the main menu: at once when not logged in, otherwise after the logout reply,
     * whether it succeeds or fails.
     */
    public void logOff() {
        if (!proxy.isLoggedIn()) {
            Gdx.app.error("NetworkManager", "logOff called, but not logged in.  Just kicking player back to main menu");
            screenMgr.openMainMenu();
        } else {
            proxy.getGatekeeper().logout(new NetworkProxy.GenericListener<Boolean>() {
                @Override
                public void onFailure(int serverErrorCode) {
                    screenMgr.openMainMenu();
                }

                @Override
                public void response(Boolean response) {
                    screenMgr.openMainMenu();
                }
            });
        }
    }
}
