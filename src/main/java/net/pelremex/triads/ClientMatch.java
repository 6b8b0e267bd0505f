/*
 * Client-side Match that applies moves locally. registerGameMove checks each move with the
 * Gamemaster and may draw a fresh tile into the mover's hand. It then logs and stores the move,
 * moves the played tile from the hand onto the board, and decides whether the match is over. The
 * listener and every player are told about each move, and on a win the listener also gets a
 * GAME_OVER event. The nested builder creates a match either from a saved MatchInfo, seeding tiles
 * in draw order, or from fields set one by one with an empty tile manager.
 */
package net.pelremex.triads;

import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import net.pelremex.triads.impl.AbstractDefaultMatch;
import net.pelremex.triads.impl.AbstractMatchBuilder;
import net.pelremex.triads.impl.DefaultGameMove;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public class ClientMatch extends AbstractDefaultMatch implements Match {

	private ClientMatch(Board board, Player[] players, short whoseNext, MatchState state, Array<GameMove> moveList,
			TileManager tileManager, SavedMatchMetadata meta) {
		super(board, players, whoseNext, state, moveList, tileManager, meta);
	}

	public static Match.MatchBuilder getBuilder() {
		return new ClientMatchBuilder();
	}

	@Override
	public Gamemaster getGamemaster() {
		return gm;
	}

	@Override
	public void registerGameMove(GameMove move) {
		// A listener must be registered before any move, because every move is reported to it.
		if (listener == null) {
			throw new IllegalStateException();
		}
		if (!gm.isMoveLegal(move)) {
			throw new IllegalMoveException();
		}

		short whoseNext;
		final boolean winningMove;
		final Player mover = getPlayerByOrder(move.getPlayerSlotID());
		// When a tile is drawn, the move is replaced by a DefaultGameMove built from it and the
		// new tile, so the logged, stored and broadcast move carries that tile.
		if (gm.shouldDrawNewTile(move)) {
			Tile newTile = tileManager.drawNewTile(mover.getMatchID());
			move = new DefaultGameMove(move, newTile);
			mover.addTileToHand(newTile);
		}
		gm.logMove(move);
		movesInOrder.add(move);
		// The tile leaves the hand and is registered as played first, because the board places the
		// PlayedTile that the tile manager returns.
		mover.removeTileFromHand(move.getTileDrawID());
		PlayedTile oldTile = tileManager.registerTileAsPlayed(move.getTileDrawID(), move.getTileOrientation());
		board.placeTile(oldTile, move.getTileslotX(), move.getTileslotY(), move.getTileOrientation());

		// gm.logMove has already advanced the turn, so the match ends once the player after the
		// mover has nowhere to place a tile
		winningMove = (canPlayerPlaceTile(gm.whoseTurnByOrder()) == null);
		if (winningMove) {
			// The mover wins. Slot 1 yields PLAYER_1_WON (-1) and any other slot yields
			// PLAYER_2_WON (-2), which is sent in place of the next player's slot.
			if (move.getPlayerSlotID() == 1) {
				whoseNext = GameMove.PLAYER_1_WON;
			} else {
				whoseNext = GameMove.PLAYER_2_WON;
			}
			state = MatchState.FINISHED;
		} else {
			whoseNext = gm.whoseTurnByOrder();
		}
		listener.onMoveMade(mover, move, whoseNext);
		for (Player player : getPlayers()) {
			player.onMoveMade(mover, move, whoseNext);
		}
		if (winningMove) {
			listener.onMatchEvent(new Match.MatchListener.MatchEvent(
					Match.MatchListener.MatchEvent.EventType.GAME_OVER, move.getPlayerSlotID()));
		}
	}

	public static class ClientMatchBuilder extends AbstractMatchBuilder {

		@Override
		public Match buildFromInfo(MatchInfo info, Player[] players) {
			if (info == null || players == null) {
				throw new NullPointerException();
			}
			if (players.length != MAX_PLAYERS) {
				throw new IllegalArgumentException(Arrays.toString(players));
			}
			// The tile manager is seeded with the saved draw order before the board is rebuilt
			// from info.board against it. This path requires exactly MAX_PLAYERS players.
			final TileManager tileGuy = new AbstractDefaultMatch.InternalTileManager(info.tileByDrawOrder);
			final Board board = Board.generateBoard(info.board, tileGuy);
			return new ClientMatch(board, players, info.whoseTurnByMatchSlot, info.state, info.movesInOrder, tileGuy,
					info.meta);
		}

		@Override
		public Match build() {
			// Unlike buildFromInfo, this path needs at least two players and a positive turn slot,
			// and it starts with an empty tile manager, so tiles must be registered afterwards, as
			// MatchFactory does.
			if (whoseTurnByMatchSlot <= 0) {
				throw new IllegalStateException("no given whoseTurnByMatchSlot");
			}
			if (state == null) {
				throw new IllegalStateException("no given State");
			}
			if (board == null) {
				throw new IllegalStateException("no given board");
			}
			if (players == null || players.length < 2) {
				throw new IllegalStateException("players null or too few: toString: " + Arrays.toString(players));
			}
			if (meta == null) {
				throw new IllegalStateException("Metadata is null" + Arrays.toString(players));
			}
			if (!areMovesDefined) {
				throw new IllegalStateException("No moves (or their lack) defined");
			}
			return new ClientMatch(board, players, whoseTurnByMatchSlot, state, moveList,
					new AbstractDefaultMatch.InternalTileManager(), meta);
		}

		@Override
		public boolean isReady() {
			// Applies the same conditions that build checks, so build does not throw when this
			// returns true.
			return whoseTurnByMatchSlot > 0 && state != null && board != null && players != null && players.length >= 2
					&& meta != null
					&& areMovesDefined;
		}
	}
}
