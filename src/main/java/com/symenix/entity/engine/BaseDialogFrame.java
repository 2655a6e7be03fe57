/*
 * Dialog background built as an invisible rectangle whose children draw a frame from four
 * textures: three clipped pieces sized from the dialog's width and height, plus an unclipped
 * corner, with an optional close button. The constructor builds all of it. bind attaches the frame
 * to a scene and wires the close button to a callback, while unbind only unregisters that button's
 * touch area.
 */
package com.symenix.entity.engine;

import com.symenix.GameActivity;
import com.symenix.constant.TextureEnum;
import com.symenix.scene.BaseScene;
import com.symenix.util.EntityFactory;
import com.symenix.util.IParamCallback;

import org.andengine.entity.IEntity;
import org.andengine.entity.clip.ClipEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Represents generic dialog frame for other windows to extend.
 * 
 * 
 */
public class BaseDialogFrame extends Rectangle {

	protected final BaseScene scene;
	private final boolean closeButtonNeeded;
	protected final GameActivity activity;
	protected final VertexBufferObjectManager vbom;
	protected final EntityFactory etFactory = EntityFactory.getInstance();
	private final LomButtonSprite closeButton;

	public BaseDialogFrame(float x, float y, float width, float height,
			BaseScene scene) {
		this(x, y, width, height, scene, true);
	}

	public BaseDialogFrame(float x, float y, float width, float height,
			BaseScene scene, boolean closeButtonNeeded) {
		super(x, y, width, height, scene.getVbom());
		this.scene = scene;
		this.closeButtonNeeded = closeButtonNeeded;
		this.activity = scene.getActivity();
		this.vbom = scene.getVbom();
		// Alpha 0 hides the rectangle's own fill, so only the attached texture pieces show.
		setAlpha(0);

		TextureEnum dialogFullTexture = TextureEnum.DIALOG_FULL;
		TextureEnum dialogRightTexture = TextureEnum.DIALOG_RIGHT;
		TextureEnum dialogBottomTexture = TextureEnum.DIALOG_BOTTOM;
		TextureEnum dialogRightBottomTexture = TextureEnum.DIALOG_RIGHT_BOTTOM;

		// Piece #1
		final float p1TWidth = width - dialogRightTexture.getWidth();
		final float p1THeight = height - dialogBottomTexture.getHeight();
		// Example: width 600, height 400, a right texture 50 wide and a bottom texture 40 high
		// give a 550 by 360 clip placed at (275, 220). The ClipEntity cuts off any part of the
		// full texture that falls outside it.
		final IEntity part1 = new ClipEntity(1f * p1TWidth / 2.0f, height
				- 1f * p1THeight / 2.0f, p1TWidth, p1THeight);
		final Sprite part1Image = etFactory.createALBImageSprite(
				dialogFullTexture, 0, p1THeight
						- dialogFullTexture.getHeight());
		part1.attachChild(part1Image);
		this.attachChild(part1);

		// Piece #2
		final float p2TWidth = dialogRightTexture.getWidth();
		final float p2THeight = height - dialogRightBottomTexture.getHeight();
		// Right strip: as wide as its texture and as tall as the dialog minus the corner height,
		// placed at the right edge.
		final IEntity part2 = new ClipEntity(width - 1f * p2TWidth / 2.0f,
				height - 1f * p2THeight / 2.0f, p2TWidth, p2THeight);
		final Sprite part2Image = etFactory.createALBImageSprite(
				dialogRightTexture, 0, p2THeight
						- dialogRightTexture.getHeight());
		part2.attachChild(part2Image);
		this.attachChild(part2);

		// Piece #3
		final float p3TWidth = width - dialogRightBottomTexture.getWidth();
		final float p3THeight = dialogBottomTexture.getHeight();
		// Bottom strip: as tall as its texture and as wide as the dialog minus the corner width,
		// placed at the bottom edge.
		final IEntity part3 = new ClipEntity(1f * p3TWidth / 2.0f,
				1f * p3THeight / 2.0f, p3TWidth, p3THeight);
		final Sprite part3Image = etFactory.createALBImageSprite(
				dialogBottomTexture, 0, 0);
		part3.attachChild(part3Image);
		this.attachChild(part3);

		// Piece #4
		final Sprite part4Image = etFactory.createALBImageSprite(
				dialogRightBottomTexture, width
						- dialogRightBottomTexture.getWidth(), 0);
		// The corner is attached directly without a clip, at the dialog width minus its texture
		// width.
		this.attachChild(part4Image);

		// Close button
		final TextureEnum closeTexture = TextureEnum.COMMON_CLOSE_BUTTON;
		// Created even when unused so the final field is never null; it is attached only when
		// closeButtonNeeded is true.
		closeButton = etFactory.createALBLomButtonSprite(closeTexture,
				closeTexture, width - 87f, height - 87f);
		if (closeButtonNeeded) {
			attachChild(closeButton);
		}
	}

	public void bind(final Scene scene,
			final IParamCallback<Boolean> iCallback) {
		// The frame is attached even when there is no close button; the callback is called only
		// from the close button's click listener, and it always receives false.
		scene.attachChild(this);
		if (closeButtonNeeded) {
			// Without this registration, the scene would not deliver touches to the close button.
			scene.registerTouchArea(closeButton);
			closeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					iCallback.onCallback(false);
				}
			});
		}
	}

	public void unbind(final Scene scene) {
		if (closeButtonNeeded) {
			// The unregistering is posted to the update thread rather than done at once. unbind
			// never detaches the frame from the scene.
			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					scene.unregisterTouchArea(closeButton);
				}
			});
		}
	}
}
