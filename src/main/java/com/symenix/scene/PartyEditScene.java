/*
 * Edits the parties of the given PartyInfo in place. The slots of the current party are mirrored
 * in the base class's inGridCards and inGridCardSprites, and every slot change is written straight
 * back through commitParty. The pack is built once from the session's cards minus those in any
 * party. One listener handles drags from the pack and CardGridScrollDetectorListener handles drags
 * among the slots. Switching commits, reverts the slots and shows the next party. sceneBack
 * commits, checks the leader and saves, and back then reports true to the callback.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.cardpack.CardGridScrollDetectorListener;
import com.symenix.entity.engine.cardpack.CardPack;
import com.symenix.entity.engine.cardpack.CardPackScrollDetectorListener;
import com.symenix.entity.engine.cardpack.CardUpdateHandler;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.util.CardUtils;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.PartyUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.SpriteUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.detector.ScrollDetector;

/**
 * 编辑队伍: shown over the party screen, whose edit frame and its four slots show through. The
 * cards in no party lie in the pack; a card dragged up goes to the first free slot of the party
 * being edited, a card dragged down from a slot goes back to the pack, and slots swap their cards
 * when one is dropped on another. The switch button moves on to the next party. Going back saves
 * the parties.
 */
public class PartyEditScene extends BaseCardPackScene {

	private static final float AVATAR_SIZE = 135f;
	/**
	 * Indexed by partyIndex when the label is set, so it needs a name for every party.
	 */
	private static final String[] PARTY_NAMES = new String[] { "一", "二", "三", "四", "五" };

	private final PartyInfo partyInfo;
	private final Party[] parties;
	private final IParamCallback<Boolean> callback;
	private final Text partyText;
	/**
	 * Index from 0 of the party in the slots, taken from the 1-based partyNumber.
	 */
	private int partyIndex;

	/**
	 * Edits the party partyNumber (from 1) with the pack's card packIndex at the zoom.
	 */
	public PartyEditScene(GameActivity activity, int partyNumber, int packIndex, PartyInfo partyInfo,
			IParamCallback<Boolean> callback) throws IOException, LomServerCommunicateException {
		super(activity, 4);
		this.partyInfo = partyInfo;
		this.parties = partyInfo.getParties();
		this.callback = callback;
		this.partyIndex = partyNumber - 1;
		// Created before init, because init attaches it and showParty sets its text.
		this.partyText = new Text(simulatedRightX - 75, 560, LomFontManager.getInstance().getFont(FontEnum.Bold, 24),
				"第一队", vbom);
		init();
		// Each card takes CARD_WIDTH + 20 in the pack, so card 3 needs a scroll of -3 *
		// (CARD_WIDTH + 20). Index 0, or one past the pack, leaves the pack where it starts.
		if (packIndex > 0 && packIndex < cardPack.getChildCount()) {
			cardPack.scroll(-packIndex * (CardPack.CARD_WIDTH + 20f));
		}
	}

