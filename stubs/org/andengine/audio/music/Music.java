/*
 * Stand-in for the 2D game engine's music track (no sound device); written from this project's use.
 */
package org.andengine.audio.music;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * A track that keeps its state: playing or not, looping, released. No sound is played and no time
 * passes in it, so a track never completes. The media player it hands out holds the looping flag
 * and the completion listener.
 */
public class Music {
	private final MusicManager mMusicManager;
	private final MediaPlayer mMediaPlayer;
	private boolean mReleased;
	private boolean mPlaying;

	Music(final MusicManager pMusicManager, final MediaPlayer pMediaPlayer) {
		this.mMusicManager = pMusicManager;
		this.mMediaPlayer = pMediaPlayer;
	}

	public MediaPlayer getMediaPlayer() {
		return this.mMediaPlayer;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public boolean isReleased() {
		return this.mReleased;
	}

	/**
	 * Only sets the flag, and the media player is not started, whereas AndEngine's Music starts
	 * its MediaPlayer here.
	 */
	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public void resume() {
		this.mPlaying = true;
	}

	/**
	 * Nothing plays, so there is no position to move.
	 */
	public void seekTo(final int pMilliseconds) {
	}

	public void setLooping(final boolean pLooping) {
		this.mMediaPlayer.setLooping(pLooping);
	}

	public void setOnCompletionListener(final OnCompletionListener pOnCompletionListener) {
		this.mMediaPlayer.setOnCompletionListener(pOnCompletionListener);
	}

	public void release() {
		this.mPlaying = false;
		this.mMediaPlayer.release();
		this.mReleased = true;
		this.mMusicManager.remove(this);
	}
}
