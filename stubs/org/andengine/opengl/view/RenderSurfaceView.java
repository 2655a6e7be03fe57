/*
 * Stand-in for the 2D game engine's render surface view (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view the game would be drawn into; here an empty view, so that layouts can hold it.
 */
public class RenderSurfaceView extends View {

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
}