	@Override
	protected void init() throws IOException {
		// The party screen stays drawn below; only the pack and the cards are drawn here.
		setBackgroundEnabled(false);

		// The slots lie where the party screen draws them on its edit frame.
		float frameBottom = cameraHeight - TextureEnum.PARTY_TOPBAR.getHeight() - TextureEnum.PARTY_EDIT_FRAME.getHeight()
				- 15;
		// Slot i's centre lies at simulatedLeftX + 148 + i * 153, so slot 0 is at +148 and slot 3
		// at +607. The rectangles are invisible and serve as anchors and drop targets.
		for (int i = 0; i < cardGrids.length; i++) {
			cardGrids[i] = new Rectangle(simulatedLeftX + 148 + i * 153, frameBottom + 161,
					TextureEnum.PARTY_EDIT_FRAME_GRID.getWidth(), TextureEnum.PARTY_EDIT_FRAME_GRID.getHeight(), vbom);
			cardGrids[i].setAlpha(0);
			attachChild(cardGrids[i]);
		}

		// 不在任何队伍中的卡牌
		List<Card> packCards = new ArrayList<Card>(session.getCards());
		for (Party party : parties) {
			packCards.removeAll(Arrays.asList(party.getCards()));
		}
		createCardPack(packCards);
		createCardPackTouchArea(new PartyCardPackScrollDetectorListener());
		// Centred at 148 + 1.5 * 153 = 377.5 and 4 * 153 = 612 wide, this one area covers all four
		// slots.
		createTouchArea(simulatedLeftX + 148 + 1.5f * 153, frameBottom + 161, 4 * 153,
				TextureEnum.PARTY_EDIT_FRAME_GRID.getHeight(), new CardGridScrollDetectorListener(this, inGridCards,
						cardPack));
		showParty();

		attachChild(partyText);
		LomIronButton switchButton = createALBLomIronButton(TextureEnum.PARTY_EDIT_SWITCH_BUTTON,
				simulatedRightX - 135, 390);
		switchButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				// Commit before partyIndex moves, so the slots are written to the party they were
				// shown for.
				commitParty();
				// Wraps from the last party back to the first. With five parties, index 4 becomes
				// 0.
				partyIndex = (partyIndex + 1) % parties.length;
				revert(true);
				showParty();
			}
		});
		attachChild(switchButton);
		registerTouchArea(switchButton);

		createBackButton();
	}

	/**
	 * Puts the cards of the party being edited in the slots.
	 */
	private void showParty() {
		Card[] cards = parties[partyIndex].getCards();
		// Stops at the shorter of the party and the slots. An empty slot gets no sprite.
		for (int i = 0; i < cards.length && i < inGridCards.length; i++) {
			inGridCards[i] = cards[i];
			if (cards[i] != null) {
				ICardSprite avatar = createCardAvatarSprite(cards[i], AVATAR_SIZE, AVATAR_SIZE);
				avatar.setPosition(cardGrids[i]);
				inGridCardSprites[i] = avatar;
				attachChild(avatar);
				registerTouchArea(avatar);
			}
		}
		partyText.setText("第" + PARTY_NAMES[partyIndex] + "队");
	}

	/**
	 * Writes the slots back into the party and recounts the parties' hp, atk and the cards that
	 * stand in a party.
	 */
	private void commitParty() {
		Card[] cards = parties[partyIndex].getCards();
		// Copies into the party's own array, so the PartyInfo sees the change without being set
		// again.
		System.arraycopy(inGridCards, 0, cards, 0, Math.min(cards.length, inGridCards.length));
		// Totals and the in-party card list are recounted on every commit, not only on save.
		PartyUtils.refreshPartyHpAtk();
		CardUtils.refreshUserCards();
	}

	@Override
	public void onGridCardsChange(int changeIndex, GridChangeAction changeAction) {
		commitParty();
	}

	/**
	 * Saves the parties; the first party must have its leader (first slot).
	 */
	@Override
	public boolean sceneBack() throws LomServerCommunicateException {
		// Commit first, so the leader check and the save see the latest slots.
		commitParty();
		// Only the first party's first slot is required. Returning false keeps the scene open.
		if (parties[0].getCards()[0] == null) {
			alert("你必须要有一个领军人物！");
			return false;
		}
		if (!CardUtils.saveParties(activity)) {
			alert("队伍保存失败！");
			return false;
		}
		// 新手引导：编队完成后提示返回
		if (session.getUserGuideIndex() == 3) {
			session.setUserGuideIndex(4);
		}
		return true;
	}

	/**
	 * The callback is told true only after the base class has gone back.
	 */
	@Override
	public void back() {
		super.back();
		callback.onCallback(true);
	}

	@Override
	public void updateScene() {
		if (session.getUserGuideIndex() == 3) {
			// At guide step 3 a tutorial scene is laid over this one each time it shows. An
			// IOException from building it is rethrown unchecked.
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new UserGuidePartyEditScene(activity);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}, false, false);
		}
	}

	@Override
	public void leaveScene() {
	}

	/**
	 * A card dragged up from the pack goes to the first free slot, unless a card of its kind stands
	 * in a party already or the party is full.
	 */
	private class PartyCardPackScrollDetectorListener extends CardPackScrollDetectorListener {

		/**
		 * A set of template ids taken once, when the listener is made.
		 */
		private final Set<Integer> inPartyCards = session.getInPartyCards();

		PartyCardPackScrollDetectorListener() {
			super(PartyEditScene.this, PartyEditScene.this.cardPack, PartyEditScene.this.cardZoom,
					PartyEditScene.this.inGridCards);
		}

		@Override
		public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX,
				float pDistanceY) {
			// Nothing to place when the pack is empty, the drag is no longer live, or no copy of
			// the card is being dragged.
			if (cardPack.getChildCount() == 0 || !scrollable || copyCard == null) {
				return;
			}
			final CardFrame focusedCardSprite = (CardFrame) cardZoom.getUserData();
			float finishedY = ((LomScrollDetector) pScollDetector).getSceneTouchEvent().getY();
			// Cleared at once, so one drag is handled only once whatever the outcome.
			scrollable = false;
			// Released below the card: back to the pack.
			if (pPointerID != initPointerID || finishedY < SpriteUtils.toContainerOuterY(focusedCardSprite)
					|| focusedCardSprite.getScaleX() <= 1.8 * CardUpdateHandler.SCALE_FACTOR) {
				revertCard(focusedCardSprite);
				return;
			}
			Card focusedCard = focusedCardSprite.getCard();
			// Only one card of a template may stand across all parties.
			if (inPartyCards.contains(focusedCard.getTemplateId())) {
				revertCard(focusedCardSprite);
				alert(R.string.cardpack_card_exists);
				return;
			}
			// The first empty slot from the left; -1 means all four are filled.
			int cardGridIndex = Arrays.asList(inGridCards).indexOf(null);
			if (cardGridIndex == -1) {
				revertCard(focusedCardSprite);
				alert(R.string.cardpack_full);
				return;
			}

			// The model and the avatar are set before the animation, so the commit in
			// onGridCardsChange already sees the new card.
			inGridCards[cardGridIndex] = focusedCard;
			IEntity cardGrid = cardGrids[cardGridIndex];
			ICardSprite avatar = createCardAvatarSprite(focusedCard, AVATAR_SIZE, AVATAR_SIZE);
			avatar.setPosition(cardGrid);
			inGridCardSprites[cardGridIndex] = avatar;
			registerTouchArea(avatar);
			onGridCardsChange(cardGridIndex, GridChangeAction.Add);

			// The dragged copy flies for 0.1 s from where it was released to the slot.
			// AddCardModifierListener finishes the placement.
			final MoveModifier modifier = new MoveModifier(0.1f, copyCard.getX(), copyCard.getY(), cardGrid.getX(),
					cardGrid.getY(), new AddCardModifierListener(focusedCardSprite, avatar, cardGridIndex, true) {
					});
			// Modifiers change on the update thread. copyCard is cleared there, after the modifier
			// is registered on it.
			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					copyCard.clearEntityModifiers();
					copyCard.registerEntityModifier(modifier);
					copyCard = null;
				}
			});
		}
	}
}
