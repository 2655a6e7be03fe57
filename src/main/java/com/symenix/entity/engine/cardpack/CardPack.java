/*
 * Keeps the pack's card sprites as its children and one of them on the zoom entity. Every change
 * to the row ends in reposition: adding cards, sorting, or returning a card from the grid.
 * reposition lays the children out by index, retags them and shifts the pack so that a chosen card
 * sits on the zoom. Scrolling and every frame update then work out which child lies nearest the
 * zoom and store it as the zoom's user data. The scroll listener and focusedCardOrFirst read that
 * user data back. Child order is the card order, so tags, positions and focus agree right after
 * reposition.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.entity.Card;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.scene.BaseCardPackScene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;

/**
 * The player's cards in a row that scrolls sideways. The card nearest to the zoom is the focused
 * one: it is kept as the zoom's user data, and CardUpdateHandler enlarges it. Each card's tag is its
 * child index.
 */
public class CardPack extends Rectangle {

	/**
	 * Size each card sprite is created at; with GAP it sets the row spacing, 110 + 20 = 130
	 * between card centres.
	 */
	public static final float CARD_WIDTH = 110f;
	public static final float CARD_HEIGHT = 165f;
	/**
	 * The gap between two cards at scale 1, the same as CardUpdateHandler leaves.
	 */
	private static final float GAP = 20f;

	private final BaseCardPackScene cardPackScene;
	/**
	 * Shared with every CardUpdateHandler and with the scroll listener; its user data is the only
	 * record of which card is focused.
	 */
	private final IEntity cardZoom;

	public CardPack(float x, float y, float width, float height, BaseCardPackScene cardPackScene, IEntity cardZoom) {
		super(x, y, width, height, cardPackScene.getVbom());
		this.cardPackScene = cardPackScene;
		this.cardZoom = cardZoom;
		// Only the rectangle itself is made invisible; its card children still draw.
		setAlpha(0);
	}

	/**
	 * Puts the cards in the pack, in their order, with the first at the zoom.
	 */
	public void addCards(Collection<Card> cards) {
		for (Card card : cards) {
			addCardSprite(card);
		}
		// The first card goes to the zoom even when the pack already held cards; with no children
		// at all the zoom's user data becomes null.
		reposition(getChildCount() == 0 ? null : getChildByIndex(0));
	}

	private CardFrame addCardSprite(Card card) {
		CardFrame cardSprite = cardPackScene.createCardSprite(card, CARD_WIDTH, CARD_HEIGHT);
		// Each sprite gets its own CardUpdateHandler, tied to the same zoom.
		cardSprite.registerUpdateHandler(new CardUpdateHandler(cardZoom, cardSprite));
		attachChild(cardSprite);
		// Registered with the scene so the card can take touches; removedCard unregisters it.
		cardPackScene.registerTouchArea(cardSprite);
		return cardSprite;
	}

	/**
	 * The card left the pack for a grid slot: its sprite, already detached and with its neighbours
	 * moved into the gap, takes no more touches.
	 */
	public void removedCard(Card card, CardFrame removedCardSprite) {
		cardPackScene.unregisterTouchArea(removedCardSprite);
		// Runs after the sprite was detached, so the nearest card is chosen among the remaining
		// children only; with none left the focus becomes null.
		focusNearestCard();
	}

	/**
	 * A card taken out of a grid slot goes back to the end of the pack; the focused card stays at
	 * the zoom.
	 */
	public void revertCardToCardPack(ICardSprite gridCardSprite) {
		// attachChild appends, so the returned card takes the last index; reposition then retags
		// and lays out every card and keeps the previously focused card under the zoom.
		addCardSprite(gridCardSprite.getCard());
		reposition(focusedCardOrFirst());
	}

