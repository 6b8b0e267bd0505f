package net.pelremex.triads.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Board;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;

/**
 * Picks one move for the player in slot egoMatchID and reports it through the listener.
 */
public class AIThinkingThread implements Runnable, AIEntity {

	/**
	 * Slots scoring at least this (out of a maximum of 10) are recorded as ReservedSafety on the
	 * move.
	 */
	private static final float MINIMUM_SAFETY_VALUE_TO_RESERVE = 8;
	private final static float POINTS_ADDED_FOR_ADJACENCY = 17f;


	private final Array<PlayedTile> scratchPlayedTiles = new Array<PlayedTile>();
	
	private final Array<ReservedSafety> _safeties = new Array<ReservedSafety>(3);
	
	private Array<Tile> lastResortTiles = new Array<Tile>(3);
	
	private final AIInternalMatch match;
	private Board convBoard;
	private final short ownerMatchID;
	private final AIEntity ai;
	private final Player owner;
	private final AIThoughtProcessListener listener;
	
	
	public AIThinkingThread(AIInternalMatch match, short egoMatchID, 
			Array<ReservedSafety> safeties, AIThoughtProcessListener listener){
		
		this.match = match;
		convBoard = match.getBoard();
		ownerMatchID = egoMatchID;
		
		//Make a copy of 'safeties'
		for (ReservedSafety safety : safeties){
			// Copied so later changes to the caller's array cannot change which tiles count as
			// reserved.
			_safeties.add(safety.copy());
		}
		
		this.ai = this;
		this.owner = match.getPlayerByOrder(egoMatchID);
		this.listener = listener;
	}

	@Override
	public synchronized void run() {
		Gdx.app.log("AI", "Thinking Thread running!");
		
		Array<Tile> _tiles = new Array<Tile>(3);
		lastResortTiles.clear();
		owner.getHand(_tiles);

		PotentialMove bestMoveSoFar = null;
		
		for (Tile tile : _tiles){
			//check to see if this tile has a reserved slot...
			
			if (isTileIDReserved((short) tile.getOrderID())){
				//add it as a very last resort
				lastResortTiles.add(tile);
			} else {
				PotentialMove pm = getBestMove(tile);
				if (pm != null){
					// Strict comparison keeps the earliest tile on a tie.
					if (bestMoveSoFar == null || bestMoveSoFar.getAiPointWorth() < pm.getAiPointWorth()){
						bestMoveSoFar = pm;
					}
				}
			}
		}
		if (bestMoveSoFar == null){
			//Then we have to play a reserved slot... and use the best possible tile...
			for (Tile tile : lastResortTiles){
				PotentialMove pm = getBestMove(tile);
				if (pm != null){
					if (bestMoveSoFar == null || bestMoveSoFar.getAiPointWorth() < pm.getAiPointWorth()){
						bestMoveSoFar = pm;
					}
				}
			}
		}
		
		if (bestMoveSoFar != null){
			listener.onDecisionMade(bestMoveSoFar);
		} else {
			throw new NullPointerException("Zero Potential moves found!!");
		}
	}

	/**
	 * Returns null when the tile fits no empty, valid slot in any orientation.
	 */
	private PotentialMove getBestMove(Tile tile){
		//For every open spot on the board, and for every rotation of the tile on that spot, take measure of the potential move
		//and return the highest-scoring one!
		
		PotentialMove bestMove = null;
		
		Array<Board.TileCoord> coords = new Array<Board.TileCoord>(convBoard.width * convBoard.height);
		convBoard.getTileCoordArray(coords);

		boolean _upright;
		
		PotentialMove move;
		for (Board.TileCoord coord : coords){
			
			//Does this coord already have a tile?  Then abandon this coord!
			if (convBoard.getTile(coord.x, coord.y) == null && convBoard.isTileslotCoordValid(coord.x, coord.y)){
				//if so, we need to figure out whether to rotate it as an "up" or "down"...
				_upright = convBoard.isUpright(coord.x, coord.y);
				
				// Only orientations whose upright flag matches the slot's shape are tried.
				for (Tile.ORIENTATION or : Tile.ORIENTATION.values()){
					//if this Orientation applies to this slot (as an "up" or "down")
					if (or.upright == _upright && convBoard.checkAdjacentSideColors(tile, or, coord.x, coord.y)){
						//Then it is a viable tile placement
						move = new PotentialMove(tile, or, (short) coord.x, (short) coord.y);
						
						// Scoring places the tile on the shared board for a moment and takes it
						// back afterwards, so this loop must not run alongside other board users.
						move.setAiPointWorth(ai.getPointValue(move));
						
						if (bestMove == null || move.getAiPointWorth() > bestMove.getAiPointWorth()){
							bestMove = move;
						}
					}
				}
			}
		}
		
		return bestMove;
	}

	
	private boolean isTileIDReserved(short tileID){
		for (ReservedSafety safety : _safeties){
			if (safety.tileID == tileID){
				return true;
			}
		}
		return false;
	}

