/*
 * Holds gameplay defaults and the palette of player colors. The two helper methods hand out new
 * Color copies, so callers can change them without altering the shared arrays.
 * DEFAULT_PLAYER_COLOR and DEFAULT_SECOND_PLAYER_COLOR are the array entries themselves, not
 * copies.
 */
package net.pelremex.triads;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

//TODO:  This class will go away.
public abstract class TempGameConstants {
    //System
    public static final int DEFAULT_MOVE_TIMER_HOURS = 48;

    //GamePlay
    public static final int STARTING_HAND_COUNT = 3;
    /**
     * Not read by the tile code; blank-side odds come from TempFactory's own check.
     */
    public static final float CHANCE_OF_BLANK_SIDE = 0f;

    /**
     * These five colors are also the upper bound for howMany in tempGetRandomColorsFromList.
     */
    private static final Color[] UNIVERSAL_COLOR_LIST = new Color[] {
            new Color(0.78f, 0.33f, .33f, 1),
            new Color(0.888f, 0.418f, 0.827f, 1),
            new Color(0.2f, 0.6f, 0.6f, 1),
            new Color(0.9f, 0.8f, 0.2f, 1),
            new Color(0.2f, 0.7f, .2f, 1),

    };

    /**
     * Only tempGetAllPlayerChoosableColors offers these colors; random picks never include them.
     */
    private static final Color[] PLAYER_EXCLUSIVE_COLOR_LIST = new Color[] {
            new Color(1, 1, 1, 1),
    };

    //Graphics
    public static final Color DEFAULT_PLAYER_COLOR = UNIVERSAL_COLOR_LIST[0];
    /**
     * Taken from index 3, so the two default player colors come from different entries of the same
     * list.
     */
    public static final Color DEFAULT_SECOND_PLAYER_COLOR = UNIVERSAL_COLOR_LIST[3];


    /**
     * Accepts 0 to 5. Example: howMany 3 returns three distinct palette colors in random order,
     * and howMany 6 or -1 throws IllegalArgumentException.
     */
    public static Color[] tempGetRandomColorsFromList(int howMany) {
        if(howMany > UNIVERSAL_COLOR_LIST.length || howMany < 0) {
            throw new IllegalArgumentException("Bad value for howMany: " + howMany);
        }
        // The Array constructor copies the elements, so shuffling leaves UNIVERSAL_COLOR_LIST's
        // order unchanged.
        Array<Color> colorList = new Array<Color>(UNIVERSAL_COLOR_LIST);
        colorList.shuffle();
        colorList.shuffle();
        colorList.shuffle();

        Color[] ret = new Color[howMany];
        for(int i = 0; i < howMany; i++) {
            ret[i] = new Color(colorList.get(i));
        }
        return ret;
    }

    public static Color[] tempGetAllPlayerChoosableColors() {
        // Holds six entries: the five palette colors first, then the player-only white.
        Color[] ret = new Color[UNIVERSAL_COLOR_LIST.length + PLAYER_EXCLUSIVE_COLOR_LIST.length];
        int i = 0;
        for(Color c : UNIVERSAL_COLOR_LIST) {
            ret[i++] = new Color(c);
        }
        for(Color c : PLAYER_EXCLUSIVE_COLOR_LIST) {
            ret[i++] = new Color(c);
        }
        return ret;
    }
}
