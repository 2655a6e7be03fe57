/*
 * Shows one guild's arena ranking as a modal overlay, with a row for each member giving position,
 * name and might. The constructor builds the fonts and the row holder, then calls init, which
 * fetches the member list through ArenaUtils.getArenaGuildUserList, so IOException or
 * LomServerCommunicateException from that fetch escapes the constructor. Rows are stacked into a
 * ScrollZone sized to CLIP_HEIGHT inside the frame sprite. An invisible rectangle on the frame
 * closes the scene and passes true to the optional callback. updateScene and leaveScene do
 * nothing.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.ArenaRanking;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.User;
import com.symenix.entity.UserArenaInfo;
import com.symenix.util.ArenaUtils;
import com.symenix.util.IParamCallback;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;

public class ArenaGuildRankingDetailsScene extends BaseScene {

	/**
	 * Height shared by the row holder and the scroll zone, which reuses it as SCROLL_ZONE_HEIGHT.
	 */
	private static final float CLIP_HEIGHT = 407;

	/**
	 * Half of CLIP_HEIGHT, just as frameCenter is half of frameWidth, so with centre-based
	 * positions the holder fills from 0 to its full size inside the frame sprite.
	 */
	private static final float CONTAINER_INIT_Y = 203.5f;

	private static final float GRID_HEIGHT = 60;

	private final float frameWidth = TextureEnum.ARENA_RANKING_BG.getWidth();
	private final float frameHeight = TextureEnum.ARENA_RANKING_BG.getHeight();
	private final float frameCenter = frameWidth * 0.5f;
	/**
	 * Centre y at which the frame's upper edge lands exactly on simulatedHeight.
	 */
	private final float frameY = simulatedHeight - frameHeight * 0.5f;

	private final float SCROLL_ZONE_HEIGHT = CLIP_HEIGHT;
	private final float SCROLL_ZONE_WIDTH = 555;

	private final UserArenaInfo userArenaInfo;
	private final int guildId;

	/**
	 * May be null (see the three-argument constructor); when set it receives true once the overlay
	 * closes.
	 */
	private final IParamCallback<Boolean> callback;

	/**
	 * Both have the same face and size but are separate instances; numFont is shared by rank
	 * numbers and might values.
	 */
	private final LomFont numFont, nameFont;

	private final IEntity rankContainer;

	public ArenaGuildRankingDetailsScene(GameActivity activity,
			final UserArenaInfo userArenaInfo, final int guildId,
			final IParamCallback<Boolean> callback) throws IOException,
			LomServerCommunicateException {
		super(activity);
		this.userArenaInfo = userArenaInfo;
		this.guildId = guildId;
		this.callback = callback;

		numFont = fontFactory.newLomFont(FontEnum.Bold, 26);
		nameFont = fontFactory.newLomFont(FontEnum.Bold, 26);

		rankContainer = new Rectangle(frameCenter, CONTAINER_INIT_Y,
				frameWidth, CLIP_HEIGHT, vbom);
		// Hides only the rectangle's own fill, so it acts purely as a parent for the scroll zone.
		rankContainer.setAlpha(0f);
		// Runs last because init attaches rankContainer and reads callback, so those fields must
		// already be set.
		init();
	}

	public ArenaGuildRankingDetailsScene(GameActivity activity,
			final UserArenaInfo userArenaInfo, final int guildId)
			throws IOException, LomServerCommunicateException {
		this(activity, userArenaInfo, guildId, null);
	}

	@Override
	public void updateScene() {

	}

	@Override
	protected void init() throws IOException, LomServerCommunicateException {
		// 透明背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.5f);
		// Turns off the scene's clear colour, leaving the half-transparent black rectangle as the
		// only backdrop.
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		Sprite frameSprite = createACImageSprite(TextureEnum.ARENA_RANKING_BG,
				cameraCenterX, frameY);
		attachChild(frameSprite);

		// Its position is in the frame sprite's local space, because the rectangle is attached to
		// frameSprite, not to the scene.
		IEntity closeTouchArea = new Rectangle(frameWidth - 10, frameHeight - 15,
				130, 120, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean result = false;
				// Closes only on release, tells the caller, if any, and consumes that event; down
				// and move pass through.
				if (pSceneTouchEvent.isActionUp()) {
					ArenaGuildRankingDetailsScene.this.back();
					if (callback != null) {
						callback.onCallback(true);
					}
					result = true;
				}
				return result;
			}
		};
		closeTouchArea.setAlpha(0);
		frameSprite.attachChild(closeTouchArea);
		registerTouchArea(closeTouchArea);

		frameSprite.attachChild(rankContainer);


		// List order decides the displayed rank: index 0 is shown as first place.
		List<ArenaRanking> rankings = ArenaUtils.getArenaGuildUserList(
				activity, guildId);
		final ScrollZone scrollZone = new ScrollZone(frameCenter - 5, 289.5f,
				SCROLL_ZONE_WIDTH, SCROLL_ZONE_HEIGHT, vbom);
		// Built in the scroll zone's local space at full size, but registered only after every row
		// is attached.
		IEntity touchArea = scrollZone.createTouchArea(SCROLL_ZONE_WIDTH / 2,
				SCROLL_ZONE_HEIGHT / 2, SCROLL_ZONE_WIDTH, SCROLL_ZONE_HEIGHT);
		rankContainer.attachChild(scrollZone);

		for (int i = 0; i < rankings.size(); i++) {
			ArenaRanking ranking = rankings.get(i);
			IEntity rankGrid = createRankGrid(i, 0, 0);
			rankGrid.setAlpha(0f);

			// The first three indexes get medal images; from index 3 on, the number i + 1 is drawn
			// as text, so index 3 shows "4".
			if (i == 0) {
				IEntity numIcon = createACImageSprite(
						TextureEnum.ARENA_RANKING_NUMBER_1, 28, 34);
				rankGrid.attachChild(numIcon);
			} else if (i == 1) {
				IEntity numIcon = createACImageSprite(
						TextureEnum.ARENA_RANKING_NUMBER_2, 28, 34);
				rankGrid.attachChild(numIcon);
			} else if (i == 2) {
				IEntity numIcon = createACImageSprite(
						TextureEnum.ARENA_RANKING_NUMBER_3, 28, 34);
				rankGrid.attachChild(numIcon);
			} else {
				LomText numText = new LomText(28, 30, String.valueOf(i + 1),
						numFont);
				rankGrid.attachChild(numText);
			}
			User user = ranking.getUser();
			Text nameText = new LomText(75, 30, user.getName(), nameFont);
			leftAlignEntity(nameText, 68);
			rankGrid.attachChild(nameText);

			IEntity mightIcon = createACImageSprite(TextureEnum.COMMON_MIGHT_ICON,
					300, 30);
			rankGrid.attachChild(mightIcon);

			LomText mightText = new LomText(335, 30,
					String.valueOf(ranking.getMight()), numFont);
			// Packed ARGB with full alpha, giving might values a tint distinct from the default
			// white text.
			mightText.setColor(0xffe5b978);
			leftAlignEntity(mightText, 330);
			rankGrid.attachChild(mightText);

			scrollZone.attachRow(rankGrid);
		}

		// Binding on down and move keeps routing a drag to this area even when the finger slides
		// off it, so scrolling does not break mid-gesture.
		registerTouchArea(touchArea);
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);

	}
	
	private IEntity createRankGrid(int i, float x, float y) {
		IEntity gridEntity = new Rectangle(x, y, this.SCROLL_ZONE_WIDTH,
				GRID_HEIGHT, vbom);

		// Alternates shades by index, so ranks 1, 3, 5 use the darker 0xff200900 and ranks 2, 4, 6
		// use 0xff2e1100.
		if (i % 2 == 0) {
			gridEntity.setColor(0xff200900);
		} else {
			gridEntity.setColor(0xff2e1100);
		}
		return gridEntity;
	}

	@Override
	public void leaveScene() {
	}

}
