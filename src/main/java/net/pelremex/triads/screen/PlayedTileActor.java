/*
 * Base for the Scene2D group that shows one laid tile, holding its tile, which must not be null.
 * The board view positions it, then calls syncWithSurrounding with its left, horizontal and right
 * neighbour actors, any of which may be null. It also calls registerAdjacentTile on an existing
 * actor when a new tile touches one of its sides.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Board;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;

/**
 * A sub-actor that is layed into a tile slot
 */
public abstract class PlayedTileActor extends Group {

    protected final PlayedTile tile;

    protected PlayedTileActor(PlayedTile tile) {
        if (tile == null) { throw new NullPointerException(); }
        this.tile = tile;
    }

    protected PlayedTile getTile() {
        return tile;
    }

    public abstract void syncWithSurrounding(PlayedTileActor left, PlayedTileActor horiz, PlayedTileActor right);
    public abstract void registerAdjacentTile(Board.BoardDirection dir);

    protected abstract SideColorImage getImageForSideColor(Skin skin, Tile.SideColor sideColor);
    public abstract SideColorImage getSideImageForTileSide(Board.BoardDirection dir);
}
