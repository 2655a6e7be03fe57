/*
 * Mutable holder that pairs a MusicEnum with an int time and a MediaPlayer completion listener; it
 * only stores and returns these values, so what time means and when the listener fires depend on
 * the code that reads the entry.
 */
package com.symenix.entity.engine;

import android.media.MediaPlayer.OnCompletionListener;

import com.symenix.constant.MusicEnum;

public class MusicPlayListEntry {
    private MusicEnum musicEnum;
    private int time;
    private OnCompletionListener onCompletionListener;

    /**
     * Nothing is validated, so a null enum or listener is stored as given.
     */
    public MusicPlayListEntry(MusicEnum musicEnum, int time, OnCompletionListener onCompletionListener) {
        this.musicEnum = musicEnum;
        this.time = time;
        this.onCompletionListener = onCompletionListener;
    }

    public MusicEnum getMusicEnum() {
        return musicEnum;
    }

    public void setMusicEnum(MusicEnum musicEnum) {
        this.musicEnum = musicEnum;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

}
