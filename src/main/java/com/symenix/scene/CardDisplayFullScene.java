/*
 * Shows one card enlarged over the common background: the constructor stores the card and runs
 * init, which sets the background, attaches a card frame at the camera center at a third of full
 * size, and animates it to full size. Releasing a touch anywhere returns through back() and then
 * clears the cards held by TextureFactory.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.engine.CardOutFrame;
import com.symenix.util.TextureFactory;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

/**
 * The scene to display a card in full size
 * 
 */
public class CardDisplayFullScene extends BaseScene {
	// ===========================================================
	// Final Fields
	// ===========================================================
	private final float CARD_WIDTH = simulatedHeight;
	/**
	 * Field initializers run after super(activity) returns, so the width reads simulatedHeight as
	 * BaseScene left it; a simulatedHeight of 480 gives a 480 by 720 card.
	 */
	private final float CARD_HEIGHT = CARD_WIDTH * 1.5f;
	private final Card card;

	// ===========================================================
	// Fields
	// ===========================================================
	private static final float SCALE = 0.3333f;

	/**
	 * Set by animateCard during init and kept so the frame stays reachable after it is attached.
	 */
	private IEntity cardFrame;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Constructor
	 * 
	 * @param card
	 * @param activity
	 * @throws LomServerCommunicateException 
	 */
	public CardDisplayFullScene(Card card, GameActivity activity)
			throws IOException, LomServerCommunicateException {
		super(activity);
		// The card must be assigned before init() runs, because init passes this.card to
		// animateCard.
		this.card = card;
		init();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void init() throws IOException {
		// create background image
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		Background background = new SpriteBackground(bgSprite);
		setBackground(background);

		synchronized (this) {
			animateCard(this.card);
		}

		this.setOnSceneTouchListener(new IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// Only the release acts, so a press or drag does nothing, and returning false
				// leaves the event unconsumed.
				if (pSceneTouchEvent.isActionUp()) {
					back();
					TextureFactory.getInstance().clearCards();
				}
				return false;
			}

		});
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
		this.activity.getGameHub().needSmallChatRoom(false);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void animateCard(Card card) {

		cardFrame = new CardOutFrame(cameraCenterX, cameraCenterY, CARD_WIDTH, CARD_HEIGHT, card,
				this, true);
		// Starting at SCALE matches the ScaleModifier's start value, so the frame does not jump
		// when the animation begins.
		cardFrame.setScale(SCALE);
		this.attachChild(cardFrame);

		// Timeline: wait 0.25 s, then over 0.15 s scale from 0.3333 to 1.0 while rotating by -90
		// degrees, for 0.4 s in all.
		IEntityModifier modifier = new SequenceEntityModifier(new DelayModifier(.25f),
				new ParallelEntityModifier(new ScaleModifier(0.15f, SCALE, 1.0f),
						new RotationByModifier(0.15f, -90.0f)));

		cardFrame.registerEntityModifier(modifier);
	}

	/**
	 * Leaving needs no cleanup here, since the touch handler already clears the cards.
	 */
	@Override
	public void leaveScene() {

	}

}
