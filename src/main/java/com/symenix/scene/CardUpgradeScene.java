/*
 * Builds a five-slot card pack screen: slot 0 is the card to strengthen and slots 1 to 4 are
 * materials. Listeners move cards between the pack and the slots. The info text shows the card's
 * name, hp and atk and how many materials are placed. The 强化 button runs upgrade, which gathers
 * the filled material slots and hands CardUtils.upgrade to changeCard. The 进化 button switches to
 * the evolution scene through ResourceManager.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.engine.cardpack.CardUpgradeGridScrollDetectorListener;
import com.symenix.entity.engine.cardpack.CardUpgradeScrollDetectorListener;
import com.symenix.util.CardUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.align.HorizontalAlign;

/**
 * 卡牌强化: the first card dragged up from the pack is the one to strengthen (the big slot), the
 * next ones are the materials it absorbs (the four small slots). 强化 sends them to the server,
 * which answers the strengthened card; the materials are gone from the session after it.
 */
public class CardUpgradeScene extends BaseCardPackScene {

	private static final int MATERIAL_SIZE = 4;
	/**
	 * The top edge shared by the big slot and the first row of small slots.
	 */
	private static final float GRID_TOP = 625f;

	private final Text infoText;

	public CardUpgradeScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity, 1 + MATERIAL_SIZE);
		infoText = new Text(simulatedLeftX + 640, 500, LomFontManager.getInstance().getFont(FontEnum.Default, 24),
				"", 128, new TextOptions(HorizontalAlign.LEFT), vbom);
		init();
	}

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		setBackground(new SpriteBackground(bgSprite));

		// The big slot for the card to strengthen, the four small ones for the materials on its
		// right, two by two.
		cardGrids[0] = createACImageSprite(TextureEnum.PARTY_EDIT_FRAME_GRID, simulatedLeftX + 130,
				GRID_TOP - 309 * 0.5f, 206, 309);
		for (int i = 1; i <= MATERIAL_SIZE; i++) {
			// (i - 1) % 2 picks the column and (i - 1) / 2 the row. Slots 1 and 2 are centred at y
			// 565, 110 apart in x; slots 3 and 4 sit 110 lower at y 455.
			cardGrids[i] = createACImageSprite(TextureEnum.COMMON_ITEM_GRID,
					simulatedLeftX + 300 + (i - 1) % 2 * 110, GRID_TOP - 60 - (i - 1) / 2 * 110, 97, 97);
		}
		// The slots are attached only once all five exist, in slot order.
		for (int i = 0; i < cardGrids.length; i++) {
			attachChild(cardGrids[i]);
		}

		createCardPack(session.getCards());
		cardPack.sortCards(Card.SortField.Price, false, true);
		createCardPackTouchArea(new CardUpgradeScrollDetectorListener(this, cardPack, cardZoom, inGridCards));
		// Centred at y 465 with height 320, the area reaches from 305 to 625 and from
		// simulatedLeftX + 20 to + 470, covering the big slot and all four small ones.
		createTouchArea(simulatedLeftX + 245, GRID_TOP - 160, 450, 320,
				new CardUpgradeGridScrollDetectorListener(this, inGridCards, cardPack));

		attachChild(infoText);
		revert(false);

		LomCommonButton upgradeButton = createACLomCommonButton(simulatedLeftX + 640, 380, "强化");
		upgradeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				upgrade();
			}
		});
		attachChild(upgradeButton);
		registerTouchArea(upgradeButton);

		LomCommonButton evolutionButton = createACLomCommonButton(simulatedLeftX + 640, 310, "进化");
		evolutionButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				// Opens the evolution scene as the current scene instead of as a child of this
				// one.
				ResourceManager.getInstance().setCurrentScene(SceneEnum.CardEvolution);
			}
		});
		attachChild(evolutionButton);
		registerTouchArea(evolutionButton);

		createBackButton();
	}

	private void upgrade() {
		final Card card = inGridCards[0];
		final List<Card> materials = new ArrayList<Card>();
		// Empty material slots are skipped, so gaps are allowed; cards in slots 1 and 3 give a
		// list of two.
		for (int i = 1; i < inGridCards.length; i++) {
			if (inGridCards[i] != null) {
				materials.add(inGridCards[i]);
			}
		}
		// A card to strengthen and at least one material are required; otherwise nothing is sent.
		if (card == null || materials.isEmpty()) {
			alert("请先放入要强化的卡牌和材料卡牌！");
			return;
		}
		changeCard("强化", new CardChange() {
			@Override
			public LomResponse<Card> send() throws LomServerCommunicateException {
				return CardUtils.upgrade(card, materials);
			}
		});
	}

	@Override
	public void onGridCardsChange(int changeIndex, GridChangeAction changeAction) {
		Card card = inGridCards[0];
		// With slot 0 empty, the text is left as it stands.
		if (card == null) {
			return;
		}
		int materialCount = 0;
		// Counts the filled slots from 1 on; a card with materials in slots 2 and 4 shows 材料 2张.
		for (int i = 1; i < inGridCards.length; i++) {
			if (inGridCards[i] != null) {
				materialCount++;
			}
		}
		infoText.setText(String.format("%s\n生命 %s\n攻击 %s\n材料 %s张", card.getName(), card.getHp(), card.getAtk(),
				materialCount));
	}

	/**
	 * Without a card to strengthen the info asks for one.
	 */
	@Override
	public void revert(boolean clearGrid) {
		super.revert(clearGrid);
		infoText.setText("将卡牌向上拖入格子");
	}

	@Override
	public void updateScene() {
		// Each time the scene opens, it passes false to the hub's needSmallChatRoom.
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
	}
}
