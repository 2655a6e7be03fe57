/*
 * Builds a two-slot card pack screen whose slot listeners fill inGridCards from the pack and back.
 * After each change the info text lists the name, hp and atk of every filled slot. The 进化 button
 * runs evolve, which needs both slots filled and then hands CardUtils.evolve to changeCard. The
 * scene's other lifecycle hooks do almost nothing.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.engine.cardpack.CardEvolutionGridScrollDetectorListener;
import com.symenix.entity.engine.cardpack.CardEvolutionScrollDetectorListener;
import com.symenix.util.CardUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;

import java.io.IOException;

import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.align.HorizontalAlign;

/**
 * 卡牌进化: two cards dragged up from the pack, the one to evolve in the left slot and the one it
 * absorbs in the right. 进化 sends them to the server, which answers the evolved card; the absorbed
 * card is gone from the session after it.
 */
public class CardEvolutionScene extends BaseCardPackScene {

	/**
	 * The slot's centre y, so that its top edge lies at 625: 625 - 154.5 = 470.5.
	 */
	private static final float GRID_Y = 625f - 309 * 0.5f;

	private final Text infoText;

	public CardEvolutionScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity, 2);
		// Made before init, because init attaches it and calls revert(false), which writes to it;
		// it holds at most 128 characters.
		infoText = new Text(simulatedLeftX + 640, 500, LomFontManager.getInstance().getFont(FontEnum.Default, 24),
				"", 128, new TextOptions(HorizontalAlign.LEFT), vbom);
		init();
	}

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		setBackground(new SpriteBackground(bgSprite));

		for (int i = 0; i < cardGrids.length; i++) {
			// Slot 0 is centred at simulatedLeftX + 130 and slot 1 at simulatedLeftX + 360; both
			// are 206 wide.
			cardGrids[i] = createACImageSprite(TextureEnum.PARTY_EDIT_FRAME_GRID, simulatedLeftX + 130 + i * 230,
					GRID_Y, 206, 309);
			attachChild(cardGrids[i]);
		}

		createCardPack(session.getCards());
		cardPack.sortCards(Card.SortField.Price, false, true);
		createCardPackTouchArea(new CardEvolutionScrollDetectorListener(this, cardPack, cardZoom, inGridCards));
		// The grid touch area spans x from simulatedLeftX + 20 to + 470 and is 320 high around
		// GRID_Y, so it covers both 206 by 309 slots.
		createTouchArea(simulatedLeftX + 245, GRID_Y, 450, 320,
				new CardEvolutionGridScrollDetectorListener(this, inGridCards, cardPack));

		attachChild(infoText);
		// Only sets the prompt text here; the slots are still empty.
		revert(false);

		LomCommonButton evolutionButton = createACLomCommonButton(simulatedLeftX + 640, 380, "进化");
		evolutionButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				evolve();
			}
		});
		attachChild(evolutionButton);
		registerTouchArea(evolutionButton);

		createBackButton();
	}

	private void evolve() {
		final Card card = inGridCards[0];
		final Card material = inGridCards[1];
		// Both slots must be filled; otherwise nothing is sent.
		if (card == null || material == null) {
			alert("请先放入两张卡牌！");
			return;
		}
		changeCard("进化", new CardChange() {
			@Override
			public LomResponse<Card> send() throws LomServerCommunicateException {
				return CardUtils.evolve(card, material);
			}
		});
	}

	@Override
	public void onGridCardsChange(int changeIndex, GridChangeAction changeAction) {
		// With both slots empty, the prompt comes back; one filled slot still lists that card
		// alone.
		if (inGridCards[0] == null && inGridCards[1] == null) {
			revert(false);
			return;
		}
		StringBuilder info = new StringBuilder();
		for (Card card : inGridCards) {
			if (card != null) {
				info.append(String.format("%s 生命%s 攻击%s\n", card.getName(), card.getHp(), card.getAtk()));
			}
		}
		// trim drops the newline that follows the last line.
		infoText.setText(info.toString().trim());
	}

	@Override
	public void revert(boolean clearGrid) {
		// The base runs first, clearing the slots when asked, and then the prompt is set in either
		// case.
		super.revert(clearGrid);
		infoText.setText("将两张卡牌向上拖入格子");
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
