/*
 * Stand-in for the 2D game engine's entity interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.util.adt.color.Color;

/**
 * A node of the scene tree. Its position is its centre, in its parent's coordinates, with y growing
 * upwards; its own coordinates run from (0, 0) at its bottom-left corner to (width, height).
 */
public interface IEntity extends ITouchArea {
	public float getX();

	public float getY();

	public void setX(final float pX);

	public void setY(final float pY);

	public void setPosition(final float pX, final float pY);

	public void setPosition(final IEntity pOtherEntity);

	public float getWidth();

	public float getHeight();

	public void setWidth(final float pWidth);

	public void setHeight(final float pHeight);

	public float getScaleX();

	public float getScaleY();

	public void setScale(final float pScale);

	public void setScale(final float pScaleX, final float pScaleY);

	public float getRotation();

	public void setRotation(final float pRotation);

	public float getAlpha();

	public void setAlpha(final float pAlpha);

	public void setColor(final Color pColor);

	public void setColor(final float pRed, final float pGreen, final float pBlue);

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha);

	public void setColor(final int pARGBPackedInt);

	public boolean isVisible();

	public void setVisible(final boolean pVisible);

	public void setCullingEnabled(final boolean pCullingEnabled);

	public int getTag();

	public void setTag(final int pTag);

	public Object getUserData();

	public void setUserData(final Object pUserData);

	public int getZIndex();

	public void setZIndex(final int pZIndex);

	public IEntity getParent();

	public void setParent(final IEntity pEntity);

	public boolean hasParent();

	public void attachChild(final IEntity pEntity) throws IllegalStateException;

	public boolean detachChild(final IEntity pEntity);

	public boolean detachSelf();

	public int getChildCount();

	public IEntity getChildByIndex(final int pIndex);

	public void sortChildren();

	public void sortChildren(final boolean pImmediate);

	public void registerEntityModifier(final IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler);

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler);

	/**
	 * Runs this entity's modifiers, update handlers and children.
	 */
	public void onUpdate(final float pSecondsElapsed);

	/**
	 * Whether the two entities' outlines, taken in scene coordinates as axis-aligned boxes, overlap.
	 */
	public boolean collidesWith(final IEntity pOtherEntity);
}
