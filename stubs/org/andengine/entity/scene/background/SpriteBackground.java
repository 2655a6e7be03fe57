/*
 * Stand-in for the 2D game engine's sprite background (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

/**
 * A background that shows a sprite (which is not a child of the scene, but is updated with it).
 */
public class SpriteBackground extends Background {
	private final Sprite mSprite;

	public SpriteBackground(final Sprite pSprite) {
		this.mSprite = pSprite;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mSprite.onUpdate(pSecondsElapsed);
	}
}
