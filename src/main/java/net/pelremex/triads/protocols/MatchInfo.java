/*
 * Holds everything needed to rebuild a match. It is either taken from a live Match by the public
 * constructor or assembled field by field through InfoBuilder, whose build refuses to run until
 * isReadyToBuild holds. The fields are final and public, so a built info is read directly. equals
 * and hashCode cover the same six fields, so infos with equal parts compare equal and hash alike.
 */
package net.pelremex.triads.protocols;

import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.Tile;

/**
 * A snapshot of a whole match, enough to rebuild it: every tile by draw order, the board layout,
 * whose turn it is, the state, the moves so far and the metadata.
 */
public class MatchInfo {
	public final Array<Tile> tileByDrawOrder;
	public final Board.BoardInfo board;
	public final short whoseTurnByMatchSlot;
	public final Match.MatchState state;
	public final Array<GameMove> movesInOrder;
	public final SavedMatchMetadata meta;

	/**
	 * Snapshots a live match. allTiles is copied, so the caller may reuse it.
	 */
	public MatchInfo(Match match, Array<Tile> allTiles) {
		this.tileByDrawOrder = new Array<Tile>(allTiles);
		this.board = match.getBoard().buildBoardInfo();
		this.whoseTurnByMatchSlot = match.getGamemaster().whoseTurnByOrder();
		this.state = match.state();
		// A new array is filled by getMovesInOrder, so the snapshot's move list is an array of its
		// own rather than the match's.
		this.movesInOrder = new Array<GameMove>();
		match.getMovesInOrder(movesInOrder);
		this.meta = match.getMetadata();
	}

	/**
	 * Keeps the builder's references as they are: arrays passed to the setters are shared, not
	 * copied, so changing them after build changes this info.
	 */
	private MatchInfo(InfoBuilder builder) {
		this.tileByDrawOrder = builder.tileByDrawOrder;
		this.board = builder.board;
		this.whoseTurnByMatchSlot = builder.whoseTurnByMatchSlot;
		this.state = builder.state;
		this.movesInOrder = builder.movesInOrder;
		this.meta = builder.meta;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + tileByDrawOrder.hashCode();
		result = prime * result + board.hashCode();
		// The short is widened and added as is; for slot 2 this step yields 31 times the running
		// result plus 2.
		result = prime * result + whoseTurnByMatchSlot;
		result = prime * result + state.hashCode();
		result = prime * result + movesInOrder.hashCode();
		result = prime * result + meta.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		else if (obj == null || getClass() != obj.getClass()) return false;
		MatchInfo other = (MatchInfo) obj;
		// state is an enum, so identity comparison is enough; the two arrays are compared through
		// Array.equals.
		return tileByDrawOrder.equals(other.tileByDrawOrder)
				&& board.equals(other.board)
				&& whoseTurnByMatchSlot == other.whoseTurnByMatchSlot
				&& state == other.state
				&& movesInOrder.equals(other.movesInOrder)
				&& meta.equals(other.meta);
	}

	public static class InfoBuilder {
		private Array<Tile> tileByDrawOrder;
		private Board.BoardInfo board;
		private short whoseTurnByMatchSlot;
		private Match.MatchState state;
		/**
		 * Starts empty, so an info built without setMovesInOrder has no moves; isReadyToBuild does
		 * not check this field.
		 */
		private Array<GameMove> movesInOrder = new Array<GameMove>();
		private SavedMatchMetadata meta;

		public InfoBuilder setTileByDrawOrder(Array<Tile> tileByDrawOrder) {
			this.tileByDrawOrder = tileByDrawOrder;
			return this;
		}

		public InfoBuilder setWhoseTurnByMatchSlot(short whoseTurnByMatchSlot) {
			this.whoseTurnByMatchSlot = whoseTurnByMatchSlot;
			return this;
		}

		/**
		 * Accepts the packet's own match ID; nothing keeps it, as the built info reads the server
		 * ID from its metadata.
		 */
		public InfoBuilder setServerID(long serverID) {
			return this;
		}

		public InfoBuilder setBoard(Board.BoardInfo board) {
			this.board = board;
			return this;
		}

		public InfoBuilder setState(Match.MatchState state) {
			this.state = state;
			return this;
		}

		public InfoBuilder setMovesInOrder(Array<GameMove> movesInOrder) {
			this.movesInOrder = movesInOrder;
			return this;
		}

		public InfoBuilder setMetadata(SavedMatchMetadata meta) {
			this.meta = meta;
			return this;
		}

		/**
		 * The turn slot must be positive: a builder never given one keeps the default 0 and is not
		 * ready, nor is one given a negative slot.
		 */
		public boolean isReadyToBuild() {
			return tileByDrawOrder != null && board != null && state != null && meta != null
					&& whoseTurnByMatchSlot > 0;
		}

		public MatchInfo build() {
			// Stops before any info with a null field exists, since hashCode and equals
			// dereference every field.
			if (!isReadyToBuild()) throw new IllegalStateException("MatchInfo is missing fields");
			return new MatchInfo(this);
		}
	}
}
