/*
 * Plays background music through AndEngine Music objects, keeping one per MusicEnum in a cache,
 * with an on/off switch stored under a config key. prepare releases the cache, reads the switch
 * and stores the activity, and it must come before playMusic, which needs the activity to load
 * assets. playMusic reuses or creates the track, makes it current, sets looping and starts it.
 * pause releases every track except a playing current one, which it pauses and keeps cached, and
 * resume continues that track only when pause set the flag.
 */
package com.symenix.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.symenix.GameActivity;
import com.symenix.constant.MusicEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;

/**
 * <b>LomMusicManager</b> responsible for managing the music
 * 
 */
public class LomMusicManager {
	private static LomMusicManager INSTANCE;

	private static final String MUSIC_CONFIG_KEY = "musicDisabled";
	
	private GameActivity activity;

	private Music currentMusic;
	
	private MusicEnum currentMusicEnum;
	
	/**
	 * True when the stored value is "1"; while true, playMusic and stopMusic do nothing.
	 */
	private boolean disable = false;

	private final Map<MusicEnum, Music> datas = new HashMap<MusicEnum, Music>();
	
	/**
	 * Set only when pause has paused a playing track, and read by resume to decide whether to
	 * continue it.
	 */
	private boolean isPause = false;

	private LomMusicManager() {
	}

	public static LomMusicManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LomMusicManager();
		}
		
		return INSTANCE;
	}

	/**
	 * Releases every cached track not yet released and empties the cache; currentMusic keeps its
	 * reference.
	 */
	private synchronized void reset() {
		for (Music music: datas.values()) {
			if (music != null && !music.isReleased()) {
				music.release();
			}
		}
		
		datas.clear();
	}
	
	/**
	 * Non-current tracks are released and the cache emptied first. A playing current track is then
	 * paused and put back as the only cache entry so playMusic can reuse it; if it is not playing,
	 * it is released, and the next playMusic for it creates a new one.
	 */
	public synchronized void pause() {
		for (Entry<MusicEnum, Music> entry: datas.entrySet()) {
			Music music = entry.getValue();
			if(music != null && !music.isReleased() && music != this.currentMusic) {
				music.release();
			}
		}
		datas.clear();
		
	    if(this.currentMusic != null && !this.currentMusic.isReleased() && this.currentMusic.isPlaying()) {
	        this.currentMusic.pause();
	        
	        this.datas.put(currentMusicEnum, this.currentMusic);
	        
	        isPause = true;
        }
	    else if(this.currentMusic != null && !this.currentMusic.isReleased()) {
	        this.currentMusic.release();
        }
	}
	
	public void resume() {
		// Resumes only after pause has marked a track paused; isPause is cleared only on the
		// branch with no live current track.
		if(this.currentMusic != null && !this.currentMusic.isReleased()) {
			if(this.isPause) {
				this.currentMusic.resume();
			}
        }
		else {
			this.isPause = false;
		}
	}
	
	public void prepare(GameActivity activity) throws IOException {
		reset();
		
		/*-- 载入配置 --*/
		String dbValue = LomConfigFactory.getInstance().getValue(MUSIC_CONFIG_KEY);
		// Any stored value other than "1", including a missing one, leaves music on.
		disable = "1".equals(dbValue);
		
		this.activity = activity;
	}
	
	public void playMusic(MusicEnum data) {
		playMusic(data, false);
	}
	
	public void stopMusic() {
		if(!this.disable) {
			final Music music = this.currentMusic;
			// Releases rather than pauses, so the next playMusic of the same enum finds it
			// released and loads it again.
			if(music != null && !music.isReleased()) {
				music.release();
			}
		}
	}
	
	public void playMusic(MusicEnum data, boolean repeat) {
		playMusic(data, repeat, null);
	}

	public synchronized void playMusic(final MusicEnum data, final boolean repeat, OnCompletionListener completeHandler) {
		if(!this.disable) {
			this.currentMusic = this.datas.get(data);
			// A released cached track counts as missing and is loaded again from the music/
			// assets.
			if (this.currentMusic == null || this.currentMusic.isReleased()) {
				MusicFactory.setAssetBasePath("music/");
				try {
					final Music music = MusicFactory.createMusicFromAsset(this.activity.getMusicManager(), activity, data.getUrl());
					if(completeHandler == null) {
						// With no caller listener, a one-shot track releases itself when it ends.
						music.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(!music.isReleased()) {
									music.release();
								}
							}
						});
					}
					else {
						// The caller's listener replaces the default, so releasing the track is
						// left to it.
						music.setOnCompletionListener(completeHandler);
					}
					
					this.currentMusic = music;
				} catch (IOException e) {
					// A failed asset load becomes an unchecked exception.
					throw new RuntimeException(e);
				}

				this.datas.put(data, this.currentMusic);
			}
			
			this.currentMusicEnum = data;
			
			// Looping and play apply to reused and new tracks alike.
			this.currentMusic.setLooping(repeat);
			this.currentMusic.play();
		}
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		// Stores "1" or "0" as well, but does not stop a track that is already playing.
		this.disable = disable;
		
		/*-- 存配置 --*/
		String value = disable ? "1" : "0";
		LomConfigFactory.getInstance().setValue(MUSIC_CONFIG_KEY, value);
	}
}
