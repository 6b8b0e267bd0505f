package net.pelremex.triads;

/**
 * Looks up the Player object for an ID the server sends.
 */
@Deprecated
public interface PlayerManager {

    /** Return actual Player from ID passed from server */
    Player getPlayerByServerID(long serverID);
}
