/*
 * Stand-in for the 2D game engine's music factory (no sound device); written from this project's use.
 */
package org.andengine.audio.music;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Makes tracks from assets under the base path. The asset must exist (else FileNotFoundException);
 * it is not decoded.
 */
public class MusicFactory {
	private static String sAssetBasePath = "";

	/**
	 * @param pAssetBasePath must end with '/' or be empty.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		if (pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			MusicFactory.sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be empty.");
		}
	}

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		pContext.getAssets().open(MusicFactory.sAssetBasePath + pAssetPath).close();
		// The new MediaPlayer gets no data source and is not prepared, whereas AndEngine's factory
		// sets the asset as its source and prepares it.
		final Music music = new Music(pMusicManager, new MediaPlayer());
		pMusicManager.add(music);
		return music;
	}
}
