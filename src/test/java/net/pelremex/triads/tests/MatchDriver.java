package net.pelremex.triads.tests;

import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.Match;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;

/**
 * Joins a match as MatchScreen does, without drawing it: hears the match, hands the players'
 * moves to it through its gamemaster, begins it and lets it run.
 */
public class MatchDriver implements Match.MatchListener, Player.PlayerListener {
	public final Match match;
	public Match.MatchListener.MatchEvent gameOver;
	public int movesHeard;
	public short lastWhoseNext;

	public MatchDriver(Match match) {
		this.match = match;
		match.registerListener(this);
		// Every player now reports its submitted moves to this driver, so they reach the match
		// only through the gamemaster in playerSubmitsMove.
		for (Player player : match.getPlayers()) player.setListener(this);
	}

	@Override
	public void playerSubmitsMove(Player player, int x, int y, short tileID, Tile.ORIENTATION orientation) {
		// The gamemaster rebuilds the move from these four fields alone; the player argument is
		// not used.
		match.registerGameMove(match.getGamemaster().buildGameMove(x, y, tileID, orientation));
	}

	@Override
	public void onMoveMade(Player player, GameMove move, short whoseTurnNow) {
		movesHeard++;
		lastWhoseNext = whoseTurnNow;
	}

	@Override
	public void onMatchEvent(Match.MatchListener.MatchEvent event) {
		// Only GAME_OVER is kept, and runFrames stops once it is set; other events are ignored.
		if (event.type == Match.MatchListener.MatchEvent.EventType.GAME_OVER) gameOver = event;
	}

	/**The player on turn lays the first legal move found; false when there is none.*/
	public boolean playLive() {
		GameMove move = findLegalMove(match);
		if (move == null) return false;
		// The move is submitted as the player in the slot the move names, which is the player on
		// turn when it was found.
		playerSubmitsMove(match.getPlayerByOrder(move.getPlayerSlotID()), move.getTileslotX(),
				move.getTileslotY(), move.getTileDrawID(), move.getTileOrientation());
		return true;
	}

	/**Runs the match's frames until the game is over or the frames run out.*/
	public void runFrames(int frames) {
		// Each frame is one update with a delta of 1; zero or negative frames run nothing, and
		// play can end before all frames are used.
		for (int i = 0; i < frames && gameOver == null; i++) match.update(1f);
	}

	/**The first legal move, in board order, for the player on turn; null when there is none.*/
	public static GameMove findLegalMove(Match match) {
		Gamemaster gm = match.getGamemaster();
		Board board = match.getBoard();
		Array<Tile> hand = new Array<Tile>();
		match.getPlayerByOrder(gm.whoseTurnByOrder()).getHand(hand);
		Array<Board.TileCoord> coords = new Array<Board.TileCoord>();
		board.getTileCoordArray(coords);
		for (Board.TileCoord c : coords) {
			// Occupied slots are skipped.
			if (board.getTile(c.x, c.y) != null) continue;
			for (Tile tile : hand) {
				for (Tile.ORIENTATION or : Tile.ORIENTATION.values()) {
					// A slot takes only orientations of its own uprightness, so the others are
					// never offered to the gamemaster.
					if (or.upright != board.isUpright(c.x, c.y)) continue;
					// The tile is named by its order ID, narrowed to a short.
					GameMove move = gm.buildGameMove(c.x, c.y, (short) tile.getOrderID(), or);
					if (gm.isMoveLegal(move)) return move;
				}
			}
		}
		// Reached when the hand is empty or no free slot accepts any tile in any fitting
		// orientation.
		return null;
	}
}
