/*
 * Stand-in for the 2D game engine's texture base class (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture;

import java.io.IOException;

import org.andengine.opengl.util.GLState;

/**
 * Base of the textures: loading and unloading go through the TextureManager.
 */
public abstract class Texture implements ITexture {
	protected final TextureManager mTextureManager;

	public Texture(final TextureManager pTextureManager) {
		this.mTextureManager = pTextureManager;
	}

	@Override
	public void load() {
		this.mTextureManager.loadTexture(this);
	}

	@Override
	public void unload() {
		this.mTextureManager.unloadTexture(this);
	}

	@Override
	public void loadToHardware(final GLState pGLState) throws IOException {
		// Only writes the texture, while the engine's Texture also creates and binds a GL texture
		// here and applies the texture options.
		this.writeTextureToHardware(pGLState);
	}

	/**
	 * Where a real engine uploads pixels; a bitmap texture decodes its image here.
	 */
	protected abstract void writeTextureToHardware(final GLState pGLState) throws IOException;
}
