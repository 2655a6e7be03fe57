/*
 * Stand-in for the 2D game engine's line (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A straight line between two points of its parent. Its position is the midpoint and its size the
 * box the line spans (its width in pixels changes nothing, since nothing is drawn).
 */
public class Line extends Entity {
	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX1, pY1, pX2, pY2, 1, pVertexBufferObjectManager);
	}

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super((pX1 + pX2) * 0.5f, (pY1 + pY2) * 0.5f, Math.abs(pX2 - pX1), Math.abs(pY2 - pY1));
	}
}
