/*
 * Plays sound effects as AndEngine Music objects loaded from the sound/ assets and cached per
 * SoundEnum, with an on/off switch stored under a config key. prepare releases the cache, reads
 * the switch and stores the activity, which play needs to load assets. play restarts a sound from
 * the beginning unless the same sound is already looping, and stop pauses and rewinds the current
 * sound so it can be played again from the cache.
 */
package com.symenix.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.symenix.GameActivity;
import com.symenix.constant.SoundEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;

/**
 * <b>LomSoundManager</b> responsible for managing the sound
 * 
 */
public class LomSoundManager {
	private static LomSoundManager INSTANCE;
	
	private static final String SOUND_CONFIG_KEY = "soundDisabled";
	
	private GameActivity activity;

	private Music currentSound;
	
	private SoundEnum currentSoundEnum;
	
	/**
	 * True when the stored value is "1"; while true, play and stop do nothing.
	 */
	private boolean disable = false;

	private final Map<SoundEnum, Music> datas = new HashMap<SoundEnum, Music>();

	private LomSoundManager() {
		
	}
	
	public void prepare(GameActivity activity) throws IOException {
		reset();
		
		/*-- 载入配置 --*/
		String dbValue = LomConfigFactory.getInstance().getValue(SOUND_CONFIG_KEY);
		disable = "1".equals(dbValue);
		
		this.activity = activity; 
	}
	
	/**
	 * Releases every cached sound and empties the cache; currentSound keeps its reference.
	 */
	public synchronized void pause() {
		for (final Music music: datas.values()) {
			if (music != null && !music.isReleased()) {
				music.release();
			}
		}

		datas.clear();
	}

	private synchronized void reset() {
		pause();
	}

	public static LomSoundManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LomSoundManager();
		}
		
		return INSTANCE;
	}
	
	public void play(SoundEnum data) {
		play(data, false);
	}
	
	/**
	 * Rewinds instead of releasing, so the cached object can be played again.
	 */
	public void stop() {
		if(!this.disable) {
			final Music music = this.currentSound;
			if(music != null && !music.isReleased()) {
				music.pause();
				music.seekTo(0);
			}
		}
	}

	public synchronized void play(SoundEnum data, boolean repeat) {
		if(!this.disable) {
			// Skips only when this same sound is asked to repeat and is already looping and
			// playing. Example: calling play(X, true) twice leaves X playing on without a restart,
			// while play(X, false) always restarts.
			if(data != this.currentSoundEnum || !repeat || this.currentSound.isReleased() || !this.currentSound.getMediaPlayer().isLooping() || !this.currentSound.isPlaying()) {
				this.currentSoundEnum = data;
				this.currentSound = this.datas.get(currentSoundEnum);
				if (this.currentSound == null) {
					MusicFactory.setAssetBasePath("sound/");
					try {
						currentSound = MusicFactory.createMusicFromAsset(activity.getMusicManager(), activity, data.getUrl());
						// A one-shot sound pauses and rewinds at its end instead of releasing, so
						// the cached object stays usable. The listener is only set when the sound
						// is created, so a sound first created to repeat gets none.
						if(!repeat) {
							final Music playSound = this.currentSound;
							this.currentSound.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									playSound.pause();
									playSound.seekTo(0);
								}
							});
						}
					} catch (final IOException e) {
						throw new RuntimeException(e);
					}
	
					this.datas.put(data, currentSound);
				}
				
				// Rewinding first makes a reused cached sound start from the beginning.
				this.currentSound.seekTo(0);
				this.currentSound.setLooping(repeat);
				this.currentSound.play();
			}
		}
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		// Turning sound off stops the sound playing now, as stop is skipped while disabled and a
		// looping one would play on.
		if(disable) {
			stop();
		}
		this.disable = disable;
		
		/*-- 存配置 --*/
		String value = disable ? "1" : "0";
		LomConfigFactory.getInstance().setValue(SOUND_CONFIG_KEY, value);
	}
}
