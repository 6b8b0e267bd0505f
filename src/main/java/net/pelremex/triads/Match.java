package net.pelremex.triads;

import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public interface Match {
	
	interface MatchBuilder {
		MatchBuilder setState(Match.MatchState state);
		MatchBuilder setPlayers(Player[] players);
		MatchBuilder setMetadata(SavedMatchMetadata metadata);
		MatchBuilder setServerID(long serverID);
		MatchBuilder setLastMoveID(short lastMoveID);
		MatchBuilder setWhoseTurnByMatchSlot(int whoseTurnByMatchSlot);
		Match buildFromInfo(MatchInfo info, Player[] players);
		MatchBuilder setNewMatch(boolean blank);
		boolean isReady();
		MatchBuilder setBoard(Board generatedNew);
		Match build();
		SavedMatchMetadata getMetadata();
	}

	interface MatchListener {

		class MatchEvent {
			public final EventType type;
			/**
			 * For GAME_OVER, this is the slot ID of the player who made the winning move.
			 */
			public final short playerID;

			public MatchEvent(EventType type, short playerID) {
				this.type = type;
				this.playerID = playerID;
			}

			public static enum EventType {
				GAME_OVER, MATCH_STARTED
			}
		}

		/**
		 * Callback method when a move has been made
		 * 
		 * @param playerWhoMadeMove
		 * @param move
		 * @param whoseTurnNow
		 */
		void onMoveMade(Player playerWhoMadeMove, GameMove move, short whoseTurnNow);

		/**
		 * Callback method for match events, such as the match starting or ending
		 * 
		 * @param state
		 */
		void onMatchEvent(MatchEvent state);
	}

	Player[] getPlayers();
	
	SavedMatchMetadata getMetadata();

	Player getPlayerByOrder(int order);
	
	Tile canPlayerPlaceTile(int x, int y, int slot);
	/**
	 * ClientMatch treats a null result as meaning the given slot has no legal placement, which
	 * ends the match.
	 */
	Tile canPlayerPlaceTile(int slot);

	// writes the moves in order into the given array
	void getMovesInOrder(Array<GameMove> dumpWrite);

	MatchState state(); // UNSTARTED, ACTIVE, FINISHED;

	Board getBoard();

	short getPlayerCount();

	void registerGameMove(GameMove newMove);

	void begin();

	void update(float delta);

	Gamemaster getGamemaster();

	TileManager getTileManager();

	void registerListener(MatchListener ml);
	MatchInfo buildMatchInfo();

	enum MatchState {
		UNSTARTED, ACTIVE, FINISHED;
	}

}
