package net.pelremex.triads.screen;

/**
 * Interface for all the sounds and music found in the game and a shared mechanism for interacting with them throughout the interface
 */
public interface Soundboard {

    /**
     * Plays the given effect once.
     */
    public void playSingle(SoundEffect effect);

    /**
     * Mutes or unmutes effects only; music is started and stopped separately.
     */
    public void muteAllSoundEffects(boolean mute);

    public void startMusic();
    public void stopMusic();

    // each listed enumerator represents a sound effect
    public enum SoundEffect {
        UI_CLICK, // a button is pushed, or an option is selected
        TILE_ROTATE, // a tile is rotated by the user
        TILE_DRAG, // a tile is picked up and dragged around by the user
        TILE_PLACE, // a tile is laid into a slot
    }
}
