package net.pelremex.triads.screen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;

/**
 * The view of the board made up of an Actor
 * Since different view skins will have different sub-actors for displaying a board, this is called to build the actors we need
 */
public interface BoardView {
    /**
     * Returns an Actor that can be added to the screen display
     */
    public Group getScene2dGroup();

    /**
     * Fills and returns fillMe rather than allocating, so callers can reuse one vector; the result
     * is in the group's local space.
     */
    public Vector2 getLocalCoordFromTileCoord (Board.TileCoord coord, Vector2 fillMe);
    /**
     * Returns null when no valid tile slot of the expected orientation lies under the point.
     */
    public Board.TileCoord getTileCoordFromLocalCoord(float uiX, float uiY, boolean expectUpright);

    public float tempGetTileWidth();
    public float tempGetTileHeight();

    public void addBoardListener (BoardViewListener l);
    public interface BoardViewListener {
        public void tileslotSelected (Board.TileCoord coord);
    }

    /**
     * Called after a tile is laid so the view can place its actor and link it to neighbours.
     */
    public void registerTileActorLaid (PlayedTileActor tileActor, GameMove move);
}
