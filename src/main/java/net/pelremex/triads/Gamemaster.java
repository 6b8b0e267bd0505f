/*
 * Rules authority for a match: builds moves, checks their legality, decides when a tile is drawn,
 * logs accepted moves and tracks the turn.
 */
package net.pelremex.triads;

public interface Gamemaster {

	public GameMove buildGameMove(int tileslotX, int tileslotY, short tileDrawID, Tile.ORIENTATION orientation);

	boolean isMoveLegal(GameMove newMove);
	boolean shouldDrawNewTile(GameMove move);
	void logMove(GameMove newMove) throws IllegalMoveException;

	short getLastMoveID();
	short whoseTurnByOrder();

	@Deprecated
	GameMove buildGameMove(int tileslotX, int tileslotY, Tile newTile, Tile.ORIENTATION newTileOrientation);
}
