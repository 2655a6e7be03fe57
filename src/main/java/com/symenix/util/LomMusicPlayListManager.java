/*
 * Builds fixed playlists for each MusicPlayListEnum and plays them through LomMusicManager and
 * TimerManager. An entry is either a track or a silent gap, which is an entry with no MusicEnum
 * and a time. In MAIN and DelayMain, every entry shares one completion listener that moves the
 * list's index on, wrapping to 0 after the last entry. The listener then plays the next track with
 * itself as that track's completion listener, or registers a timer that calls it again when the
 * time is up, as long as that list is still current. The other lists hold one track and a null
 * listener, and play loops them.
 */
package com.symenix.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.symenix.constant.MusicEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.entity.engine.MusicPlayList;
import com.symenix.entity.engine.MusicPlayListEntry;

import java.util.HashMap;
import java.util.Map;

public class LomMusicPlayListManager {
	private static LomMusicPlayListManager INSTANCE;
	
	/**
	 * Set by play; gap timers compare against it, so a gap that ends after another list has
	 * started does not move the old list on.
	 */
	private MusicPlayListEnum currentPlayListEnum;
	
	private final boolean disable = false;

	/**
	 * Filled once in the constructor; destroy empties it and drops the instance, so the next
	 * getInstance builds fresh lists.
	 */
	private final Map<MusicPlayListEnum, MusicPlayList<MusicPlayListEntry>> datas = new HashMap<MusicPlayListEnum, MusicPlayList<MusicPlayListEntry>>();

