package net.pelremex.triads.ai;

import com.badlogic.gdx.utils.Array;

import net.pelremex.gameframe.utils.BlockOrNotRunner;
import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.IllegalMoveException;
import net.pelremex.triads.Match;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TileManager;
import net.pelremex.triads.impl.AIPlayer;
import net.pelremex.triads.impl.AbstractDefaultMatch;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

/** This class is provided to an AIEntity as a simulation of what a Match would actually look like. The AI will use this to play
 * moves against itself and "think ahead"*/
public class AIInternalMatch extends AbstractDefaultMatch implements Match {

	/**
	 * Static, so it is shared by every instance; buildMatch clears it before each new match.
	 */
	private static final Array<Tile> scratchTiles = new Array<Tile>(5);
	
	private AIInternalMatch(
			Board board, Player[] _players, short whoseTurnByMatchSlot, MatchState state,
			Array<GameMove> moveList, TileManager tileManager, SavedMatchMetadata meta) {
		
		super(board, _players, whoseTurnByMatchSlot, state, moveList, tileManager, meta);
		
	}
	
	/**
	 * Builds a standalone two-player match from the saved info, with AI players whose listeners
	 * ignore submitted moves.
	 */
	public static AIInternalMatch buildMatch(MatchInfo matchInfo, BlockOrNotRunner runner){
		
		TileManager tileGuy = new InternalTileManager(matchInfo.tileByDrawOrder);
		//TODO - do we need to make sure that tileGuy already has knowledge of two tiles at a minimum???? (the tiles that were dealt at the start)
		Board board = Board.generateBoard(matchInfo.board, tileGuy);

		Player[] newPlayers = new Player[MAX_PLAYERS];

		for (int i = 0; i < newPlayers.length; i ++){

			// Players are numbered from 1, not 0.
			newPlayers[i] = new AIPlayer((i + 1), runner);
			newPlayers[i].setListener(new Player.PlayerListener() {
				@Override
				public void playerSubmitsMove(Player player, int x, int y, short tileID, Tile.ORIENTATION tileOrientation) {
					//nothing happens
				}
			});

		}

		//Clean out scratch usage for safety
		scratchTiles.clear();
		return new AIInternalMatch(board, newPlayers, matchInfo.whoseTurnByMatchSlot, matchInfo.state, matchInfo.movesInOrder, tileGuy, matchInfo.meta);
	}
	
	/**Coordinates of the hypothetical tiles on the board, the latest last.*/
	private final Array<Board.TileCoord> hypotheticalSlots = new Array<Board.TileCoord>();

	/**
	 * Lays the move's tile on the board so the AI can look ahead; hands, turn and move log are left
	 * as they are. Undo it with revertHypotheticalMove.
	 */
	public void makeHypotheticalMove(AIEntity.PotentialMove move){
		getBoard().placeTile(new PlayedTile(move.tile, move.orientation), move.x, move.y, move.orientation);
		hypotheticalSlots.add(new Board.TileCoord(move.x, move.y));
	}

	/**Takes the latest hypothetical tile off the board again.*/
	public void revertHypotheticalMove(){
		Board.TileCoord slot = hypotheticalSlots.pop();
		getBoard().removeTile(slot.x, slot.y);
	}

	@Override
	public void registerGameMove(GameMove move){
		// The move is checked before anything changes, so an illegal move throws
		// IllegalMoveException and leaves board, log and hands untouched.
		if (!gm.isMoveLegal(move)){
			throw new IllegalMoveException();
		} else {
			// The tile is marked played before it is placed so the board receives the PlayedTile
			// the manager returns.
			PlayedTile played = tileManager.registerTileAsPlayed(move.getTileDrawID(), move.getTileOrientation());

			getBoard().placeTile(played, move.getTileslotX(), move.getTileslotY(), move.getTileOrientation());
			gm.logMove(move);
			Player mover = getPlayerByOrder(move.getPlayerSlotID());
			mover.removeTileFromHand(move.getTileDrawID());

			// A drawn replacement is copied before it is registered, so the internal match never
			// shares Tile objects with the move.
			if (move.getNextTile() != null){
				Tile newTile = move.getNextTile().copy();
				tileManager.registerTile(newTile);
				mover.addTileToHand(newTile);
			}

		}
	}
}
