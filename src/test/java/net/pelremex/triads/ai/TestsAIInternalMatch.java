/*
 * Tests of AIInternalMatch, each building a match from the same JSON fixture with a runner that
 * runs posted work at once on the test thread. They check that a registered move updates board,
 * turn, move log and hand, and that an illegal repeat is refused. Hypothetical moves must change
 * only the board and be fully undone by a revert. One test drives an AIPlayer with its own
 * internal match and checks that its answer is legal in a separate reference match.
 */
package net.pelremex.triads.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;

import junit.framework.TestCase;

import net.pelremex.gameframe.utils.BlockOrNotRunner;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.IllegalMoveException;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;
import net.pelremex.triads.impl.AIPlayer;
import net.pelremex.triads.net.Parsers;
import net.pelremex.triads.net.tests.TestJsonSupplier;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.tests.MatchDriver;
import net.pelremex.triads.tests.TestStumpApplication;

public class TestsAIInternalMatch extends TestCase {
	/**Runs each posted runnable at once, on the calling thread.*/
	private static final BlockOrNotRunner IMMEDIATE = new BlockOrNotRunner() {
		@Override
		public void postRunnable(Runnable runnable) { runnable.run(); }
		@Override
		public void postRunnable(Runnable runnable, String reason) { runnable.run(); }
	};

	/**
	 * The AI classes log through Gdx.app.log and Gdx.app.error, so a stub application must be
	 * installed before any match is built.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		Gdx.app = new TestStumpApplication();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Parses the fixture anew on each call; the tests below rely on it having player 2 to move and
	 * a last move ID of 3.
	 */
	private static MatchInfo fixtureInfo() {
		return Parsers.matchParser.decodeMatchInfo(new JsonReader().parse(TestJsonSupplier.getMatchInfo()));
	}

	/**
	 * From the fixture's turn of player 2, a legal move must land its tile on the slot, pass the
	 * turn to player 1, become the last move ID, and leave player 2's hand.
	 */
	public void testRegisterGameMove() {
		AIInternalMatch match = AIInternalMatch.buildMatch(fixtureInfo(), IMMEDIATE);
		assertEquals(2, match.getGamemaster().whoseTurnByOrder());
		GameMove move = MatchDriver.findLegalMove(match);
		assertNotNull(move);

		match.registerGameMove(move);
		assertEquals(move.getTileDrawID(), match.getBoard().getTile(move.getTileslotX(), move.getTileslotY()).getOrderID());
		assertEquals(1, match.getGamemaster().whoseTurnByOrder());
		assertEquals(move.getMoveNumber(), match.getGamemaster().getLastMoveID());
		Array<Tile> hand = new Array<Tile>();
		match.getPlayerByOrder(2).getHand(hand);
		for (Tile t : hand) assertTrue(t.getOrderID() != move.getTileDrawID());

		// The same move again is out of turn and on an occupied slot.
		try {
			match.registerGameMove(move);
			fail("An illegal move was registered");
		} catch (IllegalMoveException expected) {}
	}

	/**The opponent's move reaches the AI, which registers it, thinks and submits a legal answer.*/
	public void testOnGameMoveRegistered() {
		// Both matches come from the same fixture: reference stands for the real game, while the
		// AI keeps its own copy and learns of the opponent's move only through onMoveMade.
		final AIInternalMatch reference = AIInternalMatch.buildMatch(fixtureInfo(), IMMEDIATE);
		AIPlayer ai = new AIPlayer(1, IMMEDIATE);
		ai.setAIInternalMatch(AIInternalMatch.buildMatch(fixtureInfo(), IMMEDIATE));
		final GameMove[] submitted = new GameMove[1];
		ai.setListener(new Player.PlayerListener() {
			@Override
			public void playerSubmitsMove(Player player, int x, int y, short tileID, Tile.ORIENTATION or) {
				// The answer is built on reference, so its legality is judged against a board that
				// already holds the opponent's tile.
				submitted[0] = reference.getGamemaster().buildGameMove(x, y, tileID, or);
			}
		});

		GameMove opponents = MatchDriver.findLegalMove(reference);
		reference.registerGameMove(opponents);
		ai.onMoveMade(null, opponents, (short) 1);
		// Because IMMEDIATE runs any posted runnable inside the posting call, the AI's answer has
		// to exist by the time the asserts below run.
		ai.update(10f);

		assertNotNull("The AI did not answer", submitted[0]);
		assertEquals(1, submitted[0].getPlayerSlotID());
		assertTrue(reference.getGamemaster().isMoveLegal(submitted[0]));
	}

	public void testBuildMatch() {
		new Parsers();
		JsonReader reader = new JsonReader();
		MatchInfo info = Parsers.matchParser.decodeMatchInfo(reader.parse(TestJsonSupplier.getMatchInfo()));
		
		assertNotNull(info);
		
		// This runner drops every posted runnable; the test only checks that building the match
		// throws nothing.
		AIInternalMatch.buildMatch(info, new BlockOrNotRunner() {
			@Override
			public void postRunnable(Runnable runnable) {}
			@Override
			public void postRunnable(Runnable runnable, String reason) {}
		});
	}

	public void testMakeHypotheticalMove() {
		AIInternalMatch match = AIInternalMatch.buildMatch(fixtureInfo(), IMMEDIATE);
		GameMove legal = MatchDriver.findLegalMove(match);
		Tile tile = match.getTileManager().getTileByDrawOrder(legal.getTileDrawID());
		match.makeHypotheticalMove(new AIEntity.PotentialMove(tile, legal.getTileOrientation(),
				(short) legal.getTileslotX(), (short) legal.getTileslotY()));

		assertEquals(tile.getOrderID(), match.getBoard().getTile(legal.getTileslotX(), legal.getTileslotY()).getOrderID());
		// Only the board changes: the turn and the move count stay.
		assertEquals(2, match.getGamemaster().whoseTurnByOrder());
		// Still 3, the fixture's last move ID, because makeHypotheticalMove never logs the move.
		assertEquals(3, match.getGamemaster().getLastMoveID());
	}

	public void testRevertHypotheticalMove() {
		AIInternalMatch match = AIInternalMatch.buildMatch(fixtureInfo(), IMMEDIATE);
		GameMove legal = MatchDriver.findLegalMove(match);
		Tile tile = match.getTileManager().getTileByDrawOrder(legal.getTileDrawID());
		match.makeHypotheticalMove(new AIEntity.PotentialMove(tile, legal.getTileOrientation(),
				(short) legal.getTileslotX(), (short) legal.getTileslotY()));
		match.revertHypotheticalMove();

		assertNull(match.getBoard().getTile(legal.getTileslotX(), legal.getTileslotY()));
		// The original move is legal again, since the revert emptied the slot and the hypothetical
		// move never touched the hand or turn.
		assertTrue(match.getGamemaster().isMoveLegal(legal));
	}

}
