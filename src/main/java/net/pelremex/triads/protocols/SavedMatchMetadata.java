package net.pelremex.triads.protocols;

import com.badlogic.gdx.graphics.Color;

import net.pelremex.triads.Match;
import net.pelremex.triads.TempGameConstants;

/**
 * What a match list shows of a match: its players, whose turn it is (after the end -1 when player 1
 * won, -2 when player 2 won), its server ID (0 for a local match), state, move timer and outcome.
 */
public class SavedMatchMetadata {
	public enum EndCause { CONQUEST, RESIGNATION, TIMEOUT }

	public final PlayerMetadata player1, player2;
	/**
	 * 1 or 2 while the match runs; -1 or -2 at the end name the winner.
	 */
	public final short whoseTurn;
	public final long serverMatchID;
	public final Match.MatchState state;
	public final int moveTimerHours;
	/**Epoch seconds.*/
	public final long lastMoveTimestamp;
	/**-1 when there is none.*/
	public final int eloChange;
	/**Null while the match has not ended.*/
	public final EndCause endCause;

	public SavedMatchMetadata(PlayerMetadata player1, PlayerMetadata player2, short whoseTurn,
			long serverMatchID, Match.MatchState state, int moveTimerHours, long lastMoveTimestamp,
			int eloChange, EndCause endCause) {
		this.player1 = player1;
		this.player2 = player2;
		this.whoseTurn = whoseTurn;
		this.serverMatchID = serverMatchID;
		this.state = state;
		this.moveTimerHours = moveTimerHours;
		this.lastMoveTimestamp = lastMoveTimestamp;
		this.eloChange = eloChange;
		this.endCause = endCause;
	}

	/**
	 * Metadata for a fresh match with player 1 on turn, the default colours and move timer.
	 * @param serverMatchID 0 for a local match.
	 */
	public static SavedMatchMetadata lazyCreateNew(String p1Name, int p1ID, String p2Name, int p2ID,
			int serverMatchID, Match.MatchState state) {
		// The int IDs widen to long. The rating is null until the server sends one.
		return new SavedMatchMetadata(
				new PlayerMetadata(p1Name, p1ID, new Color(TempGameConstants.DEFAULT_PLAYER_COLOR), null),
				new PlayerMetadata(p2Name, p2ID, new Color(TempGameConstants.DEFAULT_SECOND_PLAYER_COLOR), null),
				(short) 1, serverMatchID, state, TempGameConstants.DEFAULT_MOVE_TIMER_HOURS,
				System.currentTimeMillis() / 1000, -1, null);
	}

	/**Negative once the move timer has run out.*/
	public int getSecondsLeftToMove(long nowEpochSeconds) {
		// 3600L makes the product long, so a large hour count cannot overflow int before the add.
		// Example: last move at 1000 with 48 hours gives a deadline of 173800; at 173900 this
		// returns -100.
		return (int) (lastMoveTimestamp + moveTimerHours * 3600L - nowEpochSeconds);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + player1.hashCode();
		result = prime * result + player2.hashCode();
		result = prime * result + whoseTurn;
		result = prime * result + (int) (serverMatchID ^ (serverMatchID >>> 32));
		result = prime * result + state.hashCode();
		result = prime * result + moveTimerHours;
		result = prime * result + (int) (lastMoveTimestamp ^ (lastMoveTimestamp >>> 32));
		result = prime * result + eloChange;
		// A null endCause hashes to 0. equals compares with ==, so two nulls match.
		result = prime * result + (endCause == null ? 0 : endCause.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		else if (obj == null || getClass() != obj.getClass()) return false;
		SavedMatchMetadata other = (SavedMatchMetadata) obj;
		return player1.equals(other.player1) && player2.equals(other.player2)
				&& whoseTurn == other.whoseTurn && serverMatchID == other.serverMatchID
				&& state == other.state && moveTimerHours == other.moveTimerHours
				&& lastMoveTimestamp == other.lastMoveTimestamp && eloChange == other.eloChange
				&& endCause == other.endCause;
	}

	/**@param slot 1 or 2.*/
	public PlayerMetadata getPlayerByMatchOrder(int slot) {
		// Any slot but 1 or 2 throws IllegalArgumentException.
		switch (slot) {
			case 1: return player1;
			case 2: return player2;
			default: throw new IllegalArgumentException("No player in slot " + slot);
		}
	}
}
