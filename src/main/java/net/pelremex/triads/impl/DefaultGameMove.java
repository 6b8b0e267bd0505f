package net.pelremex.triads.impl;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.Tile;

/**
 * A GameMove represents a move made on a board.  A very simple one, like a move made in Checkers for instance.  This record doesn't store anything for any future computer player.
 *
 */
public class DefaultGameMove implements GameMove{

	/**
	 * A zero here means the next player has not been decided yet.
	 */
	private static final short UNDETERMINED_NEXT_PLAYER = 0;
	
	/**
	 * Starts at 0, meaning no replacement tile ID has been registered.
	 */
	private short nextTileID;
	private final short tileDrawID;
	private final short moveNumber;
	private final short playerSlotID;
	private final int x, y;
	private final Tile.ORIENTATION tileOrientation;
	
	private Tile nextTile;
	/**
	 * Who's move is next for this match
	 */
	private short whoseTurnNow;
	
	public DefaultGameMove(short tileID_, short playerSlot_, short moveNumber_, int x_, int y_, Tile.ORIENTATION orientation_, Tile nextTile_, short announceWhoseTurn_){
		this.tileDrawID = tileID_;
		this.moveNumber = moveNumber_;
		this.playerSlotID = playerSlot_;
		this.x = x_;
		this.y = y_;
		this.tileOrientation = orientation_;
		this.nextTile = nextTile_;
		this.whoseTurnNow = announceWhoseTurn_;
	}
	
	public DefaultGameMove(GameMove move, Tile replacementTile){
		// Copies every field from move except the next tile, which is replaced by replacementTile,
		// together with its ID.
		this(move.getTileDrawID(), move.getPlayerSlotID(), move.getMoveNumber(), move.getTileslotX(), move.getTileslotY(), move.getTileOrientation(), replacementTile, move.whoseTurnNow());
		if(replacementTile != null) this.nextTileID = (short) replacementTile.getOrderID();
	}

	/**
	 * Constructor assumes MatchSlot player-ordering.
	 * @param tileID_
	 * @param playerSlot_
	 * @param moveNumber_
	 * @param x_
	 * @param y_
	 * @param orientation_
	 * @param nextTile_
	 */
	public DefaultGameMove(short tileID_, short playerSlot_, short moveNumber_, int x_, int y_, Tile.ORIENTATION orientation_, Tile nextTile_) {
		this(tileID_, playerSlot_, moveNumber_, x_, y_, orientation_, nextTile_, UNDETERMINED_NEXT_PLAYER);
	}
	@Override
	public short getMoveNumber() {
		return moveNumber;
	}
	@Override
	public int getTileslotX() {
		return x;
	}
	@Override
	public int getTileslotY() {
		return y;
	}
	@Override
	public short getPlayerSlotID() {
		return playerSlotID;
	}
	@Override
	public short getTileDrawID() {
		return tileDrawID;
	}
	@Override
	public Tile.ORIENTATION getTileOrientation() {
		return this.tileOrientation;
	}
	@Override
	public short getNextTileID() {
		return nextTileID;
	}
	
	public void registerReplacementTileID(short nextTileID){
		// Only a positive ID counts as assigned, so registering 0 or a negative ID can be
		// overwritten by a later call.
		if(this.nextTileID > 0){//presumably we're only calling once, we'll throw an exception if nextTile has already been set
			throw new IllegalStateException("nextTileID has already been assigned: original = "+this.nextTileID+"  passed: "+nextTileID);
		}
		this.nextTileID = nextTileID;
	}
	@Deprecated
	public void registerReplacementTile(Tile nextTile) {
		if(this.nextTile != null){//presumably we're only calling once, we'll throw an exception if nextTile has already been set
			throw new IllegalStateException("NextTile has already been assigned: original = "+this.nextTile+"  passed: "+nextTile);
		}
		this.nextTile = nextTile;
		// This throws if nextTile is null, and it overwrites any ID already registered through
		// registerReplacementTileID.
		this.nextTileID = (short) this.nextTile.getOrderID();
	}
	@Override
	public Tile getNextTile() {
		return nextTile;
	}
	
	/**
	 * Tests all the field-values introduced by the user to make the move.  
	 */
	@Override
	public boolean equalsExceptTileAndWhoseNext(GameMove o) {
		// The tile draw ID, next tile and next player are not compared; only the fields the mover
		// chose are.
		return getMoveNumber() == o.getMoveNumber() &&
				getPlayerSlotID() == o.getPlayerSlotID() &&
				getTileslotX() == o.getTileslotX() &&
				getTileslotY() == o.getTileslotY() &&
				getTileOrientation() == o.getTileOrientation();
	}
	@Override
	public short whoseTurnNow() {
		return whoseTurnNow;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + moveNumber;
		result = prime * result + nextTileID;
		result = prime * result + playerSlotID;
		result = prime * result + tileDrawID;
		result = prime * result + ((tileOrientation == null) ? 0 : tileOrientation.hashCode());
		result = prime * result + whoseTurnNow;
		result = prime * result + x;
		result = prime * result + y;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		}else if (obj == null) {
			result = false;
		}else if (getClass() != obj.getClass()) {
			// Compares exact classes, so a subclass instance is never equal to a DefaultGameMove.
			result = false;
		}else{
			DefaultGameMove other = (DefaultGameMove) obj;
			if (moveNumber != other.moveNumber) {
				result = false;
			}else if (nextTileID != other.nextTileID) {
				result = false;
			}else if (playerSlotID != other.playerSlotID) {
				result = false;
			}else if (tileDrawID != other.tileDrawID) {
				result = false;
			}else if (tileOrientation != other.tileOrientation) {
				result = false;
			}else if (whoseTurnNow != other.whoseTurnNow) {
				result = false;
			}else if (x != other.x) {
				result = false;
			}else if (y != other.y) {
				result = false;
			}
		}
		return result;
	}

}
