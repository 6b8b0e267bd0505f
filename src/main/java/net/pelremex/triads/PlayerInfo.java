package net.pelremex.triads;

import com.badlogic.gdx.utils.IntArray;

/**
 * No-brainer representation of a player.
 */
public class PlayerInfo {

    public final Player.PlayerType type;
    /** Server game ID of player. */
    public final long serverID;
    public final short matchID;
    /** Not entirely sure what I was doing with these */
    @Deprecated
    public final String profileID;
    /** Draw order IDs of the tiles in hand, in hand order. */
    public final IntArray handByID;

    private PlayerInfo(Player.PlayerType type,
                       short matchID,
                       long serverID,
                       IntArray handByID) {
        this.type = type;
        this.matchID = matchID;
        this.serverID = serverID;
        // Always null on built instances, whatever profile the builder was given.
        this.profileID = null;
        // The builder's array is used as is, not copied.
        this.handByID = handByID;
    }

    /**
     * Builder for PlayerInfo; build() requires a match ID of at least 1 and a set server ID.
     */
    public static class PlayerInfoBuilder {

        private Player.PlayerType type = null;
        /**
         * serverIDSet records only that setServerID was called, whatever value was passed.
         */
        private Long serverID;
        private boolean serverIDSet;
        /**
         * -1 means unset; build needs a match ID of 1 or more.
         */
        private short matchID = -1;
        /** Not entirely sure what I was doing with these */
        @Deprecated
        private String profileID = "Thisisstupid"; // temp
        private IntArray handByTileID = new IntArray(3);


        public PlayerInfoBuilder setType(Player.PlayerType type) {
            if (type == null) {
                throw new NullPointerException();
            }
            this.type = type;
            return this;
        }

        public PlayerInfoBuilder setServerID(Long id) {
            this.serverID = id;
            this.serverIDSet = true;
            return this;
        }

        public PlayerInfoBuilder setMatchID(short id) {
            this.matchID = id;
            return this;
        }

        public PlayerInfoBuilder setProfileID(String profile) {
            this.profileID = profile;
            return this;
        }

        public PlayerInfoBuilder addTileIDToHand(int tileID) {
            handByTileID.add(tileID);
            return this;
        }

        public PlayerInfo build() {
            if (!isReady()) {
                throw new IllegalStateException();
            }
            return new PlayerInfo(type, matchID, serverID, handByTileID);
        }

        public boolean isReady() {
            // Type is not checked, so a built info can have a null type.
            return matchID>=1 && serverIDSet;
        }
    }


}
