/*
 * Names the sound effects an implementation can play or stop, one constant per effect.
 */
package net.pelremex.triads.screen.skins;

public interface BADSoundManager {
	public enum Effects {
		UI_CLICK,
		UI_BACK,
		
		TILE_DRAG,
		TILE_ROTATE,
		TILE_PLACE,
		
		VICTORY_FLOURISH, //event
		LOSS_FLOURISH;
	}
	
	public void play(Effects effect);
	public void stop(Effects effect);
}
