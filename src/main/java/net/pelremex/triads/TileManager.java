package net.pelremex.triads;

import com.badlogic.gdx.utils.Array;

public interface TileManager {

	void registerTile(Tile newTile);

	void registerTile(Array<Tile> tile);

	/**
	 * Hands out a new tile for the given owner match id.
	 */
	Tile drawNewTile(short ownerMatchID);

	Tile getTileByDrawOrder(int drawOrder);

	/**
	 * Appends matching tiles to the caller's array; with unplayedOnly set, played tiles are left
	 * out.
	 */
	void getTilesByOwnerMatchID(short ownerMatchID, boolean unplayedOnly, Array<Tile> rtnArr);

	void getAllTiles(Array<Tile> rtnArr);

	PlayedTile registerTileAsPlayed(short tileDrawID, Tile.ORIENTATION givenRotation);

}
