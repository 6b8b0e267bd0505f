/*
 * Pairs a tile with a fixed, non-null orientation, so the side-colour queries inherited from Tile
 * can be answered without passing an orientation on each call.
 */
package net.pelremex.triads;

/**
 * A Tile which is played, and has an orientation.
 */
public class PlayedTile extends Tile {

    private final ORIENTATION orientation;

    /**
     * Copies the tile through Tile's copy constructor, then rejects a null orientation.
     */
    public PlayedTile(Tile t, ORIENTATION or) {
        super(t);
        if (or == null) {
            throw new NullPointerException();
        }
        this.orientation = or;
    }

    public PlayedTile(SideColor[] sides, short drawOrder, short playerMatchID, ORIENTATION orientation) {
        super(sides, drawOrder, playerMatchID);
        if (orientation == null) {
            throw new NullPointerException();
        }
        this.orientation = orientation;
    }

    public SideColor getHorizontalSideColor() {
        return super.getHorizontalSideColor(orientation);
    }

    public SideColor getRightSideColor() {
        return super.getRightSideColor(orientation);
    }

    public SideColor getLeftSideColor() {
        return super.getLeftSideColor(orientation);
    }

    public ORIENTATION getOrientation() {
        return orientation;
    }

    @Override
    public PlayedTile copy() {
        // Reuses the tile-copying constructor on this tile, so the copy keeps the same
        // orientation.
        return new PlayedTile(this, getOrientation());
    }
}
