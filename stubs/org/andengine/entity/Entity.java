/*
 * Stand-in for the 2D game engine's entity (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;

/**
 * The plain scene-tree node. Scale and rotation (degrees, clockwise) turn about the centre, which is
 * also the point that the position places. Alpha and colour belong to this entity alone; children
 * keep theirs. Nothing is drawn.
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pEntityA, final IEntity pEntityB) {
			return Integer.compare(pEntityA.getZIndex(), pEntityB.getZIndex());
		}
	};

	protected float mX;
	protected float mY;
	protected float mWidth;
	protected float mHeight;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mRotation;
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;
	protected boolean mVisible = true;
	protected int mTag;
	protected int mZIndex;
	protected Object mUserData;
	protected IEntity mParent;
	/** Locked as a whole: map cells attach and sort on the update thread while a loader attaches. */
	protected final List<IEntity> mChildren = Collections.synchronizedList(new ArrayList<IEntity>());
	private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this(pX, pY, 0, 0);
	}

	public Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	// ===========================================================
	// Position, size, scale, rotation
	// ===========================================================

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setX(final float pX) {
		this.mX = pX;
	}

	@Override
	public void setY(final float pY) {
		this.mY = pY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	/**
	 * Takes the other entity's position (its x and y, whatever its parent).
	 */
	@Override
	public void setPosition(final IEntity pOtherEntity) {
		this.setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	@Override
	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	@Override
	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	@Override
	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	@Override
	public float getScaleX() {
		return this.mScaleX;
	}

	@Override
	public float getScaleY() {
		return this.mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public void setScale(final float pScaleX, final float pScaleY) {
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	@Override
	public float getRotation() {
		return this.mRotation;
	}

	@Override
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	// ===========================================================
	// Colour and visibility
	// ===========================================================

	@Override
	public float getAlpha() {
		return this.mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	@Override
	public void setColor(final Color pColor) {
		this.setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.setColor(pRed, pGreen, pBlue);
		this.setAlpha(pAlpha);
	}

	/**
	 * The colour packed as 0xAARRGGBB (as in 0xFF330504), alpha included.
	 */
	@Override
	public void setColor(final int pARGBPackedInt) {
		this.setColor(((pARGBPackedInt >> 16) & 0xFF) / 255f, ((pARGBPackedInt >> 8) & 0xFF) / 255f, (pARGBPackedInt & 0xFF) / 255f, ((pARGBPackedInt >>> 24) & 0xFF) / 255f);
	}

	@Override
	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	@Override
	public void setCullingEnabled(final boolean pCullingEnabled) {
		// Culling only spares drawing, and nothing is drawn.
	}

	// ===========================================================
	// Tag, user data, z-index
	// ===========================================================

	@Override
	public int getTag() {
		return this.mTag;
	}

	@Override
	public void setTag(final int pTag) {
		this.mTag = pTag;
	}

	@Override
	public Object getUserData() {
		return this.mUserData;
	}

	@Override
	public void setUserData(final Object pUserData) {
		this.mUserData = pUserData;
	}

	@Override
	public int getZIndex() {
		return this.mZIndex;
	}

	@Override
	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	// ===========================================================
	// Tree
	// ===========================================================

	@Override
	public IEntity getParent() {
		return this.mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	@Override
	public boolean hasParent() {
		return this.mParent != null;
	}

	/**
	 * Adds the entity as the last child. An entity has one parent at a time: one that is still
	 * attached elsewhere is refused.
	 */
	@Override
	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity '" + pEntity.getClass().getName() + "' already has a parent: '" + pEntity.getParent().getClass().getName() + "'");
		}
		this.mChildren.add(pEntity);
		// The engine's entity also calls the child's onAttached here, and its detachChild calls
		// onDetached; this stub has no such hooks.
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (!this.mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	@Override
	public int getChildCount() {
		return this.mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	/**
	 * Orders the children by z-index, lowest first; children with equal z-index keep their order.
	 */
	@Override
	public void sortChildren() {
		Collections.sort(this.mChildren, Z_INDEX_COMPARATOR);
	}

	/**
	 * Sorts at once either way: there is no drawing to defer the sort to.
	 */
	@Override
	public void sortChildren(final boolean pImmediate) {
		this.sortChildren();
	}

	// ===========================================================
	// Modifiers and update handlers
	// ===========================================================

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		// Always updates, whereas the engine's entity skips this when its ignore-update flag is
		// set and skips its children when they are set to be ignored.
		this.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Runs the entity modifiers (dropping the finished ones), then the update
	 * handlers, then the children. What is added or removed meanwhile counts from the next update.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// The engine's modifier and handler lists run from the last registered to the first, and
		// drop a finished modifier only if it unregisters itself when finished; here registration
		// order is kept and every finished modifier is dropped.
		if (!this.mEntityModifiers.isEmpty()) {
			for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
				if (!this.mEntityModifiers.contains(modifier)) {
					continue;
				}
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					this.mEntityModifiers.remove(modifier);
				}
			}
		}
		if (!this.mUpdateHandlers.isEmpty()) {
			for (final IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
				if (this.mUpdateHandlers.contains(updateHandler)) {
					updateHandler.onUpdate(pSecondsElapsed);
				}
			}
		}
		if (!this.mChildren.isEmpty()) {
			for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
				if (child.getParent() == this) {
					child.onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	// ===========================================================
	// Coordinates and touch
	// ===========================================================

	/**
	 * From this entity's own coordinates to its parent's.
	 */
	protected float[] convertLocalToParent(final float pX, final float pY) {
		// Rotation and scale always turn about the middle, with no skew, whereas the engine's
		// entity lets each centre be moved and also applies skew.
		final float dX = (pX - this.mWidth * 0.5f) * this.mScaleX;
		final float dY = (pY - this.mHeight * 0.5f) * this.mScaleY;
		final double radians = Math.toRadians(-this.mRotation);
		final float cos = (float) Math.cos(radians);
		final float sin = (float) Math.sin(radians);
		return new float[] { this.mX + dX * cos - dY * sin, this.mY + dX * sin + dY * cos };
	}

	/**
	 * From the parent's coordinates to this entity's own.
	 */
	protected float[] convertParentToLocal(final float pX, final float pY) {
		final float dX = pX - this.mX;
		final float dY = pY - this.mY;
		final double radians = Math.toRadians(this.mRotation);
		final float cos = (float) Math.cos(radians);
		final float sin = (float) Math.sin(radians);
		final float rX = dX * cos - dY * sin;
		final float rY = dX * sin + dY * cos;
		return new float[] { rX / this.mScaleX + this.mWidth * 0.5f, rY / this.mScaleY + this.mHeight * 0.5f };
	}

	@Override
	public float[] convertLocalCoordinatesToSceneCoordinates(final float pX, final float pY) {
		final float[] parentCoordinates = this.convertLocalToParent(pX, pY);
		return (this.mParent == null) ? parentCoordinates : this.mParent.convertLocalCoordinatesToSceneCoordinates(parentCoordinates[0], parentCoordinates[1]);
	}

	@Override
	public float[] convertSceneCoordinatesToLocalCoordinates(final float pX, final float pY) {
		final float[] parentCoordinates = (this.mParent == null) ? new float[] { pX, pY } : this.mParent.convertSceneCoordinatesToLocalCoordinates(pX, pY);
		return this.convertParentToLocal(parentCoordinates[0], parentCoordinates[1]);
	}

	/**
	 * Whether the scene point lies on this entity's rectangle, with the parents' positions, scales
	 * and rotations taken into account.
	 */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneCoordinatesToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
	}

	/**
	 * Does nothing and answers false; touch areas override it.
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public boolean collidesWith(final IEntity pOtherEntity) {
		// Boxes around the rotated corners are compared, so tilted entities can count as colliding
		// where their outlines do not touch; the engine's rectangular shapes test the rotated
		// outlines themselves.
		final float[] a = Entity.getSceneBounds(this);
		final float[] b = Entity.getSceneBounds(pOtherEntity);
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * The box around the entity's four corners in scene coordinates: minX, minY, maxX, maxY.
	 */
	private static float[] getSceneBounds(final IEntity pEntity) {
		final float width = pEntity.getWidth();
		final float height = pEntity.getHeight();
		final float[][] corners = {
				pEntity.convertLocalCoordinatesToSceneCoordinates(0, 0),
				pEntity.convertLocalCoordinatesToSceneCoordinates(width, 0),
				pEntity.convertLocalCoordinatesToSceneCoordinates(0, height),
				pEntity.convertLocalCoordinatesToSceneCoordinates(width, height) };
		final float[] bounds = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (final float[] corner : corners) {
			bounds[0] = Math.min(bounds[0], corner[0]);
			bounds[1] = Math.min(bounds[1], corner[1]);
			bounds[2] = Math.max(bounds[2], corner[0]);
			bounds[3] = Math.max(bounds[3], corner[1]);
		}
		return bounds;
	}
}
