/*
 * Plays local matches end to end on the real game built inside a Robolectric activity. Each test
 * asks the game for a match of one type, wraps it in a MatchDriver, begins it and advances it
 * either with live moves or with frames that let the computer think. A shared check then confirms
 * that the match finished, who won and that every move was heard. Further tests cover an illegal
 * move, the draw rules of hotseat play, saving and resuming a match, and the geometry and
 * neighbour notices of both board views.
 */
package net.pelremex.triads;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.pelremex.triads.impl.DefaultGameMove;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.screen.BoardView;
import net.pelremex.triads.screen.HexagonalTriangleBoardGroup;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.SideColorImage;
import net.pelremex.triads.screen.TriangleBoardGroup;
import net.pelremex.triads.screen.UnplayedTileActor;
import net.pelremex.triads.screen.skins.BoardViewFactory;
import net.pelremex.triads.tests.MatchDriver;
import net.pelremex.tritiles.full.MainActivityFull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**Local matches built by the game, with the launcher as its OSBuddy, played to their end.*/
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {
	private TritilesGame game;

	@Before
	public void startApp() {
		// Set before the activity is built, so that libGDX skips loading native libraries, which
		// this test runtime does not provide.
		GdxNativesLoader.disableNativesLoading = true;
		// setup drives the activity through its creation, and CommonActivity.onCreate builds the
		// game there.
		MainActivityFull activity = Robolectric.buildActivity(MainActivityFull.class).setup().get();
		// onCreate passes the TritilesGame to initializeForView, so the application listener is
		// that game.
		game = (TritilesGame) activity.getApplicationListener();
	}

	/**The live player (slot 1) moves when on turn; otherwise the AI gets its thinking time.*/
	private static void playPractice(MatchDriver driver, int liveMoves) {
		// Ends once the match is over or after liveMoves live moves; moves by the computer are not
		// counted, so 3 live moves in slot 1 mean about 3 computer moves as well.
		for (int played = 0; driver.gameOver == null && played < liveMoves; ) {
			if (driver.match.getGamemaster().whoseTurnByOrder() == 1) {
				assertTrue(driver.playLive());
				played++;
			} else {
				// Five frames at a time give the computer time to move; the loop checks the turn
				// again afterwards.
				driver.runFrames(5);
			}
		}
	}

	private static void assertFinished(MatchDriver driver) {
		Match match = driver.match;
		assertNotNull("no game over", driver.gameOver);
		assertEquals(Match.MatchState.FINISHED, match.state());
		Array<GameMove> moves = new Array<GameMove>();
		match.getMovesInOrder(moves);
		GameMove last = moves.peek();
		// The player who made the last move is the one the game-over notice names as winner.
		assertEquals(last.getPlayerSlotID(), driver.gameOver.playerID);
		// The loser, on turn after the last move, has no legal placement left.
		assertNull(match.canPlayerPlaceTile(match.getGamemaster().whoseTurnByOrder()));
		// Every move the match recorded was heard by the driver exactly once.
		assertEquals(moves.size, driver.movesHeard);
	}

	@Test
	public void practiceAgainstTheComputer() {
		MatchDriver driver = new MatchDriver(game.buildMatch(TritilesGame.GameType.PLAYER_VERSUS_AI, null));
		driver.match.begin();

		// A tile of the opponent's is refused and changes nothing.
		Array<Tile> aiHand = new Array<Tile>();
		// getHand fills the given array; the tile used below is the first one in slot 2's hand.
		driver.match.getPlayerByOrder(2).getHand(aiHand);
		try {
			driver.match.registerGameMove(new DefaultGameMove(
					(short) aiHand.first().getOrderID(), (short) 1, (short) 1, 4, 2, Tile.ORIENTATION.UPRIGHT, null));
			fail("illegal move accepted");
		} catch (IllegalMoveException expected) {}
		// No move was heard, so the refused move reached no listener.
		assertEquals(0, driver.movesHeard);

		// 100 is only an upper bound on live moves; assertFinished then fails if the match has not
		// ended by then.
		playPractice(driver, 100);
		assertFinished(driver);
	}

	@Test
	public void hotseat() {
		MatchDriver driver = new MatchDriver(game.buildMatch(TritilesGame.GameType.HOTSEAT, null));
		driver.match.begin();
		for (int i = 0; i < 100 && driver.gameOver == null; i++) {
			// The mover's slot and hand are read before the move, since the move changes both.
			short onTurn = driver.match.getGamemaster().whoseTurnByOrder();
			Array<Tile> hand = new Array<Tile>();
			driver.match.getPlayerByOrder(onTurn).getHand(hand);
			assertTrue(driver.playLive());
			// Slots are 1 and 2, so 3 - onTurn is the other slot: after slot 1 moves, slot 2 is on
			// turn, unless the move ended the match.
			if (driver.gameOver == null) assertEquals(3 - onTurn, driver.match.getGamemaster().whoseTurnByOrder());

			// A tile is drawn in the first round, then only next to one of the mover's own tiles;
			// it takes the next draw ID and joins the mover's hand.
			Array<GameMove> moves = new Array<GameMove>();
			driver.match.getMovesInOrder(moves);
			GameMove last = moves.peek();
			// Move numbers start at 1, so moves 1 and 2 are each player's first move and always
			// draw.
			boolean shouldDraw = last.getMoveNumber() <= 2
					|| driver.match.getBoard().isTileslotPlayerAdjacent(last.getTileslotX(), last.getTileslotY(), onTurn);
			assertEquals(shouldDraw, last.getNextTile() != null);
			// Before the move the hand held hand.size tiles. With a draw, one tile leaves and one
			// joins, so the size is unchanged; without a draw, it drops by one.
			int handAfter = hand.size;
			hand.clear();
			driver.match.getPlayerByOrder(onTurn).getHand(hand);
			if (shouldDraw) {
				Array<Tile> all = new Array<Tile>();
				driver.match.getTileManager().getAllTiles(all);
				// After the draw the manager holds all.size tiles, and the new tile's draw ID
				// equals that count, which makes it the latest drawn.
				assertEquals(all.size, last.getNextTileID());
				assertEquals(onTurn, last.getNextTile().getOwnerMatchID());
				assertTrue(hand.contains(last.getNextTile(), true));
			} else {
				handAfter--;
			}
			assertEquals(handAfter, hand.size);
		}
		assertFinished(driver);
	}

	@Test
	public void computerAgainstComputer() {
		MatchDriver driver = new MatchDriver(game.buildMatch(TritilesGame.GameType.AI_VERSUS_AI, null));
		driver.match.begin();
		// 1000 frames give two computer players room to finish; assertFinished fails if they have
		// not.
		driver.runFrames(1000);
		assertFinished(driver);
	}

	@Test
	public void autosaveAndResume() {
		TritilesGame.GameType type = TritilesGame.GameType.PLAYER_VERSUS_AI;
		MatchStorageIO storage = game.getOSBuddy().getMatchStorage();
		MatchDriver driver = new MatchDriver(game.buildMatch(type, null));
		driver.match.begin();
		playPractice(driver, 3);
		// The match is saved mid-game, so the resumed copy has both hands and a partly filled
		// board to compare.
		assertNull(driver.gameOver);
		// Saved as MatchScreen saves it.
		storage.overrideAutosave(type, new NetworkProxy.WelcomePacket(driver.match.buildMatchInfo(), (short) 1));
		// A computer-against-computer match that ends clears only its own autosave.
		storage.overrideAutosave(TritilesGame.GameType.AI_VERSUS_AI, null);

		// Loading is by game type; the save for AI_VERSUS_AI was cleared above and must not affect
		// this one.
		NetworkProxy.WelcomePacket saved = storage.loadLastAutosave(type);
		assertNotNull(saved);
		// Passing the saved info instead of null makes buildMatch rebuild that match rather than
		// start a fresh one.
		MatchDriver resumed = new MatchDriver(game.buildMatch(type, saved.matchInfo));
		Match before = driver.match, after = resumed.match;
		assertEquals(before.getGamemaster().whoseTurnByOrder(), after.getGamemaster().whoseTurnByOrder());
		assertEquals(before.getGamemaster().getLastMoveID(), after.getGamemaster().getLastMoveID());
		Array<Board.TileCoord> coords = new Array<Board.TileCoord>();
		before.getBoard().getTileCoordArray(coords);
		// Each board slot must be empty in both matches or hold tiles with the same order ID.
		for (Board.TileCoord c : coords) {
			Tile a = before.getBoard().getTile(c.x, c.y), b = after.getBoard().getTile(c.x, c.y);
			assertEquals(a == null, b == null);
			if (a != null) assertEquals(a.getOrderID(), b.getOrderID());
		}
		for (int slot = 1; slot <= 2; slot++) {
			Array<Tile> handBefore = new Array<Tile>(), handAfter = new Array<Tile>();
			before.getPlayerByOrder(slot).getHand(handBefore);
			after.getPlayerByOrder(slot).getHand(handAfter);
			assertEquals(handBefore.size, handAfter.size);
			for (int i = 0; i < handBefore.size; i++) {
				// Hand tiles must match in order, and by both equals and hashCode.
				assertEquals(handBefore.get(i), handAfter.get(i));
				assertEquals(handBefore.get(i).hashCode(), handAfter.get(i).hashCode());
			}
		}

		resumed.match.begin();
		playPractice(resumed, 100);
		assertNotNull(resumed.gameOver);

		// Writing null clears the autosave for this type, so nothing can be loaded afterwards.
		storage.overrideAutosave(type, null);
		assertNull(storage.loadLastAutosave(type));
	}

	/**A laid tile's actor that notes which of its sides a later neighbour touches.*/
	static class HeardActor extends PlayedTileActor {
		/**
		 * Records every direction passed to registerAdjacentTile, in the order the view reports
		 * them.
		 */
		final Array<Board.BoardDirection> heard = new Array<Board.BoardDirection>();
		HeardActor(PlayedTile tile) { super(tile); }
		/**
		 * The overrides below do nothing or return null, so the actor can exist without real
		 * images.
		 */
		@Override public void syncWithSurrounding(PlayedTileActor left, PlayedTileActor horiz, PlayedTileActor right) {}
		@Override public void registerAdjacentTile(Board.BoardDirection dir) { heard.add(dir); }
		@Override protected SideColorImage getImageForSideColor(Skin skin, Tile.SideColor color) { return null; }
		@Override public SideColorImage getSideImageForTileSide(Board.BoardDirection dir) { return null; }
	}

	@Test
	public void boardViewsFindTheTappedSlotAndTellNeighbours() {
		final Skin skin = new Skin();
		// The skin holds two named regions and nothing else.
		skin.add("board_left", new TextureRegion());
		skin.add("board_right", new TextureRegion());
		// A skin factory whose slots and borders are plain images.
		BoardViewFactory factory = (BoardViewFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BoardViewFactory.class}, new InvocationHandler() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				// getGdxSkin answers with the skin above; every other factory method gets a new
				// image whose setTileSide does nothing.
				return method.getName().equals("getGdxSkin") ? skin : new SideColorImage() {
					@Override public void setTileSide(int side, float width, float height) {}
				};
			}
		});
		// Runs the same checks on the hexagonal view (kind 0) and the triangle view (kind 1).
		for (int kind = 0; kind < 2; kind++) {
			Board board = Board.generateDefaultHexBoard();
			BoardView view = kind == 0 ? new HexagonalTriangleBoardGroup(factory, board) : new TriangleBoardGroup(factory, board);
			// A tap just above a slot's lower edge finds that slot, in every row.
			Array<Board.TileCoord> coords = new Array<Board.TileCoord>();
			board.getTileCoordArray(coords);
			for (Board.TileCoord c : coords) {
				Vector2 at = view.getLocalCoordFromTileCoord(c, new Vector2());
				// The tap lands half a tile width across and 5 units above the local coordinate of
				// the slot; the slot's uprightness is passed along, since upright and flipped
				// slots share that area differently.
				assertEquals(c, view.getTileCoordFromLocalCoord(at.x + view.tempGetTileWidth() / 2, at.y + 5, board.isUpright(c.x, c.y)));
			}
			// A tile laid right of another tells it that its right side is now touched.
			HeardActor[] laid = new HeardActor[2];
			for (short i = 0; i < 2; i++) {
				// The two tiles go in neighbouring slots 2 and 3 of row 1, each turned to match
				// its slot and with all sides blank.
				int x = 2 + i;
				Tile.ORIENTATION or = board.isUpright(x, 1) ? Tile.ORIENTATION.UPRIGHT : Tile.ORIENTATION.FLIPPED_FIRST_POSITION;
				PlayedTile tile = new PlayedTile(new Tile.SideColor[] {Tile.SideColor.BLANK, Tile.SideColor.BLANK, Tile.SideColor.BLANK}, i, (short) 1, or);
				board.placeTile(tile, x, 1, or);
				view.registerTileActorLaid(laid[i] = new HeardActor(tile), new DefaultGameMove(i, (short) 1, i, x, 1, or, null));
			}
			// The first thing the first tile heard was a neighbour on its right.
			assertEquals(Board.BoardDirection.RIGHT, laid[0].heard.first());
		}
		// A tile not yet turned stands upright.
		assertEquals(Tile.ORIENTATION.UPRIGHT, new UnplayedTileActor(new Tile(new Tile.SideColor[3], (short) 1, (short) 1)) {}.getTileOrientation());
	}
}
