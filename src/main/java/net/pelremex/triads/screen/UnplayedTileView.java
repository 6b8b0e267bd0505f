/*
 * Exposes a tile not yet played and the orientation it currently shows.
 */
package net.pelremex.triads.screen;

import net.pelremex.triads.Tile;

public interface UnplayedTileView {

  Tile getTile();

  Tile.ORIENTATION getTileOrientation();
}