	/**
	 * Orders the cards by the field, ascending or descending; with moveToFirst the first card comes
	 * to the zoom, else the focused card stays there.
	 */
	public void sortCards(Card.SortField sortField, final boolean ascending, boolean moveToFirst) {
		// Children are copied into a list first because detaching them one by one would shift the
		// indices being read.
		List<CardFrame> cardSprites = new ArrayList<CardFrame>();
		for (int i = 0; i < getChildCount(); i++) {
			cardSprites.add((CardFrame) getChildByIndex(i));
		}
		// Price is the only field to sort by.
		Collections.sort(cardSprites, new Comparator<CardFrame>() {
			@Override
			public int compare(CardFrame lhs, CardFrame rhs) {
				// Collections.sort is stable, so cards of equal price keep their current order;
				// negating Integer.compare, which gives −1, 0 or 1, flips the order.
				int result = Integer.compare(lhs.getCard().getPrice(), rhs.getCard().getPrice());
				return ascending ? result : -result;
			}
		});
		// Read before the detach loop: a detached card has no parent, so focusedCardOrFirst would
		// then fall back to the first child.
		IEntity focusedCard = focusedCardOrFirst();
		for (CardFrame cardSprite : cardSprites) {
			detachChild(cardSprite);
		}
		// Reattaching in sorted order makes each child's index its sorted position, which
		// reposition turns into tags and x positions.
		for (CardFrame cardSprite : cardSprites) {
			attachChild(cardSprite);
		}
		// With moveToFirst the cheapest card (ascending) or the dearest (descending) goes to the
		// zoom; an empty pack passes on the null focus.
		reposition(moveToFirst && !cardSprites.isEmpty() ? cardSprites.get(0) : focusedCard);
	}

	/**
	 * Moves the pack sideways by offsetX, no further than the first or the last card reaching the
	 * zoom.
	 */
	public void scroll(float offsetX) {
		// Example with three cards at x 55, 185 and 315, pack width 800 and zoom x 400: maxX = 400
		// + 400 − 55 = 745 puts the first card on the zoom, minX = 400 + 400 − 315 = 485 the last.
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float halfWidth = getWidth() * 0.5f;
		float maxX = cardZoom.getX() + halfWidth - getChildByIndex(0).getX();
		float minX = cardZoom.getX() + halfWidth - getChildByIndex(count - 1).getX();
		// Cards move with the pack, so a larger pack x moves the row right, towards its first
		// card; the clamp keeps x between those two limits.
		setX(Math.max(minX, Math.min(maxX, getX() + offsetX)));
		focusNearestCard();
	}

	/**
	 * The cards move as they scroll and as their neighbours grow, so the card nearest to the zoom
	 * is focused after each update.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		focusNearestCard();
	}

	private void focusNearestCard() {
		IEntity nearestCard = null;
		float nearestDistance = Float.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			IEntity card = getChildByIndex(i);
			// A card's x outside the pack is pack x − half width + card x, the same relation
			// reposition uses; the strict < keeps the lower index on a tie.
			float distance = Math.abs(getX() - getWidth() * 0.5f + card.getX() - cardZoom.getX());
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearestCard = card;
			}
		}
		// Null when the pack has no cards.
		cardZoom.setUserData(nearestCard);
	}

	private IEntity focusedCardOrFirst() {
		Object focusedCard = cardZoom.getUserData();
		// The stored card counts only while it is still a child of this pack, so a card that has
		// left or been detached is never returned.
		if (focusedCard instanceof IEntity && ((IEntity) focusedCard).getParent() == this) {
			return (IEntity) focusedCard;
		}
		// Falls back to the first card, or null for an empty pack.
		return getChildCount() == 0 ? null : getChildByIndex(0);
	}

	/**
	 * Lays the cards out in a row at scale 1, tags them with their index, and moves the pack so that
	 * the focused card lies on the zoom.
	 */
	private void reposition(IEntity focusedCard) {
		// Example: index 2 gets x = 55 + 2 × 130 = 315; every card is centred vertically in the
		// pack.
		for (int i = 0; i < getChildCount(); i++) {
			IEntity card = getChildByIndex(i);
			card.setTag(i);
			// Reset to scale 1, the scale GAP and the spacing are measured at.
			card.setScale(1f);
			card.setPosition(CARD_WIDTH * 0.5f + i * (CARD_WIDTH + GAP), getHeight() * 0.5f);
		}
		if (focusedCard != null) {
			// With zoom x 400, width 800 and focused card x 315 the pack x becomes 485, so the
			// card lands at 485 − 400 + 315 = 400, on the zoom.
			setX(cardZoom.getX() + getWidth() * 0.5f - focusedCard.getX());
		}
		cardZoom.setUserData(focusedCard);
	}
}
