/*
 * Lays a triangular tile board out in a Scene2D group. It converts between 1-based tile
 * coordinates and group-local positions, places border side-colour images along the board edges
 * during construction, and positions the actors of laid tiles. A click on the group is turned into
 * an upright tile coordinate and passed to the single registered listener. Laid actors are kept by
 * tile order ID, so that neighbours found through the board can be synced with each other. The
 * static scratch vector v2 is shared by every instance.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntMap;

import java.util.EnumMap;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.skins.BoardViewFactory;

/**
 *  Board view that lays triangular tile slots out on a Scene2D group
 */
public class HexagonalTriangleBoardGroup implements BoardView {

    /**
     * The x step between neighbouring columns is (TILE_SLOT_WIDTH + TILE_SLOT_LEFT_PADDING) / 2 =
     * (95 + 17) / 2 = 56. Adjacent triangles overlap by half their span. Rows use a separate 96.57
     * step written inline in both coordinate methods, and the two must stay equal.
     */
    private static final float TILE_SLOT_WIDTH = 95;
    private static final float TILE_SLOT_HEIGHT = 83.01f;
    private static final float TILE_SLOT_LEFT_PADDING = 17;
    private static final float TILE_SLOT_BOTTOM_PADDING = 27.12f;
    /**
     * BOTTOM_BUFFER and LEFT_BUFFER put the left-most point of slot (1,1) at (24.5, 43) in
     * group-local units.
     */
    private static final float BOTTOM_BUFFER = 43;
    private static final float LEFT_BUFFER = 24.5f;

    /**
     * Scratch vector shared by every instance. Each user fills it with getLocalCoordFromTileCoord
     * and reads it right away, so its contents never need to outlive one call.
     */
    private static final Vector2 v2 = new Vector2();

    private final BoardViewFactory boardFactory;
    private final Group group;
    private final EnumMap<Board.BoardDirection, SideColorImage[]> borderImageByDir;
    private BoardView.BoardViewListener listener;
    private final Board board;

    /**
     * Laid tile actors, keyed by the order ID of their tile, so a neighbour found through the
     * board can be mapped back to the actor that shows it.
     */
    private IntMap<PlayedTileActor> playedTileActorByID = new IntMap<PlayedTileActor>();

    protected HexagonalTriangleBoardGroup(BoardViewFactory skin, Board board, Group scene2dGroup) {
        boardFactory = skin;
        group = scene2dGroup;
        borderImageByDir = new EnumMap<Board.BoardDirection, SideColorImage[]>(Board.BoardDirection.class);
        // Border arrays are indexed by varAxis - 1: LEFT and RIGHT by 1-based row, UP and DOWN by
        // 1-based column.
        borderImageByDir.put(Board.BoardDirection.LEFT, new SideColorImage[board.height]);
        borderImageByDir.put(Board.BoardDirection.RIGHT, new SideColorImage[board.height]);
        borderImageByDir.put(Board.BoardDirection.UP, new SideColorImage[board.width]);
        borderImageByDir.put(Board.BoardDirection.DOWN, new SideColorImage[board.width]);
        // The group-level handler asks only for upright slots. It calls the listener without a
        // null check, so addBoardListener must run before the first click.
        group.addListener(new ClickListener(){
            @Override public void clicked(InputEvent event, float x, float y) {
                Board.TileCoord coord = getTileCoordFromLocalCoord(x, y, true);
                Gdx.app.log("scene2d", "tileslot clicked: x=" + x + " y=" + y + " here's tileCoord: " + coord);
                if (coord != null) {
                    listener.tileslotSelected(coord);
                }
            }
        });
        // board must be assigned before populateBoardSideColors runs, because that method and its
        // helpers read this.board.
        this.board = board;
        populateBoardSideColors();
    }

    public HexagonalTriangleBoardGroup(BoardViewFactory skin, Board board) {
        this(skin, board, new InternalBoardGroup(skin.getGdxSkin()));
    }

    /**
     * varAxis is 1-based. UP and DOWN entries stay null for columns that populateBoardSideColors
     * skips.
     */
    public SideColorImage getBorderSideImage(Board.BoardDirection dir, int varAxis) {
        return borderImageByDir.get(dir)[varAxis - 1];
    }

