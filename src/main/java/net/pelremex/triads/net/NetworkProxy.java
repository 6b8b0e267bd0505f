/*
 * Declares the client's network contract. The top-level proxy runs the update loop, tracks login
 * state, holds listeners and a cache, and hands out three sub-proxies: Gatekeeper for accounts,
 * Matchmaker for invites, match lists, users and friends, and Gamemaster for traffic within a
 * match. Results come back asynchronously to listeners, which get either a response or onFailure
 * with a server code.
 */
package net.pelremex.triads.net;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.PressingMatters;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public interface NetworkProxy {

	public abstract void updatePressingMatters();
	public abstract void updatePushUserID(PushServiceManager.PushServiceUserInfo info);


    public interface BaseNetworkListener {
        /**
         * Shared by every listener type; callers such as HttpNetworkMatch compare the code against
         * constants defined in HttpNetworkProxy.
         */
        void onFailure(int responseCode);
    }
    public interface GenericListener<T> extends BaseNetworkListener {
        void response(T response);
    }
    public interface GenericListenerDual<T, K> extends BaseNetworkListener {
        void response(T one, K two);
    }
    /**
     * Used both for moves pushed through registerMatchListener and for the server's echo of a move
     * sent with registerMove.
     */
    public interface MatchNetworkListener extends BaseNetworkListener {
        void onMoveReceived(GameMove move);
    }
    public interface GamemasterProxy {
    	enum MatchCommand {
    		RESIGN, //self-explanatory
    		CLAIM_VICTORY, //user claims opponent is "dead"
    	}
    	
        void requestMatchInfo(long serverMatchID, GenericListener<WelcomePacket> listener);
        /**
         * HttpNetworkMatch passes its last logged move ID here and treats an empty array as no new
         * move.
         */
        void requestMoveListUpdate(long serverMatchID, short lastMoveID, GenericListener<Array<GameMove>> listener);
        void registerMove(long serverMatchID, GameMove move, MatchNetworkListener listener);
        void registerMatchListener(MatchNetworkListener listener);
        void sendMatchCommand(long serverMatchID, MatchCommand command, GenericListener<Boolean> success);
    }
    public interface MatchmakerProxy {
    	long getEgoServerID();
    	
    	void requestOngoingGameList(GenericListener<Array<SavedMatchMetadata>> listener);
        /**
         * Accepting an invite returns the same WelcomePacket as requestMatchInfo, carrying the
         * match and the user's slot.
         */
        void acceptInvite(NetworkInvite invite, GenericListener<WelcomePacket> listener);
        void requestInviteList(boolean outgoing, GenericListener<Array<NetworkInvite>> listener);
        void createMatchInvite(long playerID, GenericListener<Long> listener);
        void searchUsers(String query, GenericListener<Array<PlayerMetadata>> listener);
        void withdrawInvite(long inviteID, GenericListener<Void> listener);
        void addFriend(long playerID, boolean add, GenericListener<Void> listener);
        void refreshUserRating(long playerID, GenericListener<RatingInfo> listener);
        void requestFinishedGameList(GenericListener<Array<SavedMatchMetadata>> listener);
        
        void fetchFriends(GenericListener<Array<PlayerMetadata>> listener);
    }
    public interface GatekeeperProxy {
    	//trust that the network payload will create a copy of this char array, and discard
        void login(String email, char[] password, GenericListener<PlayerMetadata> listener);

        /**
         * Takes no credentials, unlike login.
         */
        void attemptReLogin(GenericListener<PlayerMetadata> listener);
        
        void logout(GenericListener<Boolean> success);

        //takes plaintext as Strings for Display, not for Auth'
        void createNetworkUser(String email, char[] password, String displayName, Color preferredColor, GenericListener<PlayerMetadata> listener);
    }

    @Deprecated
    public interface TempHelper {
        public int getLastMoveID();
    }

    /**
     * Returned by requestMatchInfo and acceptInvite to bundle the match data with the user's slot
     * in it.
     */
    public static class WelcomePacket {
        public final MatchInfo matchInfo;
        /**
         * The user's slot in the match, 1 or 2; sent as egoMatchID.
         */
        public final short userMatchID;

        public WelcomePacket(MatchInfo matchInfo, short userMatchID) {
            this.matchInfo = matchInfo;
            this.userMatchID = userMatchID;
        }
    }

    /**
     * Pairs an event type with a free-text message for ProxyListener.onConnectionEvent.
     */
    public static class ConnectionEvent {
        public enum Type {
            LOGGED_ON,
            DISCONNECTED,
            INCOMPATIBLE_CLIENT,
            TRIAL_MOVE_LIMIT_REACHED
        }

        public final Type type;
        public final String msg;

        public ConnectionEvent(Type type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }

    /**
     * Registered through registerListener to receive connection events and PressingMatters
     * updates.
     */
    public interface ProxyListener {
        public void onConnectionEvent(ConnectionEvent event);
        public void onPressingMatterUpdate(PressingMatters update);
    }

    public abstract void registerListener(ProxyListener listener);

    public abstract void registerCache(CacheManager cache);

    public abstract void update(float delta);

    public abstract boolean isLoggedIn();

    public abstract MatchmakerProxy getMatchmaker();
    public abstract GamemasterProxy getGamemaster();
    public abstract GatekeeperProxy getGatekeeper();

}
