/*
 * Stand-in for the 2D game engine's texture manager (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.andengine.opengl.util.GLState;

/**
 * Keeps the set of loaded textures. Loading writes the texture at once on the calling thread.
 */
public class TextureManager {
	private final Set<ITexture> mTexturesLoaded = new HashSet<ITexture>();
	private final GLState mGLState = new GLState();

	/**
	 * @return false if the texture was already loaded.
	 */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		if (this.mTexturesLoaded.contains(pTexture)) {
			return false;
		}
		try {
			// Writes the texture at once, while the engine's TextureManager only queues it here
			// and writes it on the GL thread at its next texture update.
			pTexture.loadToHardware(this.mGLState);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
		this.mTexturesLoaded.add(pTexture);
		return true;
	}

	/**
	 * @return false if the texture was not loaded.
	 */
	public synchronized boolean unloadTexture(final ITexture pTexture) {
		return this.mTexturesLoaded.remove(pTexture);
	}
}
