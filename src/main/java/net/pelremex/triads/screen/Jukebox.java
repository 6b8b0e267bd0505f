/*
 * Plays a playlist of Music one song at a time and follows the music volume preference. It
 * registers as a prefs listener in the constructor and unregisters in dispose. The current index
 * holds a negative sentinel while nothing plays. Each song has looping turned off and shares one
 * completion listener, which advances to the next song, wrapping around, or goes idle when the
 * volume has dropped to near zero. A playlist must be set before startMusic, because startMusic
 * reads index 0.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.GamePrefs;

/**
 * song-scheduler for playing music.  Responds to prefs configured by the app,
 * and uses that information to dynamically adjust the volume, or mute and resume music
 */
public class Jukebox implements GamePrefs.GamePrefsListener {
    private static final String TAG = "Jukebox";
    /**
     * Negative sentinel; every check for a playing song tests index >= 0.
     */
    private static final int NO_CURRENT_SONG = Integer.MIN_VALUE;

    private final GamePrefs prefs;

    private final Array<Music> songs;
    private int _currentSongIndex;

    /**
     * A finished song is stopped. The player then goes idle if the volume is near zero, and
     * otherwise advances.
     */
    private final Music.OnCompletionListener _compLstr = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(com.badlogic.gdx.audio.Music music) {
            Gdx.app.log(TAG, "Music's done:");
            music.stop();
            if (prefs.getMusicVol() < 0.000001f) {
                stopMusic();
            } else {
                nextSong();
            }
        }
    };

    public Jukebox(GamePrefs prefs) {
        songs = new Array<Music>(5);
        _currentSongIndex = NO_CURRENT_SONG;
        this.prefs = prefs;
        prefs.addListener(this);
    }

    /**
     * Null entries are dropped before initializeSongs sets up the kept songs.
     */
    public void setPlaylist (Array<Music> _songs) {
        // The song playing from the old list is stopped before the list is replaced.
        stopMusic();
        songs.clear();
        for (Music song : _songs) {
            if (song != null) {
                songs.add(song);
            }
        }
        initializeSongs();
    }

    public void setPlaylist (Music[] _songs) {
        stopMusic();
        songs.clear();
        for (int i = 0, len = _songs.length; i < len; i++) {
            if (_songs[i] != null) {
                songs.add(_songs[i]);
            }
        }
        initializeSongs();
    }

    /**
     * Applies the current volume, turns looping off so the completion listener fires, and attaches
     * the shared listener. shrink trims spare capacity.
     */
    public void initializeSongs() {
        songs.shrink();
        for (Music song : songs) {
            song.setVolume(prefs.getMusicVol());
            song.setLooping(false);
            song.setOnCompletionListener(_compLstr);
        }
    }

    /**
     * Always starts from the first song. With volume at or below 0.00001 it only marks the player
     * idle.
     */
    public void startMusic() {
        if (this.prefs.getMusicVol() <= 0.00001f) {
            this._currentSongIndex = NO_CURRENT_SONG;
        }
        else{
            _currentSongIndex = 0;
            Music song = songs.get(_currentSongIndex);
            song.setVolume(prefs.getMusicVol());
            song.play();
        }
    }

    public void stopMusic() {
        if (_currentSongIndex >= 0) {
            songs.get(_currentSongIndex).stop();
            _currentSongIndex = NO_CURRENT_SONG;
        }
    }

    /**
     * Wraps to index 0 after the last song; with 3 songs the index goes 2, then 3, which becomes
     * 0.
     */
    public void nextSong() {
        _currentSongIndex++;
        if (_currentSongIndex >= songs.size) {
            _currentSongIndex = 0;
        }
        Music newSong = songs.get(_currentSongIndex);
        newSong.setVolume(prefs.getMusicVol());
        newSong.play();
    }

    /**
     * Finds the playing song again by identity after shuffling, so the index keeps pointing at it.
     */
    public void shufflePlaylist () {
        final Music music = _currentSongIndex < 0 ? null : songs.get(_currentSongIndex);
        songs.shuffle();
        if (music != null) {
            _currentSongIndex = songs.indexOf(music, true);
        }
    }

    /**
     * Volume near zero stops playback, a playing song takes the new volume, and an idle player
     * starts from the first song.
     */
    @Override
    public void onPrefsChanged() {
        Gdx.app.log(TAG, "OnPrefChange heard");
        if (this.prefs.getMusicVol() <= 0.000001) {
            this.stopMusic();
        } else if (_currentSongIndex >= 0) {
            Music nowPlaying = songs.get(_currentSongIndex);
            nowPlaying.setVolume(prefs.getMusicVol());
        }
        else {
            this.startMusic();
        }
    }

    /**
     * Stops and disposes every song, leaving the playlist empty.
     */
    public void dispose() {
        prefs.removeListener(this);
        for (Music song : songs) {
            song.stop();
            song.dispose();
        }
        songs.clear();
    }
}
