/*
 * Runs one two-player match on screen, with a hand of tiles above the board and another below it,
 * and connects touch, drag, scroll and key input to placing tiles. On show, the screen registers
 * itself as the match's and the players' listener, builds the stage, replays the stored moves onto
 * the board view and then starts the match. A live player's placement goes through
 * livePlayerAttemptPlaceTile and playerSubmitsMove to match.registerGameMove. The match reports
 * back through onMoveMade, which swaps the played hand tile for the drawn one, either at once or
 * after an animation, and through onMatchEvent, which shows the result. Autosaves are posted to
 * the render thread after each move and cleared when the game ends.
 */
package net.pelremex.triads.screen;

import static net.pelremex.triads.TempGameConstants.DEFAULT_PLAYER_COLOR;
import static net.pelremex.triads.TempGameConstants.DEFAULT_SECOND_PLAYER_COLOR;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;

import java.util.Arrays;

import net.pelremex.gameframe.utils.FPSCounter;
import net.pelremex.triads.Board;
import net.pelremex.triads.Board.TileCoord;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.IllegalMoveException;
import net.pelremex.triads.Match;
import net.pelremex.triads.Match.MatchListener;
import net.pelremex.triads.Match.MatchListener.MatchEvent;
import net.pelremex.triads.Match.MatchState;
import net.pelremex.triads.MatchStorageIO;
import net.pelremex.triads.OSBuddy;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Player;
import net.pelremex.triads.Player.PlayerListener;
import net.pelremex.triads.Player.PlayerType;
import net.pelremex.triads.ScreenManager;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TritilesGame.GameType;
import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.net.HttpNetworkMatch;
import net.pelremex.triads.net.NetworkProxy.WelcomePacket;
import net.pelremex.triads.screen.BoardView.BoardViewListener;
import net.pelremex.triads.screen.menus.BarebonesScene2dScreen;
import net.pelremex.triads.screen.skins.BoardViewFactory;

public class MatchScreen implements TriadsScreen, PlayerListener, MatchListener {
	/**
	 * Compared against the distance from _v2.dst, a limit of 50 stage units between the tile's
	 * origin and the slot's anchor point (1250 / 25 = 50).
	 */
	private final static float MAX_TILE_TO_SLOT_DISTANCE = 1250 / 25f;
	/**
	 * The key and mouse processor sits at index 0 so it sees input before the stage at index 1,
	 * and the gesture detector is appended after both.
	 */
	private static final int MULTIPLEXER_INDEX_KEY_AND_MOUSE = 0;
	private static final int MULTIPLEXER_INDEX_STAGE = 1;
	/**
	 * Used only for AI and networked moves in onMoveMade: the move runs first and the rotation
	 * after it, so the hand tile is swapped after 2.0 seconds in total.
	 */
	private static final float MOVING_TILE_ACTION_DURATION = 1.5f, MOVING_TILE_ACTION_ROTATION_DURATION = .50f;

	/**
	 * TODO remove this.
	 */
	@Deprecated
	private int TEMPlastMoveAnimated = 0;
	private final MatchStorageIO matchStorage;
	
	/**
	 * Set by dragStart and cleared by dragStop, or when setChosenTile replaces the chosen tile;
	 * the click listener only tries to place a tile while this is false.
	 */
	private boolean _isChosenDragging;
	/**
	 * Used to go back to the previous page on back, on quit and from the exit dialog.
	 */
	private final ScreenManager screenMgr;
	private final Match match;
	private final InputMultiplexer multiplexer = new InputMultiplexer();
	private Stage stage;
	/**
	 * The match's board, taken in buildMatch; buildStage and the placement checks read it, so
	 * buildMatch must run first.
	 */
	private Board tempBoard;
	private BoardView boardView;
	public final GameType type;
	/**
	 * Built at the end of buildStage; null until show has run.
	 */
	private PlayerUIStuff topPlayerUI, bottomPlayerUI;
	/**
	 * Chosen in the constructor: the bottom, local seat goes to player 2 only when player 1 is not
	 * LIVE and player 2 is, so LIVE against LIVE puts player 1 at the bottom.
	 */
	private Player topPlayer, bottomPlayer;
	/**
	 * The tile the user last picked, drawn 0.1 larger than normal; scroll and pan gestures rotate
	 * only this actor.
	 */
	private UnplayedTileActor chosenTileActor;
	private final BoardViewFactory boardFactory;
	private Skin convSkin;
	private Dialog pleaseWaitDialog, exitDialog;
	/**
	 * The top hand cell is TILE_ACTOR_HEIGHT + 2 = 110 high, the same as the bottom hand row.
	 */
	private static final float TILE_ACTOR_HEIGHT = 108f, TILE_ACTOR_WIDTH = 125f;
	/**
	 * Returns true only for events it handles, so the multiplexer passes every other event on to
	 * the stage and the gesture detector.
	 */
	private final InputAdapter keyAndMouseProcessor = new InputAdapter() {
		@Override
		public boolean keyDown(int keycode) {
			boolean value;

			// both ESCAPE and BACK count as the back button
			if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
				backButtonPressed();
				value = true;
			} else {
				value = false;
			}
			return value;
		}