	@Override
	public float getPointValue(PotentialMove move) {
		boolean isEgoAdjacent = false;
		float pointsSoFar = 0f;
		
		scratchPlayedTiles.clear();
		convBoard.getAdjacentTiles(move.x, move.y, scratchPlayedTiles);
		
		for (Tile tile : scratchPlayedTiles){
			if (tile.getOwnerMatchID() == ownerMatchID){
				isEgoAdjacent = true;
				break;
			}
		}
		//TODO implement the rest!
		
		//If it touches OUR tiles
		if (isEgoAdjacent){
			//then it is an automatic bonus
			pointsSoFar += POINTS_ADDED_FOR_ADJACENCY;
		}
		
		//Given the potential side of the tile, calculate how 'safe' it would be
		pointsSoFar += getSafetyValue(move);
		
		return pointsSoFar;
	}
	
	/**
	 * Places the tile and takes it out of the hand, scores the neighbours, then undoes both steps;
	 * they must stay paired or the board and hand are left changed.
	 */
	private short getSafetyValue(PotentialMove move){
		//First, let's simulate being on the board
		PlayedTile played = new PlayedTile(move.tile, move.orientation);
		convBoard.placeTile(played, move.x, move.y, move.orientation);
		match.getPlayerByOrder(ownerMatchID).removeTileFromHand((short) move.tile.getOrderID());

		//Then let's get the safety values for each adjacent tile::
		short retScore = 0;
		
		// Only the neighbours on this tile's row and its one vertical neighbour are scored; which
		// vertical one depends on orientation.
		if (move.x > 1){
			retScore += getSafetyValueForTileSlot(move, move.x - 1, move.y);
		}
		
		if (move.x < convBoard.width){
			retScore += getSafetyValueForTileSlot(move, move.x + 1, move.y);
		}
		
		if (move.orientation.upright){
			if (move.y > 1){
				retScore += getSafetyValueForTileSlot(move, move.x, move.y - 1);
			}
		} else {
			if (move.y < convBoard.height){
				retScore += getSafetyValueForTileSlot(move, move.x, move.y + 1);
			}
		}
		
		//Remove from board, and add back to this player
		convBoard.removeTile(move.x, move.y);
		match.getPlayerByOrder(ownerMatchID).addTileToHand(move.tile);
		
		return retScore;
	}
	
	/**
	 * Scores an empty neighbour that this player could fill: 0 if the player cannot play there, 0
	 * or 1 if an opponent can, otherwise 2 to 10.
	 */
	private short getSafetyValueForTileSlot(PotentialMove move, int x, int y){
		//Turn that open slot into a potential safety, based on adjacent tiles, and certain other stuff
		Tile reservedTile = match.canPlayerPlaceTile(x, y, ownerMatchID);
		
		if (reservedTile != null){
			//Is someone else able to occupy this space?
			boolean canOpponentUse = false;
			boolean isOpponentAdjacent = false;
			
			for (Player opponent : match.getPlayers()){
				short _opponentID = opponent.getMatchID();
				
				if (_opponentID != ownerMatchID){
					if (match.canPlayerPlaceTile(x, y, _opponentID) != null){
						
						//Then the other player can play here!  So it isn't really 'safe' per se
						canOpponentUse = true;
						// Only the first opponent able to play here is checked for adjacency.
						isOpponentAdjacent = convBoard.isTileslotPlayerAdjacent(x, y, _opponentID);
						
						break;
					}
				}
			}
			
			short retScore;
			if (canOpponentUse){
				
				//TODO determine if this is IDEAL!
				//i.e. what if a player has leftover tiles and wants to play somewhere?
				//TODO decide on this...
				return (short) ((isOpponentAdjacent) ? 0 : 1);
				
			} else {
				//TODO If we reach here, every opponent is unable to play this spot...
				
				//The more non-blank sides are adjacent to this slot, the safer it is
				retScore = 2;
				
				Tile.SideColor left = convBoard.getAdjacentSideColor(x, y, Board.BoardDirection.LEFT);
				if (left != null && left != Tile.SideColor.BLANK){
					// Assigns rather than adds, so a left neighbour alone gives 5; left, right and
					// third give 5 + 3 + 3 = 11, capped to 10.
					retScore = 5;
				}
				
				Tile.SideColor right = convBoard.getAdjacentSideColor(x, y, Board.BoardDirection.RIGHT);
				if (right != null && right != Tile.SideColor.BLANK){
					retScore += 3;
				}
				
				
				Tile.SideColor third;
				if (convBoard.isUpright(x, y)){
					third = convBoard.getAdjacentSideColor(x, y, Board.BoardDirection.DOWN);
				} else {
					third = convBoard.getAdjacentSideColor(x, y, Board.BoardDirection.UP);
				}
				
				if (third != null && third != Tile.SideColor.BLANK){
					retScore += 3;
				}
				
				// The sum can only range from 2 to 11, so only the upper cap ever applies.
				if (retScore > 10){
					retScore = 10;
				} else if (retScore < 0){
					retScore = 0;
				}
				
				if (retScore >= MINIMUM_SAFETY_VALUE_TO_RESERVE){
					// Keyed by the tile that could fill the slot, so later runs hold that tile
					// back.
					ReservedSafety rs = new ReservedSafety((short) reservedTile.getOrderID(), (short) x, (short) y, retScore);
					move.registerResultantSafety(rs);
				}
				
				return retScore;
			}
		}
		return 0;
	}

}
