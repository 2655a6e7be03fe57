/*
 * Builds a sprite from the shared card-cover texture. When a picture URL is given, it lays a
 * LomImageSprite of the same size over the cover's centre. The public constructor uses the card's
 * image, and subclasses pass another URL through the protected constructor. setAlpha pushes the
 * alpha down to every child. When a touch is released, the frame finds the deepest open child
 * scene and asks ResourceManager to open a CardDisplayFullScene for the card on top of it.
 */
package com.symenix.entity.engine;

import com.symenix.GameActivity;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.LomImageSprite;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.scene.BaseScene;
import com.symenix.scene.CardDisplayFullScene;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;

import java.io.IOException;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

/**
 * A card's picture at the given size, over the card cover that shows until the picture is
 * downloaded. Releasing a touch on it shows the card full size.
 */
public class CardFrame extends Sprite implements ICardSprite {

	/**
	 * Returned by getCard and handed to the full-size scene.
	 */
	private final Card card;
	/**
	 * Kept from the scene because onAreaTouched needs the engine's current scene and must build
	 * the full-size scene long after construction.
	 */
	private final GameActivity activity;

	public CardFrame(float x, float y, float width, float height, Card card, BaseScene scene) {
		this(x, y, width, height, card, scene, card.getImage());
	}

	/**
	 * For the kinds of frame that show another picture of the card, such as its avatar.
	 */
	protected CardFrame(float x, float y, float width, float height, Card card, BaseScene scene, String imageUrl) {
		super(x, y, width, height, TextureFactory.getInstance().getAssetTextureRegion(TextureEnum.COMMON_CARD_COVER),
				scene.getVbom());
		this.card = card;
		this.activity = scene.getActivity();
		// A card without a picture keeps the cover.
		if (imageUrl != null) {
			// Children are placed from the parent's bottom-left corner, so half the width and half
			// the height centres the picture exactly over the cover.
			attachChild(new LomImageSprite(width * 0.5f, height * 0.5f, width, height, imageUrl, scene));
		}
	}

	/**
	 * The picture fades with the frame, as when a card being dragged away is hidden.
	 */
	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		// Every child is covered, not only the picture, so the text CardOutFrame attaches fades
		// along with it.
		for (int i = 0; i < getChildCount(); i++) {
			getChildByIndex(i).setAlpha(pAlpha);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Down and move events return false, so the frame takes no part in them.
		if (!sceneTouchEvent.isActionUp()) {
			return false;
		}
		// Opens over the deepest child scene, whatever is showing.
		Scene scene = activity.getEngine().getScene();
		while (scene.getChildScene() != null) {
			scene = scene.getChildScene();
		}
		// Every scene in the child chain must be a BaseScene, or this cast fails.
		ResourceManager.getInstance().setChildScene((BaseScene) scene, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new CardDisplayFullScene(card, activity);
				} catch (IOException e) {
					// onCallback declares only LomServerCommunicateException, so an IOException
					// from building the scene is rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		});
		return true;
	}

	@Override
	public Card getCard() {
		return card;
	}
}
