/*
 * Drives a card-pack screen where the player drags cards from a sideways-scrolling pack into
 * numbered slots and then sends the first slot's card to the server together with the others.
 * Subclasses build the slots in cardGrids. They then call createCardPack, then
 * createCardPackTouchArea and createTouchArea with their own listeners, and finally
 * createBackButton. The listeners write into the three slot arrays and report each change through
 * onGridCardsChange. changeCard runs the server call behind a loading scene. On success it returns
 * the first card to the pack, clears every slot through revert(true) and re-sorts the pack.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.engine.CardAvatar;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.cardpack.CardGridTouchArea;
import com.symenix.entity.engine.cardpack.CardPack;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.Collection;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.detector.ScrollDetector;

/**
 * 卡组界面: the player's cards lie in a pack at the bottom that scrolls sideways, and cards are
 * dragged from it up into grid slots and back. inGridCards, inGridCardSprites and cardGrids share
 * their indexes; the listeners of the pack and of the grid change them and report each change
 * through onGridCardsChange.
 */
public abstract class BaseCardPackScene extends BaseScene {

	/**
	 * Passed to onGridCardsChange; the subclasses shown ignore it and recompute their text from
	 * inGridCards.
	 */
	public static enum GridChangeAction {
		Add, Remove
	}

	/**
	 * The pack, its touch area and the zoom lie on this line; the zoom sits this far right of the
	 * simulated left edge. The column right of the pack holds the buttons.
	 */
	protected static final float CARD_PACK_Y = 130f;
	protected static final float CARD_PACK_HEIGHT = 260f;
	protected static final float CARD_ZOOM_X = 420f;
	protected static final float BUTTON_COLUMN_WIDTH = 150f;

	/**
	 * All three arrays have the gridSize length fixed by the constructor; a null entry in
	 * inGridCards or inGridCardSprites marks an empty slot, and slot 0 is the card that changeCard
	 * sends.
	 */
	protected final Card[] inGridCards;
	protected final ICardSprite[] inGridCardSprites;
	protected final IEntity[] cardGrids;

	protected IEntity cardZoom;
	protected CardPack cardPack;

	/**
	 * The arrays exist once this constructor returns, so a subclass may call init right after
	 * super(...) and fill cardGrids there.
	 */
	public BaseCardPackScene(GameActivity activity, int gridSize) throws IOException, LomServerCommunicateException {
		super(activity);
		this.inGridCards = new Card[gridSize];
		this.inGridCardSprites = new ICardSprite[gridSize];
		this.cardGrids = new IEntity[gridSize];
	}

	/**
	 * A card was put in, or taken out of, the grid slot at changeIndex.
	 */
	public abstract void onGridCardsChange(int changeIndex, GridChangeAction changeAction);

