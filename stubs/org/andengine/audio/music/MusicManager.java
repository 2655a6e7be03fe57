/*
 * Stand-in for the 2D game engine's music manager (no sound device); written from this project's use.
 */
package org.andengine.audio.music;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tracks that are made and not yet released.
 */
public class MusicManager {
	private final List<Music> mMusics = new ArrayList<Music>();

	public synchronized void add(final Music pMusic) {
		this.mMusics.add(pMusic);
	}

	public synchronized boolean remove(final Music pMusic) {
		return this.mMusics.remove(pMusic);
	}
}
