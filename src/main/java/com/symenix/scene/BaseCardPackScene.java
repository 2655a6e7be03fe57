package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.engine.CardAvatar;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.entity.engine.cardpack.CardGridTouchArea;
import com.symenix.entity.engine.cardpack.CardPack;
import com.symenix.input.touch.detector.LomScrollDetector;

import java.io.IOException;
import java.util.Collection;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.detector.ScrollDetector;

/**
 * 卡组界面: the player's cards lie in a pack at the bottom that scrolls sideways, and cards are
 * dragged from it up into grid slots and back. inGridCards, inGridCardSprites and cardGrids share
 * their indexes; the listeners of the pack and of the grid change them and report each change
 * through onGridCardsChange.
 */
public abstract class BaseCardPackScene extends BaseScene {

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

	protected final Card[] inGridCards;
	protected final ICardSprite[] inGridCardSprites;
	protected final IEntity[] cardGrids;

	protected IEntity cardZoom;
	protected CardPack cardPack;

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
		if (!clearGrid) {
			return;
		}
		for (int i = 0; i < inGridCards.length; i++) {
			final ICardSprite cardSprite = inGridCardSprites[i];
			if (cardSprite != null) {
				unregisterTouchArea(cardSprite);
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						cardSprite.detachSelf();
					}
				});
			}
			inGridCardSprites[i] = null;
			inGridCards[i] = null;
		}
	}

	/**
	 * The server changed the card of the first slot and used up the others: the card goes back to
	 * the pack as it is now, the slots are emptied, and the message shows.
	 */
	protected void onCardChanged(CharSequence msg) {
		cardPack.revertCardToCardPack(inGridCardSprites[0]);
		revert(true);
		cardPack.sortCards(Card.SortField.Price, false, true);
		alert(msg);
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
		float packWidth = simulatedWidth - BUTTON_COLUMN_WIDTH;
		cardZoom = new Rectangle(simulatedLeftX + CARD_ZOOM_X, CARD_PACK_Y, CardPack.CARD_WIDTH,
				CardPack.CARD_HEIGHT, vbom);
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
		float packWidth = simulatedWidth - BUTTON_COLUMN_WIDTH;
		createTouchArea(simulatedLeftX + packWidth * 0.5f, CARD_PACK_Y, packWidth, CARD_PACK_HEIGHT, listener);
	}

	/**
	 * An invisible touch area at the centre x, y that feeds the listener.
	 */
	protected void createTouchArea(float x, float y, float width, float height,
			ScrollDetector.IScrollDetectorListener listener) {
		Rectangle touchArea = new CardGridTouchArea(x, y, width, height, vbom, new LomScrollDetector(listener));
		attachChild(touchArea);
		registerTouchArea(touchArea);
	}

	public ICardSprite[] getInGridCardSprites() {
		return inGridCardSprites;
	}

	public IEntity[] getCardGrids() {
		return cardGrids;
	}
}
