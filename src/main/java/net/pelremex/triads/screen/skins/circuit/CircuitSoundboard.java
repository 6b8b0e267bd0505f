/*
 * Plays the circuit skin's sound effects and drives its background music. loadAssets must run
 * before playSingle, startMusic or dispose: it creates the four Sound objects and gives two Music
 * tracks to a Jukebox, which it then shuffles, and dispose releases all of them. playSingle reads
 * the sound volume from the shared GamePrefs on every call and returns silently when that volume
 * is near zero or effects are muted. It spaces out rapid rotate and drag clicks by time and adds a
 * small random pitch change. startMusic starts the jukebox only when the music volume is above a
 * small threshold.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;

import net.pelremex.triads.GamePrefs;
import net.pelremex.triads.screen.Jukebox;
import net.pelremex.triads.screen.Soundboard;

/**
 * A physical-sounding SFX and music controller for the circuit game-screen skin.
 * 
 */
public class CircuitSoundboard implements Soundboard {
	/**
	 * Compared with dice.nextInt(100), so rolls 0 to 29 (30 of 100) pick the accent sound.
	 */
	private static final float PERCENT_CHANCE_OF_ACCENT_PLACEMENT = 30;
	/**
	 * Minimum gap in milliseconds; a click plays only when strictly more than this has passed
	 * since the last click that played.
	 */
	private static final long MINIMUM_MILLIS_BETWEEN_DRAG_CLICKS = 60;
	private static final long MINIMUM_MILLIS_BETWEEN_ROTATE_CLICKS = 30;
	private static final String TAG = "CircuitSoundboard";
	
	private final GamePrefs prefs;
	private final Jukebox jukebox;
	
	private final Random dice = new Random();
	
	
	private Sound tileRotateClick;
	private Sound tileDraggingClick;
	private Sound tilePlaced;
	private Sound tilePlacedAccent;
	
	/**
	 * TimeUtils.millis of the last drag click that played; it starts at 0, so the first click
	 * always plays.
	 */
	private long lastDragClickTime;
	private long lastRotateClickTime;
	/**
	 * Counts drag clicks suppressed since the last one played; each adds 0.1 to the volume of the
	 * next drag click that plays.
	 */
	private int blockedDragSoundsSinceLast = 0;
	/**
	 * Counts suppressed rotate clicks and is reset to 0 when one plays.
	 */
	private int blockedRotateSoundsSinceLast = 0;
	
	private boolean muteSound = false;
	
	/**
	 * CircuitSoundboards can only be constructed from within this package.
	 * 
	 */
	CircuitSoundboard(GamePrefs prefs) {
		if ( prefs == null ) {
			throw new IllegalArgumentException();
		}
		
		this.prefs = prefs;
		// The jukebox reads the same prefs object.
		jukebox = new Jukebox(prefs);
	}
	
	@Override
	public void muteAllSoundEffects(boolean mute) {
		muteSound = mute;
	}
	
	public void loadAssets(Files files) {
		tileRotateClick = Gdx.audio.newSound(files.getFileHandle("sounds/circuit_1/single_click.wav", Files.FileType.Internal));
		tileDraggingClick = Gdx.audio.newSound(files.getFileHandle("sounds/circuit_1/single_click_lower.wav", Files.FileType.Internal));
		tilePlaced = Gdx.audio.newSound(files.getFileHandle("sounds/circuit_1/kachunk_1.wav", Files.FileType.Internal));
		tilePlacedAccent = Gdx.audio.newSound(files.getFileHandle("sounds/circuit_1/kachunk_2.wav", Files.FileType.Internal));
		
		Music[] songs = new Music[2];
		songs[0] = Gdx.audio.newMusic(files.getFileHandle("music/circuit_1/killing_time.mp3", Files.FileType.Internal));
		songs[1] = Gdx.audio.newMusic(files.getFileHandle("music/circuit_1/dub_eastern.mp3", Files.FileType.Internal));
		
		jukebox.setPlaylist(songs);
		jukebox.shufflePlaylist();
	}

	public void dispose() {
		Gdx.app.log(TAG, "Disposing");
		tileRotateClick.dispose();
		tileDraggingClick.dispose();
		tilePlaced.dispose();
		tilePlacedAccent.dispose();
		jukebox.dispose();
	}

	@Override
	public void playSingle(SoundEffect effect) {
		final float vol = this.prefs.getSoundVol();
		// A threshold instead of == 0 treats tiny float volumes as silent.
		if ( vol <= 0.000001f || muteSound ) {
			return;
		}
		
		long now = TimeUtils.millis();
		float pitch;
		
		switch(effect) {
		case UI_CLICK:
			tileDraggingClick.play(vol);
			break;
		case TILE_ROTATE:
			// The comparison is strict, so a click exactly 30 ms after the last one is still
			// suppressed and counted.
			if ( lastRotateClickTime + MINIMUM_MILLIS_BETWEEN_ROTATE_CLICKS < now ) {
				// nextFloat is in [0,1), so the pitch falls in [0.95, 1.05).
				pitch = 1f + (dice.nextFloat()-0.5f) / 10;
				tileRotateClick.play(vol, pitch, 0);
				
				lastRotateClickTime = now;
				blockedRotateSoundsSinceLast = 0;
			} else {
				blockedRotateSoundsSinceLast ++;
			}
			break;
		case TILE_DRAG:
			if ( lastDragClickTime + MINIMUM_MILLIS_BETWEEN_DRAG_CLICKS < now ) {
				pitch = 1f + (dice.nextFloat()-0.5f) / 10;
				// Example: vol 1.0 with 2 suppressed clicks gives 1.0 - 0.3 + 0.2 = 0.9. With 5
				// suppressed it gives 1.2, which Math.min caps at 1.0.
				float adjustedVolume = vol - 0.3f + blockedDragSoundsSinceLast * 0.1f;
				tileDraggingClick.play(Math.min(vol, adjustedVolume), pitch, 0);
				
				lastDragClickTime = now;
				blockedDragSoundsSinceLast = 0;
			} else {
				blockedDragSoundsSinceLast ++;
			}
			break;
		case TILE_PLACE:
			if ( dice.nextInt(100) < PERCENT_CHANCE_OF_ACCENT_PLACEMENT ) {
				tilePlacedAccent.play(vol);
			} else {
				tilePlaced.play(vol);
			}
			break;
		default:
			// Any SoundEffect constant without a case here fails loudly.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void startMusic() {
		// Only the music volume decides this; stopMusic below is forwarded every time.
		if ( !(prefs.getMusicVol() <= 0.00001f) ) {
			jukebox.startMusic();
		}
	}

	@Override
	public void stopMusic() {
		jukebox.stopMusic();
	}

}