	private LomMusicPlayListManager() {
		/*-- Main --*/
		final MusicPlayList<MusicPlayListEntry> mainPlayList = new MusicPlayList<MusicPlayListEntry>();
		// Called by LomMusicManager when a MAIN track ends, with a non-null player, and by gap
		// timers with null. Example: the track at index 0 ends, so the index becomes 1 and a gap
		// of 90 is timed; when it is up, index 1 is the last, so the index wraps to 0 and MAIN_BG
		// plays again.
		OnCompletionListener commonCompletionListener = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				int currentIndex = mainPlayList.getCurrentIndex();
				
				// Only the end of a real track stops music; a gap has no track to stop.
				if(mp != null) {
					LomMusicManager.getInstance().stopMusic();
				}
				
				if(currentIndex == mainPlayList.size() - 1) {
					mainPlayList.setCurrentIndex(0);
				}
				else {
					mainPlayList.setCurrentIndex(currentIndex + 1);
				}
				final MusicPlayListEntry playListEntry = mainPlayList.get(mainPlayList.getCurrentIndex());
				if(playListEntry.getMusicEnum() == null) {
					OnTimeupListener timeupListener = new OnTimeupListener() {
						@Override
						public void onTimeup() {
							if(currentPlayListEnum != MusicPlayListEnum.MAIN) {
								return;
							}
							
							// The timer steps the list by calling the listener with null, which
							// skips the stop.
							playListEntry.getOnCompletionListener().onCompletion(null);
						}
						@Override
						public boolean isMusicTimeupListener() {
							return true;
						}
					};
					// The delay is this gap entry's time value.
					TimerManager.getInstance().registerTimeupListener(timeupListener, playListEntry.getTime());
				}
				else {
					// Played without looping, so the end of the track calls this listener again
					// and the cycle goes on.
					LomMusicManager.getInstance().playMusic(playListEntry.getMusicEnum(), false, playListEntry.getOnCompletionListener());
				}
			}
		};
		// MAIN is one MAIN_BG track followed by a gap of 90.
		MusicPlayListEntry entryMain = new MusicPlayListEntry(MusicEnum.MAIN_BG, 0,commonCompletionListener);
		mainPlayList.add(entryMain);
		MusicPlayListEntry delay1 = new MusicPlayListEntry(null, 90, commonCompletionListener);
		mainPlayList.add(delay1);
		
		this.datas.put(MusicPlayListEnum.MAIN, mainPlayList);
		
		/*-- DelayMain --*/
		final MusicPlayList<MusicPlayListEntry> delayMainPlayList = new MusicPlayList<MusicPlayListEntry>();
		// Steps DelayMain the same way: a gap of 10, then MAIN_BG, then a gap of 80, then back to
		// the gap of 10.
		OnCompletionListener commonDelayCompletionListener = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				int currentIndex = delayMainPlayList.getCurrentIndex();
				
				if(mp != null) {
					LomMusicManager.getInstance().stopMusic();
				}
				
				if(currentIndex == delayMainPlayList.size() - 1) {
					delayMainPlayList.setCurrentIndex(0);
				}
				else {
					delayMainPlayList.setCurrentIndex(currentIndex + 1);
				}
				final MusicPlayListEntry playListEntry = delayMainPlayList.get(delayMainPlayList.getCurrentIndex());
				if(playListEntry.getMusicEnum() == null) {
					OnTimeupListener timeupListener = new OnTimeupListener() {
						@Override
						public void onTimeup() {
							// Leaves DelayMain where it is once another list has been started.
							if(currentPlayListEnum != MusicPlayListEnum.DelayMain) {
								return;
							}
							
							playListEntry.getOnCompletionListener().onCompletion(null);
						}
						@Override
						public boolean isMusicTimeupListener() {
							return true;
						}
					};
					TimerManager.getInstance().registerTimeupListener(timeupListener, playListEntry.getTime());
				}
				else {
					LomMusicManager.getInstance().playMusic(playListEntry.getMusicEnum(), false, playListEntry.getOnCompletionListener());
				}
			}
		};
		MusicPlayListEntry delayMain1 = new MusicPlayListEntry(null, 10, commonDelayCompletionListener);
		delayMainPlayList.add(delayMain1);
		MusicPlayListEntry entryDelayMain = new MusicPlayListEntry(MusicEnum.MAIN_BG, 0,commonDelayCompletionListener);
		delayMainPlayList.add(entryDelayMain);
		MusicPlayListEntry delayMain2 = new MusicPlayListEntry(null, 80, commonDelayCompletionListener);
		delayMainPlayList.add(delayMain2);
		
		this.datas.put(MusicPlayListEnum.DelayMain, delayMainPlayList);
		
		/*-- Quest --*/
		final MusicPlayList<MusicPlayListEntry> questPlayList = new MusicPlayList<MusicPlayListEntry>();
		// Single-entry lists carry no listener: play loops them because their size is 1, and
		// LomMusicManager fits its own release-on-end listener.
		MusicPlayListEntry bird5 = new MusicPlayListEntry(MusicEnum.BIRD5, 0, null);
		questPlayList.add(bird5);
		
		this.datas.put(MusicPlayListEnum.Quest, questPlayList);
		
		/*-- DungeonBg --*/
		final MusicPlayList<MusicPlayListEntry> dungeonPlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry dungeonBg = new MusicPlayListEntry(MusicEnum.DUNGEON_BG, 0, null);
		dungeonPlayList.add(dungeonBg);
		
		this.datas.put(MusicPlayListEnum.DungeonBg, dungeonPlayList);
		
		/*-- DungeonBattle --*/
		final MusicPlayList<MusicPlayListEntry> dungeonBattlePlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry dungeonBattle = new MusicPlayListEntry(MusicEnum.DUNGEON_BATTLE, 0, null);
		dungeonBattlePlayList.add(dungeonBattle);
		
		this.datas.put(MusicPlayListEnum.DungeonBattle, dungeonBattlePlayList);
		
		/*-- MercampBg --*/
		final MusicPlayList<MusicPlayListEntry> mercampPlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry mercampBg = new MusicPlayListEntry(MusicEnum.MERCAMP_BG, 0, null);
		mercampPlayList.add(mercampBg);
		
		this.datas.put(MusicPlayListEnum.MercampBg, mercampPlayList);
		
		/*-- GuildBattle --*/
		final MusicPlayList<MusicPlayListEntry> guildBattlePlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry guildBattle = new MusicPlayListEntry(MusicEnum.GUILD_BATTLE, 0, null);
		guildBattlePlayList.add(guildBattle);
		
		this.datas.put(MusicPlayListEnum.GuildBattle, guildBattlePlayList);
		
		/*-- LOADING --*/
		final MusicPlayList<MusicPlayListEntry> loadingPlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry entryLoading = new MusicPlayListEntry(MusicEnum.LOADING, 0,null);
		loadingPlayList.add(entryLoading);
		
		this.datas.put(MusicPlayListEnum.LOADING, loadingPlayList);
		
		/*-- ArenaBattle --*/
		final MusicPlayList<MusicPlayListEntry> arenaBattlePlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry entryArenaBattle = new MusicPlayListEntry(MusicEnum.ArenaBattle, 0,null);
		arenaBattlePlayList.add(entryArenaBattle);
		
		this.datas.put(MusicPlayListEnum.ArenaBattle, arenaBattlePlayList);
		
		/*-- QuestBattle --*/
		final MusicPlayList<MusicPlayListEntry> questBattlePlayList = new MusicPlayList<MusicPlayListEntry>();
		MusicPlayListEntry entryQuestBattle = new MusicPlayListEntry(MusicEnum.QuestBattle, 0,null);
		questBattlePlayList.add(entryQuestBattle);
		
		this.datas.put(MusicPlayListEnum.QuestBattle, questBattlePlayList);
	}

	public static LomMusicPlayListManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LomMusicPlayListManager();
		}
		
		return INSTANCE;
	}

	/**
	 * The next getInstance builds a new instance with fresh lists; timer registrations are not
	 * touched here.
	 */
	public synchronized void destroy() {
		this.datas.clear();
		
		INSTANCE = null;
	}
	
	public void stopMusic() {
		// Stops the current track, then asks TimerManager to unregister timeup listeners, which
		// the gap listeners here flag as music listeners.
		LomMusicManager.getInstance().stopMusic();
		TimerManager.getInstance().unregisterTimeupListener(true);
	}
	
	public void play(MusicPlayListEnum playListEnum) {
		// Starts at entry 0: a gap is timed and its listener steps the list on, while a track
		// plays and loops only when it is the only entry. Example: MAIN has 2 entries, so MAIN_BG
		// plays once and its end calls the listener; Quest has 1, so BIRD5 loops.
		this.currentPlayListEnum = playListEnum;
		
		final MusicPlayList<MusicPlayListEntry> playList = this.datas.get(playListEnum);
		// A list stopped part-way through starts over, so its completions follow from entry 0.
		playList.setCurrentIndex(0);
		final MusicPlayListEntry playListEntry = playList.get(0);
		if(playListEntry.getMusicEnum() == null) {
			OnTimeupListener timeupListener = new OnTimeupListener() {
				@Override
				public void onTimeup() {
					// The same guard as the entries' gaps: a list started since keeps playing.
					if(currentPlayListEnum != playListEnum) {
						return;
					}
					
					playListEntry.getOnCompletionListener().onCompletion(null);
				}
				@Override
				public boolean isMusicTimeupListener() {
					return true;
				}
			};
			TimerManager.getInstance().registerTimeupListener(timeupListener, playListEntry.getTime());
		}
		else {
			// Looping a single-entry list means its null listener never has to restart it.
			boolean repeat = playList.size() == 1;
			LomMusicManager.getInstance().playMusic(playListEntry.getMusicEnum(), repeat, playListEntry.getOnCompletionListener());
		}
	}
}
