/*
 * Stand-in for the 2D game engine's layout game activity (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.ui.activity;

/**
 * A game activity whose content is a layout resource that holds the render surface view.
 */
public abstract class LayoutGameActivity extends BaseGameActivity {

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onSetContentView() {
		this.setContentView(this.getLayoutID());
		// Only finds the view, while the engine's LayoutGameActivity also sets the engine as this
		// view's renderer here.
		this.mRenderSurfaceView = this.findViewById(this.getRenderSurfaceViewID());
	}
}
