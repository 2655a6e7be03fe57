/*
 * Stand-in for the 2D game engine's clipping entity (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.clip;

import org.andengine.entity.Entity;

/**
 * An entity that would cut its children's drawing to its own rectangle; since nothing is drawn,
 * it behaves as a plain entity.
 */
public class ClipEntity extends Entity {
	public ClipEntity(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
