/*
 * Describes one tile placement: the move number, the mover's slot, the target slot coordinates and
 * orientation, the tile drawn afterwards, and whose turn follows.
 */
package net.pelremex.triads;

public interface GameMove {

	/**
	 * Negative values reported in place of a turn slot once the match is won.
	 */
	public static final short PLAYER_1_WON = -1;
	public static final short PLAYER_2_WON = -2;

	short getMoveNumber();

	short getPlayerSlotID();

	short whoseTurnNow();

	short getTileDrawID();

	Tile.ORIENTATION getTileOrientation();

	int getTileslotX();

	int getTileslotY();

	Tile getNextTile();

	short getNextTileID();

	@Deprecated
	void registerReplacementTileID(short goodID);

	void registerReplacementTile(Tile replacement);

	boolean equalsExceptTileAndWhoseNext(GameMove checkAgainst);



}