    private static class InternalBoardGroup extends Group {
        private final TextureRegion boardLeftHalf;
        private final TextureRegion boardRightHalf;

        private InternalBoardGroup(Skin skin) {
            boardLeftHalf = skin.getRegion("board_left");
            boardRightHalf = skin.getRegion("board_right");
        }

        /**
         * Draws the left and right background regions side by side, each half the group's width
         * and its full height. Both are tinted by the group colour, with alpha multiplied by
         * parentAlpha. The children are drawn on top afterwards.
         */
        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

            float w = getWidth(), h = getHeight();
            float halfW = w / 2;

            batch.draw(boardLeftHalf, getX(), getY(),
                    getOriginX(), getOriginY(),
                    halfW, h,
                    getScaleX(), getScaleY(),
                    getRotation());

            batch.draw(boardRightHalf, getX() + halfW, getY(),
                    getOriginX(), getOriginY(),
                    halfW, h,
                    getScaleX(), getScaleY(),
                    getRotation());
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Debug layout that builds one slot actor per board cell, red for upright and green otherwise,
     * each placed at its slot's left-most point. A click on one reports both orientations to the
     * listener.
     */
    @Deprecated
    private void TEMPDrawEveryTileslot() {
        Actor[][] tileslots = new Actor[board.width][board.height];
        for (int x_in = 0; x_in < tileslots.length; x_in++) {
            tileslots[x_in] = new Actor[board.height];
            Actor[] col = tileslots[x_in];
            for (int y_in = 0; y_in < col.length; y_in++) {
                int x = x_in + 1;
                int y = y_in + 1;

                final Actor actor = boardFactory.buildTileslot(board.isUpright(x, y), TILE_SLOT_WIDTH, TILE_SLOT_HEIGHT);
                col[y_in] = actor;
                actor.setColor(board.isUpright(x, y) ? Color.RED : Color.GREEN);
                Vector2 tv = getLocalCoordFromTileCoord(new Board.TileCoord(x, y), new Vector2());
                actor.setPosition(tv.x, tv.y);
                group.addActor(actor);
                actor.addListener(new ClickListener(){
                    @Override public void clicked(InputEvent event, float x, float y) {
                        listener.tileslotSelected(getTileCoordFromLocalCoord(x, y, true));
                        listener.tileslotSelected(getTileCoordFromLocalCoord(x, y, false));
                    }
                });
            }
        }
    }

    /**
     * Every row gets a LEFT and a RIGHT border. A column gets an UP border only when its top-row
     * slot is not upright, and a DOWN border only when its bottom-row slot is upright.
     */
    private void populateBoardSideColors() {
        for (int y = 1; y <= board.height; y++) {
            addSideColor(Board.BoardDirection.LEFT, y, board.getAdjacentSideColor(1, y, Board.BoardDirection.LEFT));
            addSideColor(Board.BoardDirection.RIGHT, y, board.getAdjacentSideColor(board.width, y, Board.BoardDirection.RIGHT));
        }
        for (int x = 1; x <= board.width; x++) {
            if (! board.isUpright(x, board.height)) {
                addSideColor(Board.BoardDirection.UP, x, board.getAdjacentSideColor(x, board.height, Board.BoardDirection.UP));
            }
            if (board.isUpright(x, 1)) {
                addSideColor(Board.BoardDirection.DOWN, x, board.getAdjacentSideColor(x, 1, Board.BoardDirection.DOWN));
            }
        }
    }

