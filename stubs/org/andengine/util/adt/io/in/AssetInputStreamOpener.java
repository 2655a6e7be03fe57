/*
 * Stand-in for the 2D game engine's asset input stream opener; written from this project's use.
 */
package org.andengine.util.adt.io.in;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an asset by its path; a missing asset throws FileNotFoundException.
 */
public class AssetInputStreamOpener implements IInputStreamOpener {
	private final AssetManager mAssetManager;
	private final String mAssetPath;

	public AssetInputStreamOpener(final AssetManager pAssetManager, final String pAssetPath) {
		this.mAssetManager = pAssetManager;
		this.mAssetPath = pAssetPath;
	}

	@Override
	public InputStream open() throws IOException {
		return this.mAssetManager.open(this.mAssetPath);
	}
}
