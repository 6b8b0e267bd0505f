package net.pelremex.triads.impl;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.IllegalMoveException;
import net.pelremex.triads.Match;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;

/**
 * A Gamemaster implementation for network games?
 *
 */
public class AnotherGamemaster implements Gamemaster{

	private short lastMoveID;
	
	private short whoseTurnByMatchSlot;
	
	private final Match match;

	
	/**
	 * whoseTurn is a match slot, numbered from 1 up to the player count, as the wrap in logMove
	 * expects.
	 */
	public AnotherGamemaster(Match match_, short lastMoveID, short whoseTurn){
		match = match_;
		whoseTurnByMatchSlot = whoseTurn;
		this.lastMoveID = lastMoveID;
	}
	
	@Override
	public boolean isMoveLegal(GameMove move) {
		// A draw ID with no tile throws instead of returning false.
		Tile tile = match.getTileManager().getTileByDrawOrder(move.getTileDrawID());
		
		if(tile == null) throw new RuntimeException("Couldn't find tile #"+move.getTileDrawID());
		
		Player player = match.getPlayerByOrder(move.getPlayerSlotID());
		Player tileOwner = match.getPlayerByOrder(tile.getOwnerMatchID());
		
		int x = move.getTileslotX();
		int y = move.getTileslotY();

		// The conditions are checked in order; getTile runs before isTileslotCoordValid, so an
		// off-board coordinate reaches getTile first.
		return player == tileOwner//the person who played the tile is the one who owns it
				&& player.getMatchID() == whoseTurnByOrder()//this is the person whose turn it is
				&& move.getMoveNumber() == lastMoveID+1//this the next move
				&& match.getBoard().getTile(x, y) == null//the tileslot is not occupied
				&& match.getBoard().isTileslotCoordValid(x, y) //the coordinate is within reality
				&& match.getBoard().checkAdjacentSideColors(tile, move.getTileOrientation(), x, y);
	}

	@Override
	public void logMove(GameMove move) throws IllegalMoveException {
		// Moves must come strictly in sequence: with lastMoveID 4, only move number 5 is accepted.
		if(lastMoveID != move.getMoveNumber()-1){
			throw new IllegalMoveException("GameMove not assigned expected number: "+move.getMoveNumber());
		}
		lastMoveID++;
		
		// The turn passes in slot order and wraps around: with 3 players, slot 3 passes to slot 1.
		whoseTurnByMatchSlot++;
		if(whoseTurnByMatchSlot > match.getPlayerCount()) whoseTurnByMatchSlot = 1;
		
	}

	/**
	 * Given x, y coordinates, a tile and an orientation it builds a GameMove to be sent to the gamemaster for default evaluation
	 * @param x
	 * @param y
	 * @param tile
	 * @param orientation
	 * @return
	 * @throws IllegalMoveException 
	 */
	public GameMove buildGameMove(int x, int y, Tile tile, Tile.ORIENTATION orientation) throws IllegalMoveException {
		// A null tile, for example from an unknown draw ID through the short overload, throws a
		// NullPointerException here.
		if(tile.getOwnerMatchID() != whoseTurnByOrder()) throw new IllegalMoveException("It's not the tile-owner's turn. tile.owner = "+tile.getOwnerMatchID()+" whoseTurn() = "+whoseTurnByOrder());
		// The move is numbered one past the last logged move and carries no next tile.
		return new DefaultGameMove((short) tile.getOrderID(), whoseTurnByOrder(), (short) (getLastMoveID()+1), x, y, orientation, null);
	}

	
	@Override
	public GameMove buildGameMove(int tileslotX, int tileslotY, short tileDrawID, Tile.ORIENTATION orientation) {
		return buildGameMove(tileslotX,tileslotY,match.getTileManager().getTileByDrawOrder(tileDrawID),orientation);
	}
	@Override
	public short whoseTurnByOrder() {
		return whoseTurnByMatchSlot;
	}
	@Override
	public short getLastMoveID() {
		return lastMoveID;
	}

	public boolean shouldDrawNewTile(GameMove move) {
		boolean result = true;
		// Move numbers start at 1; anything lower means the move was never numbered.
		if(move.getMoveNumber() < 1) throw new IllegalStateException();
		
		// During the first round (move number no greater than the player count) a new tile is
		// always drawn; after that, only when the slot is adjacent to the mover.
		result = (move.getMoveNumber() > match.getPlayerCount()) ? match.getBoard().isTileslotPlayerAdjacent(move.getTileslotX(), move.getTileslotY(), move.getPlayerSlotID()) : result;
		
		return result;
		
	}

}
