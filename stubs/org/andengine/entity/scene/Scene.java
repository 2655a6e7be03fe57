/*
 * Stand-in for the 2D game engine's scene (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

/**
 * The root of an entity tree, at (0, 0) with no size, so its own coordinates are scene
 * coordinates. A scene can hold one child scene on top of it (not one of its children): the child
 * scene is updated after it and gets touches first. The modal flags say what the scene beneath then
 * does: modalUpdate stops its own update, modalTouch stops touches that the child scene did not
 * handle from reaching it (modalDraw changes nothing, since nothing is drawn).
 */
public class Scene extends Entity {
	private Scene mParentScene;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	private Background mBackground;
	private boolean mBackgroundEnabled = true;

	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	/**
	 * This stub keeps one bound area for every pointer, so any finger's down, up or cancel clears
	 * it; AndEngine keeps a separate binding for each pointer ID.
	 */
	private ITouchArea mBoundTouchArea;

	public Scene() {
	}

	// ===========================================================
	// Child scenes
	// ===========================================================

	public Scene getParentScene() {
		return this.mParentScene;
	}

	private void setParentScene(final Scene pParentScene) {
		this.mParentScene = pParentScene;
	}

	public Scene getChildScene() {
		return this.mChildScene;
	}

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		pChildScene.setParentScene(this);
		this.mChildScene = pChildScene;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		this.mChildScene = null;
	}

	/**
	 * Closes this scene: drops its own child scene and, if it is still its parent scene's child
	 * scene, takes it off.
	 */
	public void back() {
		this.clearChildScene();
		if (this.mParentScene != null) {
			// AndEngine's back() clears the parent's child scene without this check; here a scene
			// the parent took on later stays in place.
			if (this.mParentScene.getChildScene() == this) {
				this.mParentScene.clearChildScene();
			}
			this.mParentScene = null;
		}
	}

	// ===========================================================
	// Background
	// ===========================================================

	public void setBackground(final Background pBackground) {
		this.mBackground = pBackground;
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		this.mBackgroundEnabled = pEnabled;
	}

	// ===========================================================
	// Update
	// ===========================================================

	/**
	 * Updates the background and the tree (unless a child scene is modal for updates), then the
	 * child scene.
	 */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalUpdate) {
			if (this.mBackground != null && this.mBackgroundEnabled) {
				this.mBackground.onUpdate(pSecondsElapsed);
			}
			super.onManagedUpdate(pSecondsElapsed);
		}
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	// ===========================================================
	// Touch
	// ===========================================================

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	public boolean unregisterTouchAreas(final ITouchArea.ITouchAreaMatcher pTouchAreaMatcher) {
		boolean removed = false;
		for (final ITouchArea touchArea : new ArrayList<ITouchArea>(this.mTouchAreas)) {
			if (pTouchAreaMatcher.matches(touchArea)) {
				removed |= this.mTouchAreas.remove(touchArea);
			}
		}
		return removed;
	}

	public List<ITouchArea> getTouchAreas() {
		return this.mTouchAreas;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/**
	 * When on, the touch area that handles an ACTION_DOWN gets the following MOVE and UP events
	 * even when they fall outside it.
	 */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pTouchAreaBindingOnActionDownEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pTouchAreaBindingOnActionDownEnabled;
		if (!pTouchAreaBindingOnActionDownEnabled && !this.mTouchAreaBindingOnActionMoveEnabled) {
			this.mBoundTouchArea = null;
		}
	}

	/**
	 * When on, the touch area that handles an ACTION_MOVE gets the following MOVE and UP events
	 * even when they fall outside it.
	 */
	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pTouchAreaBindingOnActionMoveEnabled) {
		this.mTouchAreaBindingOnActionMoveEnabled = pTouchAreaBindingOnActionMoveEnabled;
		if (!pTouchAreaBindingOnActionMoveEnabled && !this.mTouchAreaBindingOnActionDownEnabled) {
			this.mBoundTouchArea = null;
		}
	}

	/**
	 * Hands a touch (in scene coordinates) on: to the child scene first; then, unless a modal child
	 * scene holds touches, to the bound touch area, then to the registered touch areas that contain
	 * the point (first registered first: a gear or card that lets a press through leaves it to the
	 * scroll area registered after it) until one answers true, and last to the scene touch
	 * listener.
	 *
	 * @return whether something handled the touch.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene = this.mChildScene;
		if (childScene != null) {
			if (childScene.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			}
			if (this.mChildSceneModalTouch) {
				return false;
			}
		}

		final boolean actionDown = pSceneTouchEvent.isActionDown();
		final ITouchArea boundTouchArea = actionDown ? null : this.mBoundTouchArea;
		if (actionDown || pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
			this.mBoundTouchArea = null;
		}
		if (boundTouchArea != null && this.onAreaTouchEvent(boundTouchArea, pSceneTouchEvent)) {
			return true;
		}

		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>(this.mTouchAreas);
		for (int i = 0; i < touchAreas.size(); i++) {
			final ITouchArea touchArea = touchAreas.get(i);
			if (touchArea == boundTouchArea || !touchArea.contains(x, y)) {
				continue;
			}
			if (this.onAreaTouchEvent(touchArea, pSceneTouchEvent)) {
				if ((actionDown && this.mTouchAreaBindingOnActionDownEnabled) || (pSceneTouchEvent.isActionMove() && this.mTouchAreaBindingOnActionMoveEnabled)) {
					this.mBoundTouchArea = touchArea;
				}
				return true;
			}
		}

		if (this.mOnSceneTouchListener != null) {
			return this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
		}
		return false;
	}

	private boolean onAreaTouchEvent(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent) {
		final float[] local = pTouchArea.convertSceneCoordinatesToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
