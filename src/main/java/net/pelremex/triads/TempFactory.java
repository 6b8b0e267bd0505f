/*
 * Builds tiles with randomly colored sides. drawTiles asks the single TileDeck instance for one
 * tile per draw, giving the tiles consecutive draw IDs from a starting value and tagging each with
 * the owning match ID.
 */
package net.pelremex.triads;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public final class TempFactory {

    /**
     * startingDrawID is a local copy that is post-incremented per draw, so draws 3 from 7 gives
     * IDs 7, 8 and 9, and the short wraps past 32767. With 0 draws the method returns an empty
     * array.
     */
    public static Array<Tile> drawTiles(int howManySides, short startingDrawID, int draws, short ownerMatchID) {
        final Array<Tile> ret = new Array<Tile>(draws);
        for(int i = 0; i < draws; ++i) {
            ret.add(TileDeck.INSTANCE.drawSingleTile(howManySides, startingDrawID++, ownerMatchID));
        }
        return ret;
    }

    public static enum TileDeck {
        INSTANCE;
        private TileDeck() {}

        /**
         * The sides array has tileSides entries, each filled independently.
         */
        public Tile drawSingleTile(int tileSides, short drawOrder, short ownerMatchID) {
            Tile.SideColor[] sides = new Tile.SideColor[tileSides];

            for(int i = 0; i < tileSides; ++i) {
                sides[i] = getRandomSideColor();
            }

            return new Tile(sides, drawOrder, ownerMatchID);
        }

        private Tile.SideColor getRandomSideColor() {
            Tile.SideColor c;

            if(MathUtils.random(100) < 101) {
                // MathUtils.random(2) returns 0, 1 or 2 inclusive, so red, blue and green each
                // come up about a third of the time and the default branch is not reached.
                switch(MathUtils.random(2)) {
                    case 0: c = Tile.SideColor.RED; break;
                    case 1: c = Tile.SideColor.BLUE; break;
                    case 2: c = Tile.SideColor.GREEN; break;
                    default: throw new RuntimeException("Apparently MathUntils.random screwed up...");
                }
            } else {
                c = Tile.SideColor.BLANK;
            }

            return c;
        }
    }
}
