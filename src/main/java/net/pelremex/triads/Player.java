package net.pelremex.triads;

import com.badlogic.gdx.utils.Array;

/**
 * Generic specified Player.
 */
public interface Player extends Match.MatchListener {

    /**
     * The player reports its moves to this listener through playerSubmitsMove.
     */
    void setListener(PlayerListener listener);

    /**
     * Type, Live, AI or Network
     * @return type
     */
    PlayerType getType();

    /**
     * ID by which the Player is known within a match
     * @return unique matchID
     */
    short getMatchID();

    /**
     * Fill up the passed in array WITH THE PLAYER'S ACTUAL TILES.
     * DO NOT modify Tile objects or the Player will slaughter you
     * @param handOut array to accept tiles.  array should already be sized
     */
    void getHand(Array<Tile> handOut);

    /**
     * Prepared 'bubble up' call to tell the Live instance that someone's done a move!
     * @param indexInHand corresponds to the Tile's index in their hand
     * @param x position on the board of the placed tile
     * @param y position on the board of the placed tile
     */
    public interface PlayerListener {
        void playerSubmitsMove(Player player, int x, int y, short indexInHand, Tile.ORIENTATION orientation);
    }

    /** Remove a tile from a hand.  The Tile has been played to the board and should be removed,
     * even if the Player is a Ghost or Net player, for housekeeping */
    Tile removeTileFromHand(short matchTileID);

    /**
     * Adds a tile owned by this player. removeTileFromHand takes it out again by match tile ID.
     */
    public void addTileToHand(Tile playerOwnedTile);
    public void addTileToHand(Array<Tile> tiles);

    /** Build a PlayerInfo describing this player */
    PlayerInfo buildPlayerInfo();

    void update(float delta);

    /**
     * In a network match NetworkManager makes the local seat LIVE and the other NETWORKED.
     */
    public enum PlayerType { LIVE, AI, NETWORKED }
}
