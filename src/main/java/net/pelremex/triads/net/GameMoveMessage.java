package net.pelremex.triads.net;

import net.pelremex.triads.Tile;

//This is a client-side class, since it represents moves over the wirephones and has absolutely no knowledge of the rest of the game, it's a very simple POJO
/**
 * Represents a move made on the board, at the given time, and returns the next Tile.
 *
 */
public class GameMoveMessage {
	
	/**
	 * Coordinates are shorts, so the board must fit within the short range.
	 */
	public final short x,y;
	public final short tileID, moveNum;
	public final int playerID;
	
	/**
	 * The tile drawn to replace the one that was played.
	 */
	public final Tile drawnTile;
	
	public GameMoveMessage(short moveNum_, short x_, short y_, short tileID_, int playerID_, Tile drawnTile_){
		moveNum = moveNum_;
		x = x_;
		y = y_;
		tileID = tileID_;
		playerID = playerID_;
		drawnTile = drawnTile_;
	}
}