    private void addSideColor(Board.BoardDirection dir, int varAxis, Tile.SideColor sideColor) {
        SideColorImage img = boardFactory.buildBorderSideColor(sideColor);
        borderImageByDir.get(dir)[varAxis - 1] = img;
        switch (dir) {
            case UP:{
                // If the top-row slot of this column is not valid, the image is placed relative to
                // the slot one row down. DOWN, LEFT and RIGHT fall back the same way, to the next
                // row or column inward.
                final Board.TileCoord dSlot = new Board.TileCoord(varAxis, board.isTileslotCoordValid(varAxis, board.height) ? board.height : board.height - 1);
                getLocalCoordFromTileCoord(dSlot, v2);
                // These are fixed offsets from the chosen slot's left-most point. UP sits 5 units
                // above the slot's 83.01 height, and DOWN sits 13 units below the slot's base.
                img.setPosition(
                        v2.x + 29,
                        v2.y + TILE_SLOT_HEIGHT + 5);
                break;
            }case DOWN: {
                final Board.TileCoord dSlot = new Board.TileCoord(varAxis, board.isTileslotCoordValid(varAxis, 1) ? 1 : 2);
                getLocalCoordFromTileCoord(dSlot, v2);
                img.setPosition(
                        v2.x + 29,
                        v2.y - 13);
                break;
            }case LEFT: {
                final int varX = board.isTileslotCoordValid(1, varAxis) ? 1 : 2 ;
                getLocalCoordFromTileCoord(new Board.TileCoord(varX, varAxis), v2);
                if (board.isUpright(varX, varAxis)) {
                    // Rotations of 60 and 300 degrees lay the image along a slanted board edge.
                    // For 300 the origin is first moved to the image's bottom-right corner, so the
                    // image turns about that point, which changes where the same setPosition
                    // leaves it.
                    img.rotate(60);
                    img.setPosition(v2.x + 15, v2.y + 25);
                }
                else {
                    img.setOrigin(img.getWidth(), 0);
                    img.rotate(300);
                    img.setPosition(v2.x - 15, v2.y + 25);
                }
                break;
            }case RIGHT: {
                final int varX = board.isTileslotCoordValid(board.width, varAxis) ? board.width : board.width - 1 ;
                getLocalCoordFromTileCoord(new Board.TileCoord(varX, varAxis), v2);
                if (board.isUpright(varX, varAxis)) {
                    img.setOrigin(img.getWidth(), 0);
                    img.rotate(300);
                    img.setPosition(v2.x + 43, v2.y + 27);
                }
                else {
                    img.rotate(60);
                    img.setPosition(v2.x + 73, v2.y + 25);
                }
                break;
            }
        }
        group.addActor(img);
    }



    @Override
    public Board.TileCoord getTileCoordFromLocalCoord(float uiX, float uiY, boolean expectUpright) {
        // Rows are 96.57 units apart above the bottom buffer, as getLocalCoordFromTileCoord lays
        // them out; the result is a 0-based row.
        final int slotY = MathUtils.floor( (uiY - BOTTOM_BUFFER) / 96.57f );
        // Columns sit 56 units apart but each slot spans 112, so a point lies within two candidate
        // columns; subtracting 1 makes floor and ceil give their 0-based indices. For uiX = 180:
        // (180 - 24.5) / 56 - 1 = 1.78, so columns 2 and 3 are tried, and the first valid one
        // whose orientation matches expectUpright is chosen. An exact integer gives one candidate
        // only.
        final float floatingSlotX = 2 * (uiX - LEFT_BUFFER) / (TILE_SLOT_WIDTH + TILE_SLOT_LEFT_PADDING) - 1;
        int intReportX = MathUtils.floor(floatingSlotX);
        int altIntReportX = MathUtils.ceil(floatingSlotX);
        Board.TileCoord coord;
        if ( board.isTileslotCoordValid( intReportX + 1, slotY + 1) && expectUpright == board.isUpright(intReportX + 1, slotY + 1)) {
            coord = new Board.TileCoord ( intReportX + 1, slotY + 1);
        }
        else if ( board.isTileslotCoordValid( altIntReportX + 1, slotY + 1) && expectUpright == board.isUpright(altIntReportX + 1, slotY + 1))
        {
            coord = new Board.TileCoord ( altIntReportX + 1, slotY + 1);
        }
        else {
            // Null when neither candidate is a valid slot of the wanted orientation.
            coord = null;
        }
        return coord;
    }

