/*
 * Draws a triangular-tile board as a libGDX scene2d Group: one tileslot actor per board cell,
 * colored border pieces along the outer edges, and an actor for each tile as it is laid. Two
 * methods convert between 1-based board coordinates and group-local pixels, with neighbouring
 * slots half a slot width apart so upright and inverted triangles interlock. Clicks on the group
 * are mapped back to a coordinate and passed to the one registered BoardViewListener. Laid tile
 * actors are indexed by order ID so that neighbours found through the Board can be told about each
 * new tile.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.util.EnumMap;

import net.pelremex.triads.Board;
import net.pelremex.triads.Board.BoardDirection;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.skins.BoardViewFactory;
import net.pelremex.triads.screen.skins.woodboard.SimplePlayedTriangleTileActor;

public class TriangleBoardGroup implements BoardView {
  // these are interdependent
  private static final float TILE_SLOT_HEIGHT = 117;
  private static final float TILE_SLOT_WIDTH = 135;

  /**
   * Negative, so subtracting it in getLocalCoordFromTileCoord lifts every row by 25 pixels, and
   * adding it in getTileCoordFromLocalCoord takes that lift off again.
   */
  private static final float TOP_BUFFER = -25;

  private final Group group;
  private final BoardViewFactory boardFactory;
  private final Board board;
  /**
   * Set by addBoardListener, which must run before any click lands on a slot.
   */
  private BoardViewListener listener;
  private final Actor[][] tileslots;
  private final EnumMap<BoardDirection, SideColorImage[]> borderImageByDir;
  /**
   * Scratch vector shared by every instance; each conversion that fills it overwrites the last
   * result, so it is read straight after the call.
   */
  private static final Vector2 v2 = new Vector2();
  /**
   * Laid tile actors keyed by their tile's order ID, so tiles found through the Board can be
   * matched to their actors.
   */
  private IntMap<PlayedTileActor> playedTileActorByID = new IntMap<>();
  private final Array<PlayedTile> _workingTiles = new Array<>(30);

  private Skin convSkin;


  protected TriangleBoardGroup(final BoardViewFactory skin, final Board board, final Group scene2dGroup) {
    this.boardFactory = skin;
    convSkin = skin.getGdxSkin();
    this.group = scene2dGroup;
    borderImageByDir = new EnumMap<>(BoardDirection.class);
    borderImageByDir.put(BoardDirection.LEFT, new SideColorImage[board.height]);
    borderImageByDir.put(BoardDirection.RIGHT, new SideColorImage[board.height]);
    borderImageByDir.put(BoardDirection.UP, new SideColorImage[board.width]);
    borderImageByDir.put(BoardDirection.DOWN, new SideColorImage[board.width]);

        group.addListener(new ClickListener() {
          @Override
          public void clicked(final InputEvent event, final float x, final float y) {
            // turn the click into a tileslot coord; null when the click is off the board
            final Board.TileCoord coord = getTileCoordFromLocalCoord(x, y, true);
            Gdx.app.log("scene2d", "tileslot clicked: x=" + x + " y=" + y + " here's tileCoord: " + coord);
            // expectUpright is passed as true, so only an upright slot is ever returned; a null
            // result is ignored.
            if (coord != null)
            listener.tileslotSelected(coord);

          }
        });

    this.board = board;

    // the float coords are in the same coord space as a table, and start in the
    // bottom left. Float coords increase in x moving right and in y moving up.
    // Creates a width-by-height array; the loop below then replaces every column with a fresh
    // array of height.
    tileslots = new Actor[board.width][board.height];
    for (int i = 0; i < tileslots.length; i++) {
      tileslots[i] =  new Actor[board.height];    // remember this is column-major ordering
    }


    for (int colIndex = 0; colIndex < tileslots.length; colIndex++) {
      Actor[] col = tileslots[colIndex]; // column-major ordering
      // assume all cols should be the same length no matter what
      for (int rowIndex = 0; rowIndex < col.length; rowIndex++) {
        // +1 since tile coords start at 1, but the array indices start at 0
        int x = colIndex +1;
        int y = rowIndex +1;
        Actor actor = boardFactory.buildTileslot(board.isUpright(x, y), TILE_SLOT_WIDTH, TILE_SLOT_HEIGHT); // TODO must file away these image widths to avoid squishing
        col[rowIndex] = actor;
        // Example: slot (3,2) is placed at x=135*2/2=135, y=117*1+25=142.
        Vector2 tv = getLocalCoordFromTileCoord(new Board.TileCoord(x, y), new Vector2());
        actor.setPosition(tv.x, tv.y);
        group.addActor(actor);
      }
    }
    // Runs after every slot is added, so the border images come later in the group's child order
    // and draw over the slots.
    populateBoardSideColors();
  }

  public TriangleBoardGroup(final BoardViewFactory skin, final Board board) {
    this(skin, board, new Group());
  }

  /**
   * varAxis is 1-based: a row for LEFT/RIGHT and a column for UP/DOWN. UP and DOWN entries stay
   * null for columns that populateBoardSideColors skipped.
   */
  public SideColorImage getBorderSideImage(final BoardDirection dir, final int varAxis) {
    return borderImageByDir.get(dir)[varAxis -1];
  }

  private void populateBoardSideColors() {
    for (int y = 1; y <= board.height; y++) {
      // special case for the two end columns
      addSideColor(BoardDirection.LEFT, y, board.getAdjacentSideColor(1, y, BoardDirection.LEFT));
      addSideColor(BoardDirection.RIGHT, y, board.getAdjacentSideColor(board.width, y, BoardDirection.RIGHT));
    }
    // The top row gets an UP border only where the slot is not upright, and row 1 gets a DOWN
    // border only where it is upright.
    for (int x = 1; x <= board.width; x++) {
      // special case for the top and bottom rows
      if (!board.isUpright(x, board.height))
      addSideColor(BoardDirection.UP, x, board.getAdjacentSideColor(x, board.height, BoardDirection.UP));
      if (board.isUpright(x, 1))
      addSideColor(BoardDirection.DOWN, x, board.getAdjacentSideColor(x, 1, BoardDirection.DOWN));
    }
  }

  private void addSideColor(final BoardDirection dir, final int axis, final Tile.SideColor sideColor) {
    final SideColorImage img = boardFactory.buildBorderSideColor(sideColor);
    borderImageByDir.get(dir)[axis -1] = img;
    // Offsets are pixel nudges from the end slot's position; the 60 and 300 degree turns lay the
    // piece along a slanted triangle edge.
    switch (dir) {
      case LEFT:
        getLocalCoordFromTileCoord(new Board.TileCoord(1, axis), v2);
        if (board.isUpright(1, axis)) {
          img.rotate(60);
          img.setPosition(v2.x + 15, v2.y + 25);

        }
        else {
          // Pivoting on the bottom-right corner makes the 300 degree turn swing about the piece's
          // right end instead of the default bottom-left origin.
          img.setOrigin(img.getWidth(), 0);
          img.rotate(300);
          img.setPosition(v2.x - 45, v2.y + 12);
        }
        break;
      case RIGHT:
        getLocalCoordFromTileCoord(new Board.TileCoord(board.width, axis), v2);
        if (board.isUpright(board.width, axis)) {
          img.setOrigin(img.getWidth(), 0);
          img.rotate(300);
          img.setPosition(v2.x + 45, v2.y + 20);
        }
        else {
          img.rotate(60);
          img.setPosition(v2.x + 105, v2.y + 20);
        }
        break;
      case DOWN:
        getLocalCoordFromTileCoord(new Board.TileCoord(axis, 1), v2);
        // Row 1 sits at y=25, so adding TOP_BUFFER puts this piece at 0, the board's base line.
        img.setPosition(v2.x + 30, v2.y + TOP_BUFFER);
        break;
      case UP:
        getLocalCoordFromTileCoord(new Board.TileCoord(axis, board.height), v2);
        img.setPosition(v2.x + 30, v2.y + TILE_SLOT_HEIGHT - 5);
        break;
    }
    group.addActor(img);
  }

  @Deprecated
  public void addTileActor(final SimplePlayedTriangleTileActor tileActor, final int x, final int y) {
    group.addActor(tileActor);
  }

  @Override
  public void registerTileActorLaid(final PlayedTileActor tileActor, final GameMove move) {
    tileActor.setZIndex(3);
    tileActor.setTouchable(Touchable.disabled);
    getLocalCoordFromTileCoord(new Board.TileCoord(move.getTileslotX(), move.getTileslotY()), v2);
    tileActor.setPosition(v2.x, v2.y);
    group.addActor(tileActor);
    // Indexed before the neighbour lookups, so tiles laid later can find this actor.
    playedTileActorByID.put(tileActor.tile.getOrderID(), tileActor);

    // LATER make actor.syncWithSurroundings use a vararg
    // send our data to any surrounding tiles, to help them draw their borders
    final int x = move.getTileslotX();
    final int y = move.getTileslotY();
    PlayedTileActor left = getAdjacentActor(x, y, BoardDirection.LEFT);
    PlayedTileActor right = getAdjacentActor(x, y, BoardDirection.RIGHT);
    PlayedTileActor horiz;
    // An upright triangle's flat edge faces down and an inverted one's faces up, so only one of UP
    // and DOWN is a real neighbour.
    if (tileActor.tile.getOrientation().upright)
    horiz = getAdjacentActor(x, y, BoardDirection.DOWN);
    else
    horiz = getAdjacentActor(x, y, BoardDirection.UP);
    // The new actor receives its neighbours first, and any of them may be null. Each neighbour is
    // then told which of its own sides now borders a tile.
    tileActor.syncWithSurrounding(left, horiz, right);
    // LEFT, RIGHT and the horizontal neighbour are notified.
    notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), BoardDirection.LEFT);
    notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), BoardDirection.RIGHT);
    if (tileActor.tile.getOrientation().upright)
    notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), BoardDirection.DOWN);
    else
    notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), BoardDirection.UP);

  }

  private void notifyAdjacentTileActor(final int x, final int y, final BoardDirection dir) {
    Gdx.app.log("", "notifying neighbors");
    PlayedTile adj = board.getAdjacentTile(x, y, dir);
    // Nothing is notified when that side has no tile or the tile has no registered actor. The
    // neighbour gets the opposite direction because the new tile lies on its far side.
    if (adj != null) {
      final PlayedTileActor adjActor = playedTileActorByID.get(adj.getOrderID());
     if (adjActor != null)
       adjActor.registerAdjacentTile(dir.getOpposite());
    }
  }

  protected PlayedTileActor getAdjacentActor(final int x, final int y, final BoardDirection dir) {
    PlayedTile adj = board.getAdjacentTile(x, y, dir);
    // Null both when the Board has no tile there and when that tile's actor was never registered.
    return adj != null ? playedTileActorByID.get(adj.getOrderID()) : null;
  }

  @Override
  public void addBoardListener(final BoardViewListener listener) {
    this.listener = listener;

  }

  @Override
  public Board.TileCoord getTileCoordFromLocalCoord(final float uiX, final float uiY, final boolean expectUpright) {
    // L/R: positive to the right
    // U/D: positive north
    int y = 0;
    // Example: uiX=150, uiY=160 gives y=floor(135/117)=1, and x=300/135-1≈1.22 in the next lines.
    y += MathUtils.floor((TOP_BUFFER + uiY) / TILE_SLOT_HEIGHT);

    float x = 2 * uiX / TILE_SLOT_WIDTH;
    x -= 1;

    // Slots overlap by half a width, so a point lies between two candidate columns. With x≈1.22,
    // l=1 and r=2, which become 2 and 3 after the shift; on an exact integer, l equals r.
    int l = MathUtils.floor(x);
    int r = MathUtils.ceil(x);
    // shift from "0th" to "1st" coordinate space
    y += 1;
    l += 1;
    r += 1;

    // The left candidate wins when it is valid and matches the wanted orientation; otherwise the
    // right one is tried, else null.
    if (board.isTileslotCoordValid(l, y) && expectUpright == board.isUpright(l, y)) {
      return new Board.TileCoord(l, y);
    }
    if (board.isTileslotCoordValid(r, y) && expectUpright == board.isUpright(r, y)) {
        return new Board.TileCoord(r, y);
    }
    return null;
  }

  @Override
  public Vector2 getLocalCoordFromTileCoord(final Board.TileCoord coord, final Vector2 fillMe) {
      // Gives the slot's bottom-left position; getTileCoordFromLocalCoord reverses it, apart from
      // its rounding.
      fillMe.set(TILE_SLOT_WIDTH * (coord.x - 1) / 2, TILE_SLOT_HEIGHT * (coord.y -1) - TOP_BUFFER);
      return fillMe;
  }

  @Override
  public Group getScene2dGroup() {
    return group;
  }

  @Override
  public float tempGetTileWidth() {
    return TILE_SLOT_WIDTH;
  }

  @Override
  public float tempGetTileHeight() {
    return TILE_SLOT_HEIGHT;
  }
}