		@Override
		public boolean scrolled(int amt) {
			boolean value;
			if (chosenTileActor == null) {
				value = false;
			} else {
				// Each scroll step turns the chosen tile 30 degrees; an amount of -2 turns it -60
				// degrees.
				chosenTileActor.rotate(amt * 30);
				value = true;
			}
			return value;
		}
	};
	/**
	 * Scratch vectors shared by sufficientOverlap and onMoveMade; both overwrite them, so a value
	 * does not last past the method that set it.
	 */
	private final Vector2 _v2 = new Vector2(), _v2b = new Vector2();
	/**
	 * Reused for both hands in buildStage and cleared before each getHand call, so one hand's
	 * tiles never carry into the other.
	 */
	private final Array<Tile> scratchTileList = new Array<Tile>(10);
	private final FPSCounter fpsGuy = new FPSCounter();
	/**
	 * render removes chars 4 to 7 and appends the count, so "FPS: XX" becomes "FPS:60", and the
	 * next update removes "60" again because the end index is clamped to the length.
	 */
	private final StringBuilder fpsStringBuilder = new StringBuilder("FPS: XX");
	private Label fpsLabel;
	private int lastKnownFPS = 0;
	/**
	 * Built afresh on each run from match.buildMatchInfo(), so the stored packet shows the match
	 * as it stands when the runnable runs, not when it was posted.
	 */
	private final Runnable autosaveRunnable = new Runnable() {
		@Override
		public void run() {
			matchStorage.overrideAutosave(type, new WelcomePacket(match.buildMatchInfo(), (short) 1));
		}
	};
	private AnalyticsTracker _tracker;

	/**
	 * Only stores state and picks seats; the UI and the listeners are built later in show, through
	 * initialize.
	 */
	public MatchScreen(ScreenManager screenMgr, Match match,
			GameType type, BoardViewFactory boardFactory, OSBuddy osBuddy) {
		super();
		// PUZZLE matches are refused at once, before any field is set.
		if (type == GameType.PUZZLE) {
			throw new IllegalArgumentException(
					"MatchScreen cannot be used for Puzzle game type");
		}
		this._tracker = osBuddy.getAnalyticsTracker();
		this.matchStorage = osBuddy.getMatchStorage();
		this.screenMgr = screenMgr;
		this.match = match;
		final Player p1 = match.getPlayerByOrder(1);
		final Player p2 = match.getPlayerByOrder(2);
		if (p1.getType() != PlayerType.LIVE
				&& p2.getType() == PlayerType.LIVE) {
			topPlayer = p1;
			bottomPlayer = p2;
		} else {
			topPlayer = p2;
			bottomPlayer = p1;
		}
		this.type = type;
		this.boardFactory = boardFactory;
	}

	/**
	 * Outside network games, the first press opens the exit dialog; pressing again while it is on
	 * the stage, or any press in a network game, leaves at once through openLastPage without the
	 * save step.
	 */
	protected void backButtonPressed() {
		if(type != GameType.NETWORK && exitDialog.getStage() == null){
			TEMPShowDialog(exitDialog);
		} else {
			screenMgr.openLastPage();
		}
	}

	@Deprecated
	private void buildMatch() {
		match.registerListener(this);
		for (Player player : match.getPlayers()) {
			player.setListener(this);
		}
		tempBoard = match.getBoard();
	}

	/**
	 * Order matters: buildMatch must set tempBoard before buildStage, the stage must exist before
	 * buildExitDialog uses convSkin, and match.begin runs only once the UI can receive its
	 * callbacks.
	 */
	private void initialize() {
		Gdx.input.setInputProcessor(multiplexer);
		multiplexer.addProcessor(MULTIPLEXER_INDEX_KEY_AND_MOUSE, keyAndMouseProcessor);

		buildMatch();

		// Sound effects stay muted while buildStage replays the stored moves into the board view,
		// and are switched back on right after.
		boardFactory.getSoundboard().muteAllSoundEffects(true);
		buildStage();
		boardFactory.getSoundboard().muteAllSoundEffects(false);
		buildExitDialog();
		multiplexer.addProcessor(MULTIPLEXER_INDEX_STAGE, stage);
		// The standard libGDX arguments: a 1-unit half tap square, a 0.40 s tap interval, a 1.1 s
		// long press and a 0.15 s fling delay; only pan and panStop do any work here.
		GestureDetector gestures = new GestureDetector(1, .40f, 1.1f, .15f,
				buildGestureListener());
		multiplexer.addProcessor(gestures);

		match.begin();
		// Hotseat and AI-against-AI games, and matches that are already finished, get no welcome
		// dialog; other games greet the bottom player and say whose turn it is.
		if (type == GameType.HOTSEAT
				|| type == GameType.AI_VERSUS_AI
				|| match.state() == MatchState.FINISHED) {
			// do nothing
		} else {
			String title = "Welcome Player " + bottomPlayer.getMatchID();
			String msg;
			if (bottomPlayer.getMatchID() == match.getGamemaster()
					.whoseTurnByOrder()) {
				msg = "  It is your turn  ";
			} else {
				msg = "  It is opponent's turn  ";
			}
			TEMPShowMessage(title, msg);
		}
	}

	/**
	 * Only match IDs 1 and 2 are accepted; the result names the winner in green.
	 */
	private void showGameOver(int winnerMatchID) {
		if (winnerMatchID < 1 || winnerMatchID > 2) {
			throw new IllegalArgumentException("Bad match id: " + winnerMatchID);
		}
		final String msg = "Player  " + winnerMatchID + "  won";
		final Label label = new Label(msg, convSkin, BarebonesScene2dScreen.DEFAULT_PAGE_TITLE_LABEL_NAME);
		label.setColor(new Color(Color.GREEN));
		showGameOver(label);
	}

	/**
	 * Picks the skin image for a win or a loss.
	 */
	private void showGameOver(boolean won) {
		final Image resultImg = new Image(convSkin, won ? "you_won_logo"
				: "you_lost_logo");
		showGameOver(resultImg);
	}

	/**
	 * Once the result window is up, both hand tables are made untouchable so no tile can be
	 * picked; "View Board" only removes the window and leaves the hands disabled.
	 */
	private void showGameOver(Actor resultActor) {
		final Window window = new Window("", convSkin,
				"label_box");
		final TextButton btn = new TextButton("View Board", convSkin, "cancel");
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				window.remove();
			}
		});
		window.add(resultActor).align(Align.center).padTop(140f);
		window.row();
		window.add().height(380).width(480);
		window.row();
		window.add(btn).height(85f).width(300f).align(Align.bottom);
		window.row();
		stage.addActor(window);
		// The window is placed at y = 600 of the 800-high viewport and then sized by pack.
		window.setPosition(0, 800 - 200);
		window.pack();
		bottomPlayerUI.table.setTouchable(Touchable.disabled); // in case they
																// click this
		topPlayerUI.table.setTouchable(Touchable.disabled); // in case they click
															// this
	}

	/**
	 * When both players have the same color, player 2's color is swapped for a different default:
	 * if both use DEFAULT_PLAYER_COLOR player 2 gets DEFAULT_SECOND_PLAYER_COLOR, and if both use,
	 * say, another shared color player 2 gets DEFAULT_PLAYER_COLOR.
	 */
	private void addColorsToSkin(Skin skin) {
		Color p1Col = match.getMetadata().player1.color;
		Color p2Col = match.getMetadata().player2.color;
		if (p1Col.equals(p2Col)) {
			if (p1Col.equals(DEFAULT_PLAYER_COLOR)) {
				p2Col = new Color(DEFAULT_SECOND_PLAYER_COLOR); // choose
																// the
																// alternate
			} else {
				p2Col = new Color(DEFAULT_PLAYER_COLOR);
			}
		}
		skin.add("player1TileColor", p1Col, Color.class);
		skin.add("player2TileColor", p2Col, Color.class);
		Gdx.app.log("Colors", "Colors below:");
		Gdx.app.log("Colors", "-- player 1:  " + p1Col.toString());
		Gdx.app.log("Colors", "-- player 2:  " + p2Col.toString());
		skin.add("unownedTileColor", new Color(Color.GREEN), Color.class);
	}
	/**
	 * Lays out a 480x800 stage whose root table holds the top hand, the board and the bottom hand
	 * in rows, and fills the board with the moves already made.
	 */
	private void buildStage() {
		if (bottomPlayer == null || topPlayer == null) {
			throw new IllegalStateException(
					"Players not set, cannot setup ui");
		} else if (match == null) {
			throw new IllegalStateException(
					"Match instance not found, cannot setup ui");
		}
		final Skin skin = boardFactory.getGdxSkin();
		addColorsToSkin(skin);
		convSkin = skin;
		stage = new Stage();
		// A fixed 480x800 virtual size, with aspect ratio kept; the layout sizes below are all in
		// these units.
		stage.setViewport(480f, 800f, true);
		boardView = boardFactory.buildBoardView(tempBoard, match.getGamemaster());
		final Table table = new Table(skin);
		table.setFillParent(true);
		stage.addActor(table);

		fpsLabel = new Label(fpsStringBuilder, skin);
		fpsLabel.scale(.5f);
		final Table topHandTable = new Table(skin);
		topHandTable.setZIndex(0);
		scratchTileList.clear();
		topPlayer.getHand(scratchTileList);
		final Array<UnplayedTileActor> _topPList = new Array<UnplayedTileActor>(
				scratchTileList.size);
		for (Tile tile : scratchTileList) {
			if (tile == null) {
				throw new NullPointerException();
			}
			final UnplayedTileActor tileActor = buildPlayableTile(tile,
					topPlayer.getType() == PlayerType.LIVE);
			// The top hand is drawn with drawUpright(false) and the bottom hand with true, and
			// TestSwitcheroo keeps this for new tiles through !isPlayerOnTop.
			tileActor.drawUpright(false); // !isPlayerOnTop
			topHandTable.add(tileActor).padLeft(10).padRight(10);
			_topPList.add(tileActor);
		}
		topPlayerUI = new PlayerUIStuff(topPlayer, topHandTable, _topPList,
				true);

		// The top cell is reserved empty here and filled with topHandTable only after the board
		// row is added.
		final Cell<Table> topHandCell = table.add()
				.height(TILE_ACTOR_HEIGHT + 2).padBottom(10);

		table.row();

		final Group boardGrp = boardView.getScene2dGroup();
		boardGrp.setZIndex(0);
		boardView.addBoardListener(new BoardViewListener() {
			@Override
			public void tileslotSelected(final TileCoord coord) {
				Gdx.app.log("MatchScreen", "tileslot Selected: " + coord);
			}
		});
		// Replays every stored move in order: each tile is marked as played in the tile manager
		// with its orientation, and a played-tile actor is laid on the board view, which restores
		// a resumed match.
		final Array<GameMove> _moves = new Array<GameMove>();
		match.getMovesInOrder(_moves);
		for (GameMove move : _moves) {
			PlayedTile played = match.getTileManager().registerTileAsPlayed(
					move.getTileDrawID(), move.getTileOrientation());
			boardView.registerTileActorLaid(
					boardFactory.buildPlayedTileActor(played,
							boardView.tempGetTileWidth(),
							boardView.tempGetTileHeight()), move);
		}
		// The board takes no touches itself; placement works by dropping a hand tile over it and
		// clicking that tile.
		boardGrp.setTouchable(Touchable.disabled);
		table.add(boardGrp).width(480).height(465).padTop(20);

		table.row();
		topHandCell.setWidget(topHandTable);

		table.row();
		final Table bottomPlayerTable = new Table();
		bottomPlayerTable.setZIndex(1);
		table.add(bottomPlayerTable).height(110);
		scratchTileList.clear();
		bottomPlayer.getHand(scratchTileList);
		final Array<UnplayedTileActor> _bottomPList = new Array<UnplayedTileActor>(
				scratchTileList.size);
		for (Tile tile : scratchTileList) {
			if (tile == null) {
				throw new NullPointerException();
			}
			final UnplayedTileActor tileActor = buildPlayableTile(tile,
					bottomPlayer.getType() == PlayerType.LIVE);
			tileActor.drawUpright(true); // isPlayerOnTop
			bottomPlayerTable.add(tileActor).padLeft(10).padRight(10);
			_bottomPList.add(tileActor);
		}
		bottomPlayerUI = new PlayerUIStuff(bottomPlayer, bottomPlayerTable,
				_bottomPList, false);
	}
	/**
	 * The chosen tile is dropped first, whatever the outcome. The checks run in order: owner's
	 * turn, slot coordinate, side colors, empty slot. Only a bad coordinate throws; the other
	 * failures just log. When all pass, the move is submitted as the tile's owner.
	 */
	private void livePlayerAttemptPlaceTile(final UnplayedTileActor tileActor,
			int x, int y) {
		setChosenTile(null);
		Tile tile = tileActor.getTile();
		if (tile.getOwnerMatchID() != match.getGamemaster().whoseTurnByOrder()) {
			Gdx.app.error("screen", "Not the tileowner's turn.");
		} else if (!tempBoard.isTileslotCoordValid(x, y)) {
			throw new IllegalArgumentException("invalid tile slot: x = " + x
					+ " y = " + y);
		} else if (!tempBoard.checkAdjacentSideColors(tileActor.getTile(),
				tileActor.getTileOrientation(), x, y)) {

			Gdx.app.error("MatchScreen",
					"BUZZ!! Board says the tile + orientation is not valid: "
							+ tileActor.getTileOrientation());
		} else if (tempBoard.getTile(x, y) != null) {
			Gdx.app.error("MatchScreen", "BUZZ!! That space is taken! "
					+ tileActor.getTileOrientation());
		} else { // Legal move
			Gdx.app.log("MatchScreen",
					"Tile colors: " + Arrays.toString(tile.colorByClockwiseOrder));
			playerSubmitsMove(
					match.getPlayerByOrder(tile.getOwnerMatchID()), x, y,
					(short) tile.getOrderID(), tileActor.getTileOrientation());
		}

	}
	/**
	 * scale() adds to the current scale, so growing by 0.1 and later shrinking by 0.1 returns a
	 * tile from 1.1 to 1.0; picking the already chosen tile shrinks and regrows it, with no net
	 * change, and null just deselects.
	 */
	private void setChosenTile(final UnplayedTileActor _tile) {
		if (chosenTileActor != null) {
			chosenTileActor.scale(-0.1f);
			_isChosenDragging = false;
		}
		if (_tile != null) {
			_tile.scale(0.1f);
		}
		chosenTileActor = _tile;
	}
	private void update(float delta) {
		match.update(delta);
	}
	/**
	 * The match advances before the stage acts, and the skin background is drawn with the stage's
	 * batch before stage.draw so the actors end up on top of it.
	 */
	@Override
	public void render(float delta) {
		update(delta);
		fpsGuy.update();
		if (fpsGuy.getFPS() != lastKnownFPS) {
			fpsStringBuilder.delete(4, 7).append(fpsGuy.getFPS());
			fpsLabel.setText(fpsStringBuilder);
		}

		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		stage.act(delta);
		boardFactory.drawMatchBackground(stage.getSpriteBatch(),
				stage.getWidth(), stage.getHeight());
		stage.draw();
	}
	@Override
	public void resize(int width, int height) {
		// ignore
	}
	@Override
	public void show() {
		initialize();
	}
	@Override
	public void hide() {
		// Clears the input processor so a hidden screen takes no input.
		Gdx.input.setInputProcessor(null);
	}
	@Override
	public void pause() {
	}
	/**
	 * removeProcessor by index takes out whatever sits at index 0, which is the key and mouse
	 * processor; it is then put back at index 0, ahead of the stage.
	 */
	@Override
	public void resume() {
		Gdx.input.setInputProcessor(multiplexer);
		multiplexer.removeProcessor(MULTIPLEXER_INDEX_KEY_AND_MOUSE);
		multiplexer.addProcessor(MULTIPLEXER_INDEX_KEY_AND_MOUSE, keyAndMouseProcessor);
	}
	@Override
	public void dispose() {
		stage.dispose();
	}

	/**
	 * Throws if the player is not the one to move, then builds the move through the game master. A
	 * live player in a network game gets a please-wait dialog, which onMoveMade hides when the
	 * move comes back.
	 */
	@Override
	public void playerSubmitsMove(Player player, int x, int y, short tileID,
			Tile.ORIENTATION tileOrientation) {
		Gdx.app.log("MatchScreen", "Player submitted move: x=" + x + " y=" + y
				+ "tileID=" + tileID + " orientation: " + tileOrientation);
		if (player.getMatchID() != match.getGamemaster().whoseTurnByOrder()) {
			throw new IllegalMoveException("MatchScreen.playerSubmitsMove");
		}
		GameMove proposedMove = match.getGamemaster().buildGameMove(x, y,
				tileID, tileOrientation);
		if (!match.getGamemaster().isMoveLegal(proposedMove)) {
			Gdx.app.error("BUZZ!", "nuh-uh-uh, that move's illegal");
		}

		if (player.getType() == Player.PlayerType.LIVE
				&& type == GameType.NETWORK) {
			pleaseWaitDialog = TEMPShowPleaseWait("Sending to Server",
					"Please wait, sending to server...");
		}
		match.registerGameMove(proposedMove);
	}
	/**
	 * Click and drag listeners are added only for tiles a user controls, so the tiles of AI and
	 * networked players cannot be picked or dragged.
	 */
	private UnplayedTileActor buildPlayableTile(Tile tile, boolean isUserControlled) {
		final UnplayedTileActor value =
				boardFactory.buildUnplayedTileActor(tile, TILE_ACTOR_WIDTH, TILE_ACTOR_HEIGHT);
		if (isUserControlled) {
			value.addListener(getPlayerTileClickListener(value));
			value.addListener(getPlayerTileDragListener());
		}
		return value;
	}
	/**
	 * A click places the tile only if the clicked actor is the chosen one, is not being dragged
	 * and has an orientation. The click point, in board-local coordinates, gives the slot for that
	 * orientation's upright flag, and the tile must lie close enough to that slot.
	 */
	private ClickListener getPlayerTileClickListener(
			final UnplayedTileActor tileActor) {
		return new ClickListener() {
			private final Vector2 v2 = new Vector2();
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (chosenTileActor == event.getTarget() && chosenTileActor == tileActor
						&& !_isChosenDragging && tileActor.getTileOrientation() != null) {
					final Tile.ORIENTATION orientation = tileActor
							.getTileOrientation();
					boardView.getScene2dGroup().stageToLocalCoordinates(
							v2.set(event.getStageX(), event.getStageY()));
					final TileCoord coord = boardView
							.getTileCoordFromLocalCoord(v2.x, v2.y,
									orientation.upright);
					Gdx.app.log("scene2d", "TileActor Clicked: tileCoord = "
							+ coord + " orient: " + orientation);
					if (coord != null) {
						if(sufficientOverlap(tileActor, coord)){
							livePlayerAttemptPlaceTile(tileActor, coord.x, coord.y);
						}
					}
				}
			}
		};
	}

	/**
	 * The slot anchor is the slot's local corner plus half a tile width and a third of a tile
	 * height, moved into stage coordinates and compared with the tile origin in stage coordinates.
	 * A distance of 49.9 passes, 50 still passes and 50.1 fails.
	 */
	protected boolean sufficientOverlap(UnplayedTileActor tileActor, TileCoord coord) {
		boardView.getLocalCoordFromTileCoord(coord, _v2);
		_v2.x += boardView.tempGetTileWidth()  / 2f;
		_v2.y += boardView.tempGetTileHeight() / 3f;
		boardView.getScene2dGroup().localToStageCoordinates(_v2);
		Gdx.app.log("TEST", "tileslot: " + _v2);

		_v2b.set(tileActor.getOriginX(), tileActor.getOriginY());
		tileActor.localToStageCoordinates(_v2b);
		Gdx.app.log("TEST", "tileActor: " + _v2b.x + ", " + _v2b.y);

		float dist = _v2.dst(_v2b);
		Gdx.app.log("TEST", "DIST: " + dist);
		if(dist > MAX_TILE_TO_SLOT_DISTANCE){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * dragStart makes the touched tile the chosen one and keeps the pointer's offset from the
	 * actor's position, so drag moves the actor by exactly the pointer's movement and the grab
	 * point stays under the finger.
	 */
	private EventListener getPlayerTileDragListener() {
		return new DragListener() {
			private float offsetX, offsetY;
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				setChosenTile((UnplayedTileActor)event.getTarget());
				_isChosenDragging = true;
				offsetX = event.getStageX() - event.getTarget().getX();
				offsetY = event.getStageY() - event.getTarget().getY();
			}

			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				final Actor target = event.getTarget();

				target.setPosition(event.getStageX() - offsetX, event.getStageY() - offsetY);
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer) {
				_isChosenDragging = false;
			}
		};
	}
	/**
	 * Only pan and panStop do any work: pan turns the chosen tile around its origin, and panStop
	 * ends the gesture; the other callbacks return false and pass the event on.
	 */
	private GestureListener buildGestureListener() {
		return new GestureListener() {
			// A sentinel of Integer.MIN_VALUE as a float, far from any real angle; the tolerance
			// test in pan checks whether a pan has started.
			private final static float NOT_DRAGGING = Integer.MIN_VALUE;
			private volatile float startingRotateAngle = NOT_DRAGGING;
			private float startingTileRotation = NOT_DRAGGING;
			private final Vector2 v2 = new Vector2();

			@Override
			public boolean zoom(float initialDistance, float distance) {
				return false;
			}
			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				return false;
			}
			@Override
			public boolean tap(float x, float y, int count, int button) {
				return false;
			}
			@Override
			public boolean pinch(Vector2 initialPointer1,
					Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
				return false;
			}
			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				// rotates the chosen tile around its origin to follow the pointer
				final boolean value;
				if (chosenTileActor == null) {
					value = false;
				} else {
					v2.set(chosenTileActor.getOriginX(), chosenTileActor.getOriginY());
					chosenTileActor.localToStageCoordinates(v2);
					final float tileX = v2.x;
					final float tileY = v2.y;
					v2.set(x, y);
					stage.screenToStageCoordinates(v2);
					final float x1 = v2.x;
					final float y1 = v2.y;
					v2.set(tileX, tileY);
					// The angle of the vector from the pointer to the tile origin, in stage
					// coordinates, plus 90 degrees.
					float angle = v2.sub(x1, y1).angle();
					angle += 90;
					float aDelta, newRot;
					// The first pan event only records the starting angles. Later events turn the
					// tile by the change: a start angle of 100, a tile rotation of 0 and an angle
					// now of 130 give aDelta = -30 and a new rotation of 30.
					if (Math.abs(startingRotateAngle - NOT_DRAGGING) < 0.0000001f) {
						startingRotateAngle = angle;
						startingTileRotation = chosenTileActor.getRotation();
						Gdx.app.log("MatchScreen", "Drag started:  "
								+ "startingRotateAngle = " + startingRotateAngle
								+ " startingTileRotation = "
								+ startingTileRotation);
					} else {
						aDelta = (startingRotateAngle - angle) % 360f;
						newRot = (startingTileRotation - aDelta) % 360f;
						chosenTileActor.setRotation(newRot);
					}
					value = true;
				}
				return value;
			}
			@Override
			public boolean longPress(float x, float y) {
				return false;
			}
			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				return false;
			}
			@Override
			public boolean panStop(float x, float y, int pointer, int button) {
				// Resetting the sentinel makes the next pan start a fresh gesture from the tile's
				// rotation at that moment.
				startingRotateAngle = NOT_DRAGGING;
				return chosenTileActor != null;
			}
		};
	}

	@Override
	public void onMatchEvent(MatchEvent event) {
		// Only GAME_OVER is handled: the result is shown and the autosave slot is cleared, so a
		// finished match cannot be resumed.
		if (event.type == MatchEvent.EventType.GAME_OVER) {
			showGameOverFor(event.playerID);
			clearAutosave();
		}
	}

	/**
	 * A single live player sees a win or a loss; with two live players or none, the winner is
	 * named.
	 */
	private void showGameOverFor(int winnerMatchID) {
		if (bottomPlayer.getType() == PlayerType.LIVE
				&& topPlayer.getType() == PlayerType.LIVE) {
			showGameOver(winnerMatchID);
		} else if (bottomPlayer.getType() == PlayerType.LIVE) {
			showGameOver(winnerMatchID == bottomPlayer.getMatchID());
		} else if (topPlayer.getType() == PlayerType.LIVE) {
			showGameOver(winnerMatchID == topPlayer.getMatchID());
		} else {
			showGameOver(winnerMatchID);
		}
	}

	/**
	 * Called after each registered move. The mover's hand actor is found by matching its tile
	 * order ID to the move's draw ID, and a miss throws. Live moves swap tiles at once; AI and
	 * networked moves first move and rotate the hand actor onto the slot.
	 */
	@Override
	public void onMoveMade(Player player, GameMove move, short nextPlayer) {
		if (pleaseWaitDialog != null && pleaseWaitDialog.isVisible()) {
			pleaseWaitDialog.hide();
		}
		// Autosaves only when the next player is 1 or 2; any other value skips the save.
		if (nextPlayer == 1 || nextPlayer == 2) {
			autosave();
		}
		final Tile newTile = move.getNextTile();
		UnplayedTileActor unplayedActor = null;
		final PlayerUIStuff moverUI;
		if (player.getMatchID() == bottomPlayer.getMatchID()) {
			moverUI = bottomPlayerUI;
		} else {
			moverUI = topPlayerUI;
		}
		for (UnplayedTileActor itActor : moverUI.list) {
			if (itActor.getTile() != null
					&& itActor.getTile().getOrderID() == move
							.getTileDrawID()) {
				unplayedActor = itActor;
				break;
			}
		}
		if (unplayedActor == null) {
			throw new NullPointerException("coudln't find piece");
		}
		if (player.getType() == Player.PlayerType.LIVE) {
			Runnable uglyInstance = new TestSwitcheroo(moverUI, move, unplayedActor, newTile, this);
			uglyInstance.run();
		} else if (player.getType() == Player.PlayerType.AI
				|| player.getType() == Player.PlayerType.NETWORKED) {
			// for AI animate
			boardView.getLocalCoordFromTileCoord(new TileCoord(move
					.getTileslotX(), move.getTileslotY()), _v2);
			// converting:
			// player hand -> boardview group -> slot -> boardview group ->
			// stage -> final actor
			boardView.getScene2dGroup().localToStageCoordinates(_v2);
			// The target ends up in the hand table's coordinates, because the actor's position is
			// relative to that table.
			moverUI.table.stageToLocalCoordinates(_v2);

			final SequenceAction sequence = new SequenceAction();
			sequence.reset();

			final RunnableAction runner = new RunnableAction();
			final Runnable runnable = new TestSwitcheroo(moverUI, move, unplayedActor, newTile, this);
			runner.setRunnable(runnable);

			final MoveToAction moveTo = new MoveToAction();
			moveTo.setX(_v2.x);
			moveTo.setY(_v2.y);
			moveTo.setDuration(MOVING_TILE_ACTION_DURATION);
			
			final RotateToAction rotate = new RotateToAction();
			rotate.setRotation(move.getTileOrientation().degrees);
			rotate.setDuration(MOVING_TILE_ACTION_ROTATION_DURATION);
			
			sequence.addAction(moveTo);
			sequence.addAction(rotate);
			sequence.addAction(runner);

			unplayedActor.addAction(sequence);
		}
	}
	/**
	 * A null title becomes "Please Wait..."; the dialog has no buttons and stays up until
	 * TEMPShowDialog(null) or onMoveMade hides it.
	 */
	@Override
	public Dialog TEMPShowPleaseWait(String title, String msg) {
		final String s = (title == null) ? "Please Wait..." : title;
		return new Dialog(s, convSkin, "dialog") {
			@Override
			protected void result(Object object) {
				// nothing
			}
		}.text(msg).show(stage);
	}

	/**
	 * Keyboard focus is cleared first. A null dialog hides and forgets pleaseWaitDialog, which
	 * must then be non-null.
	 */
	@Override
	public void TEMPShowDialog(Dialog dialog) {
		stage.setKeyboardFocus(null);
		if (dialog == null) {
			pleaseWaitDialog.hide();
			pleaseWaitDialog = null;
		} else {
			dialog.show(stage);
		}
	}
	/**
	 * The dialog closes on its "Okay..." button, on ENTER or on ESCAPE; result ignores the value.
	 */
	@Override
	public void TEMPShowMessage(String title, String msg) {
		final String s = (title == null) ? "" : title;
		final Dialog dlg = new Dialog(s, convSkin, "dialog") {
			@Override
			protected void result(Object object) {
				// nothing
			}
		};
		Table buttonTable = dlg.getButtonTable();
		buttonTable.defaults().width(350f).height(75).pad(20f);
		dlg.text(msg).button("Okay...", true).key(Input.Keys.ENTER, true).key(Input.Keys.ESCAPE, true);
		dlg.show(stage);
	}

	@Override
	public void refreshView() {
	}
	/**
	 * Only an HttpNetworkMatch is asked to check for an update; other matches do nothing here.
	 */
	@Override
	public void fullRefresh() {
		if(match instanceof HttpNetworkMatch){
			((HttpNetworkMatch) match).checkForUpdate();
		}
	}
	@Override
	public void showSpinnerOnLoad(boolean showSpinner) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public void TEMPConfirmDialog(Runnable runnable) {
		throw new RuntimeException("comfirm Dialog not implemented for MatchScreen");
	}

	@Override
	public void TEMPConfirmDialog(String text, Runnable runnable) {
		throw new RuntimeException("comfirm Dialog not implemented for MatchScreen");		
	}

	public boolean isMatchOver(){
		return match.state() == Match.MatchState.FINISHED;
	}

	/**
	 * Quit, ESCAPE and BACK all give true, and Stay gives false. On quit, an unfinished
	 * player-against-AI or hotseat match with at least one move is reported as SAVED and
	 * autosaved, and one with no moves has its autosave cleared; every quit then returns to the
	 * last page and asks the nag master about an interstitial.
	 */
	private void buildExitDialog() {
		final Dialog dlg = new Dialog("Quit Match?", convSkin, "dialog") {
			@SuppressWarnings("boxing")
			@Override
			public void result(Object ob) {
				boolean doExit = ((Boolean) ob).booleanValue();
				if(doExit){
					if((MatchScreen.this.type == GameType.PLAYER_VERSUS_AI 
							|| MatchScreen.this.type == GameType.HOTSEAT) 
							&& match.state() != Match.MatchState.FINISHED
							){
						Array<GameMove> moves = new Array<GameMove>();
						match.getMovesInOrder(moves);
						if(moves.size > 0){
							_tracker.onMatchEnded(MatchScreen.this.type, AnalyticsTracker.EndCause.SAVED);
							MatchScreen.this.autosave();
						} else {
							clearAutosave();
						}
					}
					screenMgr.openLastPage();
					screenMgr.getNagMaster().considerInterstitial();
				}
			};
			@Override
			public void hide() {
				super.hide();
			};
		};
		dlg.text(" Are you sure you want to leave \n this match? \n\n This game will be saved.  \n");
		final Table buttonTable = dlg.getButtonTable();
		buttonTable.defaults().width(175).height(65).padTop(15f);

		dlg.button("Quit", true, convSkin.get("cancel", TextButtonStyle.class));
		dlg.button("Stay", false, convSkin.get("confirm", TextButtonStyle.class));
		dlg.key(Input.Keys.ESCAPE, true).key(Input.Keys.BACK, true);

		exitDialog = dlg;
	}

	/**
	 * Posted to the render thread, so the save runs at the start of a later frame and not in the
	 * middle of the caller's work.
	 */
	private void autosave() {
		Gdx.app.postRunnable(autosaveRunnable);
	}

	/**
	 * Passing null as the packet empties this game type's autosave slot.
	 */
	private void clearAutosave() {
		matchStorage.overrideAutosave(type, null);
	}

	/**
	 * One seat's player, hand table and hand actors; TestSwitcheroo keeps list in step with the
	 * table's contents as tiles are played and drawn.
	 */
	private static class PlayerUIStuff {
		private final Player player;
		private final Table table;
		private boolean isPlayerOnTop;
		private final Array<UnplayedTileActor> list;

		PlayerUIStuff(Player player, Table handTable, Array<UnplayedTileActor> handList, boolean isAboveBoard) {
			if (player == null || handTable == null || handList == null) {
				throw new NullPointerException("player, table, list" + player + handTable + handList);
			}
			this.player = player;
			this.table = handTable;
			this.isPlayerOnTop = isAboveBoard;
			this.list = handList;
		}
	}

	/**
	 * Moves a played tile from a hand onto the board: the hand actor leaves its table and list,
	 * the tile is marked as played and laid on the board view, a newly drawn tile takes the same
	 * cell and blinks, and a winning move opens the result.
	 */
	private static class TestSwitcheroo implements Runnable {
		private final PlayerUIStuff pui;
		private final GameMove move;
		private final UnplayedTileActor unplayedActor;
		private final Tile newTile;
		private final MatchScreen stupidScreen;

		private TestSwitcheroo(
				PlayerUIStuff playerUI,
				GameMove move,
				UnplayedTileActor unplayed,
				Tile newTile,
				MatchScreen stupid) {
			this.pui = playerUI;
			this.move = move;
			this.unplayedActor = unplayed;
			this.newTile = newTile;
			this.stupidScreen = stupid;
		}
		@Override
		public void run() {
			// The cell is fetched before the actor is removed so the new tile can take the same
			// place in the row.
			final Cell<UnplayedTileActor> oldCell = pui.table.getCell(unplayedActor);
			pui.table.removeActor(unplayedActor);
			pui.list.removeValue(unplayedActor, true);
			PlayedTile played = stupidScreen.match.getTileManager().registerTileAsPlayed(
					(short) unplayedActor.getTile().getOrderID(),
					move.getTileOrientation());
			stupidScreen.boardView.registerTileActorLaid(stupidScreen.boardFactory.buildPlayedTileActor(played,
					stupidScreen.boardView.tempGetTileWidth(),
					stupidScreen.boardView.tempGetTileHeight()), move);
			if (newTile != null) {
				final UnplayedTileActor newTileActor = stupidScreen.buildPlayableTile(newTile,
						pui.player.getType() == PlayerType.LIVE);
				oldCell.setWidget(newTileActor);
				newTileActor.drawUpright(!pui.isPlayerOnTop);
				pui.list.add(newTileActor);
				// Four fade-out and fade-in pairs of 0.25 s each make the new tile blink for 2
				// seconds.
				newTileActor.addAction(
								Actions.repeat(4,
										Actions.sequence(
												Actions.fadeOut(0.25f),
												Actions.fadeIn(0.25f))));
			}
			// A winner code ends the match and names the winner's slot.
			if (move.whoseTurnNow() == GameMove.PLAYER_1_WON
					|| move.whoseTurnNow() == GameMove.PLAYER_2_WON) {
				stupidScreen.showGameOverFor(-move.whoseTurnNow());
			}
		}
	}
}