    /**
     * fills fillMe with coordinates that correspond to a tile slot's *left-most point*
     */
    @Override
    public Vector2 getLocalCoordFromTileCoord (Board.TileCoord coord, Vector2 fillMe) {
        // Example: tile (3, 2) maps to x = 2 * 56 + 24.5 = 136.5 and y = 1 * 96.57 + 43 = 139.57.
        // The filled vector is returned for chaining.
        fillMe.x = ((coord.x - 1) * (TILE_SLOT_WIDTH + TILE_SLOT_LEFT_PADDING) / 2);
        fillMe.y = (coord.y - 1) * 96.57f;
        fillMe.x += LEFT_BUFFER;
        fillMe.y += BOTTOM_BUFFER;
        return fillMe;
    }

    @Override
    public void addBoardListener(BoardViewListener l) {
        // Only one listener is kept, and a later call replaces it.
        this.listener = l;
    }

    @Override
    public void registerTileActorLaid(PlayedTileActor tileActor, GameMove move) {
        tileActor.setZIndex(3);
        // With touch disabled, hits skip the tile, so the group's click handler still selects
        // slots beneath laid tiles.
        tileActor.setTouchable(Touchable.disabled);
        getLocalCoordFromTileCoord(new Board.TileCoord(move.getTileslotX(), move.getTileslotY()), v2);
        // Tiles that are not upright are raised 2 units from the slot's left-most point.
        if (!move.getTileOrientation().upright) {
            v2.y += 2;
        }
        tileActor.setPosition(v2.x, v2.y);
        group.addActor(tileActor);
        // If a neighbouring tile has no actor registered here, the lookups below return null for
        // it.
        playedTileActorByID.put(tileActor.tile.getOrderID(), tileActor);
        int x = move.getTileslotX();
        int y = move.getTileslotY();
        PlayedTileActor l = getAdjacentActor(x, y, Board.BoardDirection.LEFT);
        PlayedTileActor r = getAdjacentActor(x, y, Board.BoardDirection.RIGHT);
        PlayedTileActor h;
        // Besides left and right, the third shared side is below an upright tile and above an
        // inverted one. The DOWN or UP neighbour is therefore passed as horiz.
        if (tileActor.tile.getOrientation().upright) {
            h = getAdjacentActor(x, y, Board.BoardDirection.DOWN);
        }
        else {
            h = getAdjacentActor(x, y, Board.BoardDirection.UP);
        }
        tileActor.syncWithSurrounding(l, h, r);
        // The left, right and horizontal neighbours are told which of their sides is now touched.
        notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), Board.BoardDirection.LEFT);
        notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), Board.BoardDirection.RIGHT);
        if (tileActor.tile.getOrientation().upright) {
            notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), Board.BoardDirection.DOWN);
        }
        else {
            notifyAdjacentTileActor(move.getTileslotX(), move.getTileslotY(), Board.BoardDirection.UP);
        }
    }

    /**
     * The neighbour is told the side from its own point of view, dir.getOpposite(): a neighbour
     * found to the LEFT of the new tile learns that its RIGHT side is touched. Nothing happens
     * when there is no tile there or it has no registered actor.
     */
    private void notifyAdjacentTileActor (int x, int y, Board.BoardDirection dir) {
        PlayedTile adj = board.getAdjacentTile(x, y, dir);
        PlayedTileActor adjActor;
        if (adj != null && (adjActor = playedTileActorByID.get(adj.getOrderID())) != null) {
            adjActor.registerAdjacentTile(dir.getOpposite());
        }
    }

    /**
     * Null when the board has no tile in that direction or no actor was registered for that tile.
     */
    protected PlayedTileActor getAdjacentActor (int x, int y, Board.BoardDirection dir) {
        PlayedTile tile = board.getAdjacentTile(x, y, dir);
        return tile != null ? playedTileActorByID.get(tile.getOrderID()) : null;
    }

    @Override
    public Group getScene2dGroup() {
        return group;
    }

    /**
     * Returns the fixed slot constants 95 and 83.01, not a measured size.
     */
    @Override
    public float tempGetTileWidth() {
        return TILE_SLOT_WIDTH;
    }

    @Override
    public float tempGetTileHeight() {
        return TILE_SLOT_HEIGHT;
    }
}
