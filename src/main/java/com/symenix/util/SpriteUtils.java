/*
 * Converts a child entity's position into the coordinates its container is placed in. The
 * container's X and Y are treated as its centre.
 */
package com.symenix.util;

import org.andengine.entity.IEntity;

/**
 * Position helpers for entities that sit inside a container.
 */
public class SpriteUtils {

	/**
	 * The entity's centre X in the coordinates its container is placed in: the container's left
	 * edge plus the entity's X. For example, a child at x 30 in a 200-wide container centred at
	 * 500 is at 430 outside it.
	 */
	public static float toContainerOuterX(IEntity entity) {
		IEntity container = entity.getParent();
		// The entity must have a parent, or getParent returns nothing to read.
		return container.getX() - container.getWidth() * 0.5f + entity.getX();
	}

	/**
	 * As toContainerOuterX, for Y: the container's bottom edge plus the entity's Y.
	 */
	public static float toContainerOuterY(IEntity entity) {
		IEntity container = entity.getParent();
		// For example, a child at y 20 in a 100-high container centred at 300 is at 250 + 20 = 270
		// outside it.
		return container.getY() - container.getHeight() * 0.5f + entity.getY();
	}
}