	/**
	 * Shows the scene as when no card is chosen; with clearGrid the cards left in the grid slots
	 * are also taken out of them (not back into the pack).
	 */
	public void revert(boolean clearGrid) {
		// Without clearGrid the base does nothing; subclasses call it this way only to reset their
		// info text.
		if (!clearGrid) {
			return;
		}
		for (int i = 0; i < inGridCards.length; i++) {
			final ICardSprite cardSprite = inGridCardSprites[i];
			if (cardSprite != null) {
				// The touch area is dropped at once so the sprite stops taking touches, while the
				// detach is queued on the update thread, because AndEngine expects the entity tree
				// to change only there.
				unregisterTouchArea(cardSprite);
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						cardSprite.detachSelf();
					}
				});
			}
			// Both slots are nulled even when the sprite was already null, so after the loop every
			// slot reads as empty.
			inGridCardSprites[i] = null;
			inGridCards[i] = null;
		}
	}

	/**
	 * The server call that changes the card of the first slot with the others (强化, 进化).
	 */
	protected interface CardChange {
		LomResponse<Card> send() throws LomServerCommunicateException;
	}

	/**
	 * Sends the change of the first slot's card. When the server made it and used up the others,
	 * the card goes back to the pack as it is now, the slots are emptied, and "<name>成功！" shows
	 * with the card's new values; else "<name>失败！" or the network error shows.
	 */
	protected void changeCard(final String name, final CardChange change) {
		// The card is read before the async work starts, so the success message names the card
		// that was sent, even if the slots change meanwhile.
		final Card card = inGridCards[0];
		exeAsyncTask(new IAsyncCallback() {
			private LomResponse<Card> response;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					response = change.send();
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (exception != null) {
					alertNetworkError(exception);
				} else if (response.getStatus() == 0) {
					// This has to come before revert(true), which nulls inGridCardSprites[0] and
					// detaches it from the scene.
					cardPack.revertCardToCardPack(inGridCardSprites[0]);
					revert(true);
					// Re-sorts with the same arguments that the subclasses' init uses, so the
					// returned card takes its place in the pack's order.
					cardPack.sortCards(Card.SortField.Price, false, true);
					alert(String.format("%s成功！%s 生命%s 攻击%s", name, card.getName(), card.getHp(), card.getAtk()));
				} else {
					alert(name + "失败！");
				}
			}
		});
	}

	/**
	 * The card's picture at the given size.
	 */
	public CardFrame createCardSprite(Card card, float width, float height) {
		return new CardFrame(0, 0, width, height, card, this);
	}

	/**
	 * The card's avatar at the given size.
	 */
	public CardAvatar createCardAvatarSprite(Card card, float width, float height) {
		return new CardAvatar(0, 0, width, height, card, this);
	}

	/**
	 * Makes the zoom and the pack holding the cards, the first card at the zoom.
	 */
	protected void createCardPack(Collection<Card> cards) {
		// The pack fills the width left of the button column and is centred in it; with a
		// simulated width of 960 it is 810 wide and centred at simulatedLeftX + 405.
		float packWidth = simulatedWidth - BUTTON_COLUMN_WIDTH;
		cardZoom = new Rectangle(simulatedLeftX + CARD_ZOOM_X, CARD_PACK_Y, CardPack.CARD_WIDTH,
				CardPack.CARD_HEIGHT, vbom);
		// The zoom is an invisible rectangle of one card's size that the pack receives as the
		// place to show a chosen card; it is attached before the pack, so the pack draws over it.
		cardZoom.setAlpha(0);
		attachChild(cardZoom);
		cardPack = new CardPack(simulatedLeftX + packWidth * 0.5f, CARD_PACK_Y, packWidth, CARD_PACK_HEIGHT, this,
				cardZoom);
		cardPack.addCards(cards);
		attachChild(cardPack);
	}

	/**
	 * The touch area over the pack, which feeds the pack's listener.
	 */
	protected void createCardPackTouchArea(ScrollDetector.IScrollDetectorListener listener) {
		// Same geometry as the pack in createCardPack, so the touch area lies exactly over the
		// pack.
		float packWidth = simulatedWidth - BUTTON_COLUMN_WIDTH;
		createTouchArea(simulatedLeftX + packWidth * 0.5f, CARD_PACK_Y, packWidth, CARD_PACK_HEIGHT, listener);
	}

	/**
	 * An invisible touch area at the centre x, y that feeds the listener.
	 */
	protected void createTouchArea(float x, float y, float width, float height,
			ScrollDetector.IScrollDetectorListener listener) {
		// The area is attached as well as registered, since it has to be part of the scene to get
		// touches at its position.
		Rectangle touchArea = new CardGridTouchArea(x, y, width, height, vbom, new LomScrollDetector(listener));
		attachChild(touchArea);
		registerTouchArea(touchArea);
	}

	/**
	 * The back button, bottom right; then a drag stays with the touch area it started on.
	 */
	protected void createBackButton() {
		LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL,
				simulatedRightX - 135, 50);
		backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				ResourceManager.getInstance().sceneBack(BaseCardPackScene.this);
			}
		});
		attachChild(backButton);
		registerTouchArea(backButton);

		// Both binding flags apply to the whole scene, so they also cover the pack and grid touch
		// areas; a subclass that skips createBackButton drags without them.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * Both getters return the scene's own arrays, so a caller that writes into them changes the
	 * slots.
	 */
	public ICardSprite[] getInGridCardSprites() {
		return inGridCardSprites;
	}

	public IEntity[] getCardGrids() {
		return cardGrids;
	}
}
