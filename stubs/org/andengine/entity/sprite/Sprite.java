/*
 * Stand-in for the 2D game engine's sprite (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An entity that shows a texture region; without a given size it takes the region's size.
 */
public class Sprite extends Entity {
	protected final ITextureRegion mTextureRegion;
	private boolean mFlippedHorizontal;

	public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight);
		this.mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		// In AndEngine this flag mirrors the region's texture coordinates when drawn; this stub
		// only stores it.
		this.mFlippedHorizontal = pFlippedHorizontal;
	}
}
