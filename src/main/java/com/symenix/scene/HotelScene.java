/*
 * Builds and runs a ranking screen made of a frame with four tabs, where each tab shows a board:
 * guild ranking, hero ranking, lone-hero ranking, and a hero search. The constructor and init()
 * lay out the fixed parts, and each updateScene() rebuilds the tab buttons and focuses the
 * remembered tab. A tab tap goes through focusButton to switchBoard. switchBoard builds the board
 * in a background task, including its first server page, then swaps it into the frame on the
 * update thread and drops touch areas that are no longer in the scene. The three ranking boards
 * append pages when scrolled to the bottom, and all three share the rowStart counter as both the
 * fetch offset and the rank label. The lone-hero and search boards add invite buttons when the
 * viewer is a guild president. Every touch area registration is queued onto the update thread by
 * the registerTouchArea override.
 */
package com.symenix.scene;

import com.google.common.base.Predicate;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Guild;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.User;
import com.symenix.entity.UserProperties;
import com.symenix.entity.engine.InputText;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.GuildUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;
import com.symenix.util.UserUtils;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

public class HotelScene extends BaseScene {

	/**
	 * Each tab carries a display label, used both as the text on its tab button and as the frame
	 * title shown while the tab is focused.
	 */
	private static enum HotelTapEnum {
		GuildRanking("公会排名"), HeroRanking("英雄排名"), AloneHeroRanking("孤胆英雄"), SearchHero("寻找英雄");
		private final String name;

		private HotelTapEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	};

	/**
	 * These sizes are in scene units and build on each other: SCROLL_ZONE_WIDTH is 805 − 10 = 795,
	 * TOUCH_AREA_WIDTH is 795 − 5 = 790, and TOUCH_AREA_HEIGHT is 323 − 43 = 280.
	 */
	private static int BOARD_WIDTH = 805;
	private static int BOARD_HEIGHT = 370;
	private static int SCROLL_ZONE_WIDTH = BOARD_WIDTH - 10;
	private static int SCROLL_ZONE_HEIGHT = 323;
	private static int SCROLL_ZONE_SEARCH_WIDTH = BOARD_WIDTH - 10;
	private static int SCROLL_ZONE_SEARCH_HEIGHT = 258;
	private static int TOUCH_AREA_WIDTH = SCROLL_ZONE_WIDTH - 5;
	private static int TOUCH_AREA_HEIGHT = SCROLL_ZONE_HEIGHT - 43;
	/**
	 * The y at which the frame is placed by createALBImageSprite, using the same call shape as the
	 * top bar and the tab buttons.
	 */
	private static final int FRAME_BOTTOM = 90;

	/**
	 * The array index is the tab index. createButtons passes it to createButton, focusButton
	 * receives it, and focusedIndex stores it, so GuildRanking is tab 0 and SearchHero is tab 3.
	 */
	private static final HotelTapEnum[] HOTEL_ENUMS = new HotelTapEnum[] {
			HotelTapEnum.GuildRanking, HotelTapEnum.HeroRanking,
			HotelTapEnum.AloneHeroRanking, HotelTapEnum.SearchHero };

	private static final String[] HEADBAR_GUILD_RANK = { "NO.", "公会名", "会长",
			"总身价" };
	/**
	 * Each HEADBAR_WIDTHS_* array gives column width fractions and must line up one to one with its HEADBAR_*
	 * array. Each set sums to 1, so the columns fill the whole bar.
	 */
	private static final float[] HEADBAR_WIDTHS_GUILD_RANK = { 0.15f, 0.35f, 0.35f, 0.15f };

	private static final String[] HEADBAR_HERO_RANK = { "NO.", "名称", "公会名",
			"身价" };
	private static final float[] HEADBAR_WIDTHS_HERO_RANK = { 0.15f, 0.35f, 0.35f, 0.15f };

	/**
	 * The empty fourth title leaves a blank column where invite buttons are centred: (0.15 + 0.35
	 * + 0.25 + 0.125) × 795 ≈ 695.6.
	 */
	private static final String[] HEADBAR_ALONE_HERO_RANK = { "NO.", "名称", "身价",
			"" };
	private static final float[] HEADBAR_WIDTHS_ALONE_HERO_RANK = { 0.15f, 0.35f, 0.25f,
			0.25f };

	/**
	 * The untitled fifth column holds the invite button, centred at (0.15 + 0.35 + 0.15 + 0.15 +
	 * 0.1) × 795 = 715.5.
	 */
	private static final String[] HEADBAR_SEARCH_HERO = { "NO.", "名称", "身价",
			"排名", "" };
	private static final float[] HEADBAR_WIDTHS_SEARCH_HERO = { 0.15f, 0.35f, 0.15f, 0.15f, 0.2f };

	/**
	 * The frame is the parent of the title text, the tab buttons and the current board, so the
	 * board coordinates from createBoardBox are relative to it.
	 */
	private final Sprite frame;
	/**
	 * Holds the board most recently handed to the update thread for attaching; switchBoard reads
	 * it as the board to detach next time.
	 */
	private IEntity currentBoard;
	/**
	 * Holds the tab whose board is built or being built. It is set to null after a failed build,
	 * so the same tab can be chosen again.
	 */
	private HotelTapEnum currentTapEnum;

	/**
	 * Only the first HOTEL_ENUMS.length slots (four) are filled by createButtons. The cleanup loop
	 * still walks all seven and skips nulls.
	 */
	private final Sprite[] focusedButtons = new Sprite[7];
	private final Sprite[] unfocusedButtons = new Sprite[7];
	/**
	 * Fetched once in the constructor; contributionText and coinText show its values as they stood
	 * at construction.
	 */
	private final UserProperties userProps;

	private final Font buttonFont;
	private final Font infoFont;
	private final Font topbarNumFont;
	private final Font headBarFont;
	private final Font rankingFont;
	private final LomFont nameFont;
	private final Font headTitleFont;

	private final Text headTitleText;
	private final Text contributionText;
	private final Text coinText;

	/**
	 * Starts at 0, so the first updateScene opens the guild ranking. It keeps its value across
	 * updateScene calls, which refocus the same tab.
	 */
	private int focusedIndex = 0;
	/**
	 * Shared by all three ranking boards. Building a board resets it to 0, and each populated row
	 * increments it. It therefore serves both as the offset for the next page fetch and, plus one,
	 * as the rank printed on the next row. For example, after 3 rows rowStart is 3, the next fetch
	 * asks for offset 3, and its first row shows "4".
	 */
	private int rowStart = 0;

	/**
	 * The order of steps matters. userProps must exist before the counter texts read it, the frame
	 * before headTitleText is placed from its size, and both counter texts before init() attaches
	 * them to the top bar. A failed property refresh throws out of the constructor.
	 */
	public HotelScene(GameActivity activity) throws IOException,
			LomServerCommunicateException {
		super(activity);
		// 新开的场景，要立即刷新userProperty
		userProps = QuestUtils.refreshUserProperties(activity);

		buttonFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		infoFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		topbarNumFont = LomFontManager.getInstance().getFont(FontEnum.Default,
				26);
		headBarFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		rankingFont = LomFontManager.getInstance().getFont(FontEnum.Default,
				26);
		nameFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);
		headTitleFont = LomFontManager.getInstance().newFont(FontEnum.Default,
				30);

		frame = createALBImageSprite(TextureEnum.GUILD_FRAME,
				simulatedLeftX, FRAME_BOTTOM);
		attachChild(frame);

		// The title is centred across the frame, 25 units below its top edge. It has room for 15
		// characters, which covers the four-character tab names that focusButton writes into it.
		headTitleText = new Text(0.5f * frame.getWidth(),
				frame.getHeight() - 25, headTitleFont, "公会信息", 15, vbom);
		headTitleText.setColor(-13039616);
		frame.attachChild(headTitleText);

		// Each counter is built with room for 10 characters and is attached to the top bar later,
		// in init().
		contributionText = new Text(125, 43, topbarNumFont,
				String.valueOf(userProps.getGuildContrib()), 10, vbom);
		coinText = new Text(348, 43, topbarNumFont,
				String.valueOf(userProps.getCoin()), 10, vbom);

		init();
	}

	/**
	 * Builds the parts that do not change with the tab: the background, the top bar with the
	 * counters and the coin icon, the recharge button and the back button.
	 */
	@Override
	protected void init() throws IOException {
		Sprite bgSprite = createALBImageSprite(
				TextureEnum.COMMON_BG, 0, 0);
		Background background = new SpriteBackground(bgSprite);
		setBackground(background);

		final Sprite topBar = createALBImageSprite(
				TextureEnum.GUILD_TOPBAR, simulatedLeftX,
				simulatedHeight - TextureEnum.GUILD_TOPBAR.getHeight());
		attachChild(topBar);

		topBar.attachChild(contributionText);
		topBar.attachChild(coinText);
		final Sprite coinSprite = createACImageSprite(TextureEnum.COMMON_COIN,
				270, 43);
		coinSprite.setScale(0.8f);
		topBar.attachChild(coinSprite);

		// The x is measured in from simulatedRightX, while the y uses cameraHeight rather than
		// simulatedHeight, which the top bar uses.
		final RechargeButton rechargeSprite = new RechargeButton(
				simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8, // x
				cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, // y
				this);
		attachChild(rechargeSprite);
		registerTouchArea(rechargeSprite);

		final LomIronButton backButton = createALBLomIronButton(
				TextureEnum.COMMON_BACK_BUTTON_NORMAL,
				simulatedRightX - 135, 50);
		// Plays the click sound, then asks ResourceManager to return to the previous scene.
		backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				ResourceManager.getInstance().sceneBack();
			}
		});
		attachChild(backButton);

		registerTouchArea(backButton);

		// With binding on down and move, the touch area that took the down event keeps receiving
		// the following events, so a swipe that starts in a scroll area stays with it.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * Because createButtons runs first, the arrays are filled before focusButton indexes them. If
	 * the remembered tab is already current, switchBoard does nothing, so returning to the scene
	 * keeps the existing board rather than fetching it again.
	 */
	@Override
	public void updateScene() {
		activity.getGameHub().needSmallChatRoom(true);
		createButtons();
		focusButton(focusedIndex);
	}

	@Override
	public void leaveScene() {
		// to be empty
	}

	/**
	 * The boards are built off the update thread (see switchBoard), so their touch areas join the
	 * scene's list on the update thread, which reads and changes it while it handles touches.
	 */
	@Override
	public void registerTouchArea(final ITouchArea pTouchArea) {
		// Registration is not immediate: the area becomes touchable only when the queued runnable
		// runs. The qualified super call reaches the inherited method instead of recursing into
		// this override. unregisterTouchArea is not overridden, so it still acts at once on the
		// calling thread.
		activity.runOnUpdateThreadNonNested(new Runnable() {
			@Override
			public void run() {
				HotelScene.super.registerTouchArea(pTouchArea);
			}
		});
	}

	/**
	 * Refocusing the same tab still ends in the right state. For i == focusedIndex, the first two
	 * steps unfocus the button and the next two focus it again, and switchBoard then ignores the
	 * unchanged tab.
	 */
	private void focusButton(int i) {
		HotelTapEnum[] hotelTapEnums = HOTEL_ENUMS;
		focusedButtons[focusedIndex].setVisible(false);
		unfocusedButtons[focusedIndex].setVisible(true);

		focusedButtons[i].setVisible(true);
		headTitleText.setText(hotelTapEnums[i].getName());
		unfocusedButtons[i].setVisible(false);
		focusedIndex = i;

		switchBoard(hotelTapEnums[i]);
	}

	/**
	 * The x and y arguments give the bottom-left corner of the sprite. Its centre is found by
	 * adding half its width and height, so x = 20 and width w give pX = 20 + w/2.
	 */
	public Sprite createButton(TextureEnum textureEnum, float x, float y,
			final int index) {
		TextureFactory textureFactory = TextureFactory.getInstance();
		ITextureRegion texture = textureFactory.getAssetTextureRegion(textureEnum);
		float width = textureEnum.getWidth();
		float height = textureEnum.getHeight();

		// center position from the bottom-left corner
		float pX = x + 0.5f * width;
		float pY = y + 0.5f * height;

		Sprite button = new Sprite(pX, pY, width, height, texture, vbom);
		// The hit rectangle is a child centred on the sprite. It is as wide as the sprite and 20
		// taller, so the tap area reaches 10 units past the top and bottom edges.
		IEntity touchArea = new Rectangle(0.5f * button.getWidth(), 0.5f * button.getHeight(),
				button.getWidth(), 20 + button.getHeight(), vbom) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean result = false;

				// Only the release event switches tabs. Down and move return false, so they are
				// not consumed here.
				if (pSceneTouchEvent.isActionUp()) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_SMALL);
					focusButton(index);
					result = true;
				}

				return result;
			}
		};

		// Alpha 0 hides the rectangle, but it is registered as a touch area below, so it still
		// receives touches.
		touchArea.setAlpha(0);
		button.attachChild(touchArea);

		registerTouchArea(touchArea);

		return button;
	}

	/**
	 * Called on every updateScene. Old buttons are detached, and their tab touch rectangles
	 * unregistered, on the update thread, while the replacements are attached right away.
	 */
	private void createButtons() {
		// clean up old buttons
		for (int i = 0; i < 7; i++) {
			final Sprite focusedButton = focusedButtons[i];
			if (focusedButton != null) {
				activity.runOnUpdateThreadNonNested(new Runnable() {
					@Override
					public void run() {
						focusedButton.detachSelf();
					}
				});
			}

			final Sprite unfocusedButton = unfocusedButtons[i];
			if (unfocusedButton != null) {
				activity.runOnUpdateThreadNonNested(new Runnable() {
					@Override
					public void run() {
						unfocusedButton.detachSelf();
						// Its first child is the touch rectangle that createButton registered.
						unregisterTouchArea(unfocusedButton.getChildByIndex(0));
					}
				});
			}
		}

		// create new buttons
		float buttonWidth = TextureEnum.GUILD_FRAME_BUTTON.getWidth();
		float buttonHeight = TextureEnum.GUILD_FRAME_BUTTON.getHeight();

		final HotelTapEnum[] hotelTapEnums = HOTEL_ENUMS;

		// Tab i has its left edge at 20 + i × buttonWidth and its bottom at 11, so tabs abut with
		// no gap. The focused and unfocused sprites share the spot, and the focused one stays
		// hidden until focusButton shows it.
		for (int i = 0; i < hotelTapEnums.length; i++) {
			final Sprite focusedButton = createALBImageSprite(
					TextureEnum.GUILD_FRAME_BUTTON_FCS, 20 + i
							* (0 + buttonWidth), 11);
			frame.attachChild(focusedButton);
			focusedButton.setVisible(false);
			focusedButtons[i] = focusedButton;

			final Sprite unfocusedButton = createButton(
					TextureEnum.GUILD_FRAME_BUTTON, 20 + i
							* (0 + buttonWidth), 11, i);
			frame.attachChild(unfocusedButton);
			unfocusedButtons[i] = unfocusedButton;

			Text focusedText = new Text(buttonWidth * 0.5f, 0.5f * buttonHeight,
					buttonFont, hotelTapEnums[i].name, vbom);
			focusedButton.attachChild(focusedText);

			Text unfocusedText = new Text(0.5f * buttonWidth, 0.5f * buttonHeight,
					buttonFont, hotelTapEnums[i].name, vbom);
			unfocusedText.setColor(-477871);
			unfocusedButton.attachChild(unfocusedText);
		}
	}

	/**
	 * Runs inside switchBoard's background work. The first page is fetched synchronously here, so
	 * a network failure propagates to switchBoard, which alerts. Later pages are fetched by the
	 * bottom-reach listener in their own async task.
	 */
	private IEntity createGuildRankingBoard() throws LomServerCommunicateException {
		IEntity board = createBoardBox();

		createHeadBar(HEADBAR_GUILD_RANK, HEADBAR_WIDTHS_GUILD_RANK, board);

		// The scroll zone is centred across the 805-wide board at y = 5 + 161.5 = 166.5, so its
		// 323-unit height spans from 5 to 328 inside the 370-unit board.
		final ScrollZone scrollZone = new ScrollZone(board.getWidth() * 0.5f, 5
				+ 0.5f * SCROLL_ZONE_HEIGHT, SCROLL_ZONE_WIDTH,
				SCROLL_ZONE_HEIGHT, vbom);

		// The swipe area is centred in the scroll zone's own coordinates and measures 790 by 280.
		IEntity touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_WIDTH, 0.5f * SCROLL_ZONE_HEIGHT,
				TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);

		board.attachChild(scrollZone);

		registerTouchArea(touchArea);

		// init populate
		rowStart = 0;
		// Offset 0 requests the first page. populateGuildRanking then advances rowStart past every
		// row it adds.
		List<Guild> guilds = GuildUtils.getTopGuilds(rowStart);
		populateGuildRanking(guilds, scrollZone);

		// append onto when swipe to bottom
		scrollZone.setBottomReachListener(new ScrollZone.ScrollListener() {
			@Override
			public void onUpdate() {
				// The offset is read when the background work runs, and rows are appended,
				// advancing rowStart, only in onComplete. A failed fetch shows the network error
				// and leaves rowStart unchanged, so the next bottom reach asks for the same
				// offset.
				exeAsyncTask(new IAsyncCallback() {
					private List<Guild> guilds;
					private LomServerCommunicateException exception;

					@Override
					public void workToDo() {
						try {
							guilds = GuildUtils.getTopGuilds(rowStart);
						} catch (LomServerCommunicateException lomNetworkEx) {
							exception = lomNetworkEx;
						}
					}

					@Override
					public void onComplete() {
						if (exception == null) {
							populateGuildRanking(guilds, scrollZone);
						} else {
							alertNetworkError(exception);
						}
					}
				});
			}
		});

		return board;
	}

	/**
	 * Runs on the caller's thread: the background build thread for the first page, and onComplete
	 * for later pages. The list must not be null, and an empty list adds nothing and leaves
	 * rowStart alone.
	 */
	public void populateGuildRanking(List<Guild> guilds,
			ScrollZone scrollZone) {
		for (Guild guild : guilds) {
			IEntity row = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 64, vbom);
			row.setAlpha(0);

			Sprite line = createACImageSprite(
					TextureEnum.GUILD_SCROLL_ROW_SEPARATOR,
					0.5f * SCROLL_ZONE_WIDTH, 1);
			row.attachChild(line);

			// Row children are centred vertically at 32 in the 64-high row, and the separator sits
			// at y = 1 along its bottom.
			float rowY = 0.5f * row.getHeight();

			Text number = new Text(25, rowY, rankingFont,
					String.valueOf(rowStart + 1), vbom);
			row.attachChild(number);

			Text guildName = new LomText(100, rowY, guild.getName(), nameFont);
			row.attachChild(guildName);
			// The x given to leftAlignEntity is the column's starting fraction times the zone
			// width: 0.15 × 795 = 119.25 for the guild name, 0.5 × 795 = 397.5 for the president,
			// and 0.85 × 795 + 10 = 685.75 for the total.
			leftAlignEntity(guildName, HEADBAR_WIDTHS_GUILD_RANK[0] * SCROLL_ZONE_WIDTH);

			Text presidentName = new LomText(100, rowY, guild.getPresident()
					.getName(), nameFont);
			row.attachChild(presidentName);
			leftAlignEntity(presidentName, (HEADBAR_WIDTHS_GUILD_RANK[0] + HEADBAR_WIDTHS_GUILD_RANK[1])
					* SCROLL_ZONE_WIDTH);

			Text totalPriceofGuild = new Text(50, rowY, rankingFont, String.valueOf(guild
					.getTotalSalary()), vbom);
			row.attachChild(totalPriceofGuild);
			leftAlignEntity(totalPriceofGuild,
					(HEADBAR_WIDTHS_GUILD_RANK[0] + HEADBAR_WIDTHS_GUILD_RANK[1] + HEADBAR_WIDTHS_GUILD_RANK[2])
							* SCROLL_ZONE_WIDTH + 10);

			scrollZone.attachRow(row);
			// Advanced after the row is attached, so the next row, and the next page's offset,
			// follow on from this one.
			rowStart++;
		}
	}

	/**
	 * Built the same way as the guild board, but with users and the hero ranking columns.
	 */
	private IEntity createHeroRankingBoard() throws LomServerCommunicateException {
		IEntity board = createBoardBox();

		createHeadBar(HEADBAR_HERO_RANK, HEADBAR_WIDTHS_HERO_RANK, board);

		final ScrollZone scrollZone = new ScrollZone(board.getWidth() * 0.5f, 5
				+ 0.5f * SCROLL_ZONE_HEIGHT, SCROLL_ZONE_WIDTH,
				SCROLL_ZONE_HEIGHT, vbom);

		final IEntity touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_WIDTH, 0.5f * SCROLL_ZONE_HEIGHT,
				TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);

		board.attachChild(scrollZone);

		registerTouchArea(touchArea);

		// init populate
		rowStart = 0;
		List<User> users = UserUtils.getTopUsers(rowStart);
		populateHeroRanking(users, scrollZone);

		// append onto when swipe to bottom
		scrollZone.setBottomReachListener(new ScrollZone.ScrollListener() {
			@Override
			public void onUpdate() {
				exeAsyncTask(new IAsyncCallback() {
					private List<User> users;
					private boolean isNetworkOk = true;

					@Override
					public void workToDo() {
						try {
							users = UserUtils.getTopUsers(rowStart);
						} catch (LomServerCommunicateException lomNetworkEx) {
							isNetworkOk = false;
						}
					}

					@Override
					public void onComplete() {
						// A failed page fetch is dropped without a message. rowStart stays where
						// it was, so the next bottom reach retries the same offset.
						if (isNetworkOk)
							populateHeroRanking(users, scrollZone);
					}
				});
			}
		});

		return board;
	}

	public void populateHeroRanking(List<User> users, ScrollZone scrollZone) {
		for (User user : users) {
			IEntity row = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 64, vbom);
			row.setAlpha(0);

			Sprite line = createACImageSprite(
					TextureEnum.GUILD_SCROLL_ROW_SEPARATOR,
					0.5f * SCROLL_ZONE_WIDTH, 1);
			row.attachChild(line);

			float rowY = 0.5f * row.getHeight();

			Text number = new Text(25, rowY, rankingFont,
					String.valueOf(rowStart + 1), vbom);
			row.attachChild(number);

			Text userName = new LomText(100, rowY, user.getName(), nameFont);
			row.attachChild(userName);
			leftAlignEntity(userName, HEADBAR_WIDTHS_HERO_RANK[0] * SCROLL_ZONE_WIDTH);

			// A user without a guild gets an empty guild cell rather than a missing column.
			String guildName = "";
			if (user.getGuild() != null) {
				guildName = user.getGuild().getName();
			}
			Text guildNameText = new LomText(100, rowY, guildName, nameFont);
			row.attachChild(guildNameText);
			leftAlignEntity(guildNameText, (HEADBAR_WIDTHS_HERO_RANK[0] + HEADBAR_WIDTHS_HERO_RANK[1])
					* SCROLL_ZONE_WIDTH);

			Text userSalary = new Text(50, rowY, rankingFont, String.valueOf(user.getSalary()),
					vbom);
			row.attachChild(userSalary);
			leftAlignEntity(userSalary,
					(HEADBAR_WIDTHS_HERO_RANK[0] + HEADBAR_WIDTHS_HERO_RANK[1] + HEADBAR_WIDTHS_HERO_RANK[2])
							* SCROLL_ZONE_WIDTH + 10);

			scrollZone.attachRow(row);
			rowStart++;
		}
	}

	/**
	 * Unlike the other ranking boards, the scroll touch area is passed into population, because
	 * invite buttons test against it. The board's own registration of it comes after the first
	 * page has been added.
	 */
	private IEntity createAloneHeroRankingBoard() throws LomServerCommunicateException {
		IEntity board = createBoardBox();

		createHeadBar(HEADBAR_ALONE_HERO_RANK, HEADBAR_WIDTHS_ALONE_HERO_RANK, board);

		final ScrollZone scrollZone = new ScrollZone(board.getWidth() * 0.5f, 5
				+ 0.5f * SCROLL_ZONE_HEIGHT, SCROLL_ZONE_WIDTH,
				SCROLL_ZONE_HEIGHT, vbom);

		final IEntity touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_WIDTH, 0.5f * SCROLL_ZONE_HEIGHT,
				TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);

		board.attachChild(scrollZone);

		// init populate
		rowStart = 0;
		List<User> users = UserUtils.getTopAloneUsers(rowStart);
		populateAloneHeroRanking(users, scrollZone, touchArea);

		// append onto when swipe to bottom
		scrollZone.setBottomReachListener(new ScrollZone.ScrollListener() {
			@Override
			public void onUpdate() {
				exeAsyncTask(new IAsyncCallback() {
					private List<User> users;
					private boolean isNetworkOk = true;

					@Override
					public void workToDo() {
						try {
							users = UserUtils.getTopAloneUsers(rowStart);
						} catch (LomServerCommunicateException lomNetworkEx) {
							isNetworkOk = false;
						}
					}

					@Override
					public void onComplete() {
						if (isNetworkOk)
							populateAloneHeroRanking(users, scrollZone, touchArea);
					}
				});
			}
		});

		registerTouchArea(touchArea);

		return board;
	}

	/**
	 * Each row has the same rank, name and salary columns as the hero ranking, with salary at 0.5
	 * × 795 + 10 = 407.5, and may also get an invite button in the fourth column.
	 */
	public void populateAloneHeroRanking(final List<User> users, ScrollZone scrollZone, final IEntity touchArea) {
		for (final User user : users) {
			IEntity row = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 64, vbom);
			row.setAlpha(0);

			Sprite line = createACImageSprite(
					TextureEnum.GUILD_SCROLL_ROW_SEPARATOR,
					0.5f * SCROLL_ZONE_WIDTH, 1);
			row.attachChild(line);

			float rowY = 0.5f * row.getHeight();

			Text number = new Text(25, rowY, rankingFont,
					String.valueOf(rowStart + 1), vbom);
			row.attachChild(number);

			Text userName = new LomText(100, rowY, user.getName(), nameFont);
			row.attachChild(userName);
			leftAlignEntity(userName, HEADBAR_WIDTHS_ALONE_HERO_RANK[0] * SCROLL_ZONE_WIDTH);

			Text userSalary = new Text(50, rowY, rankingFont, String.valueOf(user.getSalary()),
					vbom);
			row.attachChild(userSalary);
			leftAlignEntity(userSalary,
					(HEADBAR_WIDTHS_ALONE_HERO_RANK[0] + HEADBAR_WIDTHS_ALONE_HERO_RANK[1])
							* SCROLL_ZONE_WIDTH + 10);

			// An invite button appears only when all of these hold: the viewer's session has a
			// guild, the session id matches that guild's president, the listed user is not the
			// viewer, and the listed user has no guild.
			Guild loginUserGuild = GameUserSession.getInstance().getGuild();
			if (loginUserGuild != null
					&& loginUserGuild.getPresident().getId() == session.getId()
					&& user.getId() != session.getId()
					&& user.getGuild() == null) {
				final LomButtonSprite inviteGuildButton = createACLomCommonButton(
						(HEADBAR_WIDTHS_ALONE_HERO_RANK[0]
								+ HEADBAR_WIDTHS_ALONE_HERO_RANK[1]
								+ HEADBAR_WIDTHS_ALONE_HERO_RANK[2] + HEADBAR_WIDTHS_ALONE_HERO_RANK[3] * 0.5f)
								* SCROLL_ZONE_WIDTH, rowY, "邀请");

				row.attachChild(inviteGuildButton);
				registerTouchArea(inviteGuildButton);

				// The predicate handed to the button is true only while the button overlaps the
				// scroll touch area, which rows scrolled outside that area no longer do.
				inviteGuildButton.setPredicate(new Predicate<Sprite>() {
					@Override
					public boolean apply(Sprite buttonSprite) {
						return touchArea.collidesWith(buttonSprite);
					}
				});
				inviteGuildButton
						.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
							@Override
							public void onClick(Sprite pButtonSprite,
									float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								confirm(
										"确定邀请加入公会？",
										String.format("邀请%s加入公会",
												user.getName()),
										new IParamCallback<Boolean>() {
											@Override
											public void onCallback(
													Boolean confirmed) {
												try {
													// Only a true confirmation calls the server. A
													// declined dialog does nothing, and a network
													// failure during the invite shows the network error.
													if (confirmed) {
														int status = GuildUtils
																.inviteGuild(user
																		.getId());
														// Statuses 0 to 4 each map to their own message, and
														// any other value falls through to the generic
														// failure message.
														if (status == 0) {
															alert("邀请信发出成功！");
														} else if (status == 1) {
															alert("对方刚退出公会，请在24小时后发出邀请");
														} else if (status == 2) {
															alert("已邀请过！");
														} else if (status == 3) {
															alert("公会人数已达上限！");
														} else if (status == 4) {
															alert("公会已关闭入会通道！");
														} else {
															alert("邀请失败！");
														}
													}
												} catch (LomServerCommunicateException lomNetworkEx) {
													alertNetworkError(lomNetworkEx);
												}
											}
										});
							}
						});
			}

			scrollZone.attachRow(row);
			rowStart++;
		}

		// The unregister acts at once, but the register is queued by the override after the invite
		// buttons queued above. This moves the scroll area behind them in registration order.
		unregisterTouchArea(touchArea);
		registerTouchArea(touchArea);
	}

	/**
	 * Makes no server call while being built, so unlike the other builders it cannot throw, and
	 * the board starts with no rows.
	 */
	private IEntity createSearchHeroBoard() {
		IEntity board = createBoardBox();

		Text heroTitle = new Text(80, 335, infoFont, "英雄名 ：", vbom);
		board.attachChild(heroTitle);

		final InputText heroText = new InputText(150, 335, 400, 40, "", "输入英雄名",
				12, 1, infoFont, this, true, false, 0);
		board.attachChild(heroText);

		// The input field is passed to leftAlignEntity with x = 140, just right of its label at
		// 80.
		leftAlignEntity(heroText, 140);

		final LomButtonSprite searchButton = createACLomCommonButton(680,
				340, "搜 索");
		board.attachChild(searchButton);
		registerTouchArea(searchButton);

		// The 65 lowers the header below the name input and search button, which sit around y =
		// 335 to 340.
		createSearchHeroHeadBar(HEADBAR_SEARCH_HERO, HEADBAR_WIDTHS_SEARCH_HERO, board, 65);

		// This scroll zone is 258 high and centred at y = 5 + 129 = 134, so it ends at 263, under
		// the lowered header. Its swipe area is 790 by 220.
		final ScrollZone scrollZone = new ScrollZone(board.getWidth() * 0.5f, 5
				+ 0.5f * SCROLL_ZONE_SEARCH_HEIGHT, SCROLL_ZONE_SEARCH_WIDTH,
				SCROLL_ZONE_SEARCH_HEIGHT, vbom);

		final IEntity touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_SEARCH_WIDTH,
				0.5f * SCROLL_ZONE_SEARCH_HEIGHT, TOUCH_AREA_WIDTH, 220);

		board.attachChild(scrollZone);

		searchButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Input that is blank after trimming only triggers an alert. Otherwise the
				// untrimmed text is sent as the search pattern.
				if (heroText.getText().trim().isEmpty()) {
					alert("没有输入名字！");
				} else {
					// search users by name
					final String searchPattern = heroText.getText();

					exeAsyncTask(new IAsyncCallback() {
						private List<User> searchUsers;

						@Override
						public void workToDo() {
							searchUsers = UserUtils.searchHero(searchPattern);
						}

						@Override
						public void onComplete() {
							// An empty result shows an alert and leaves the previous results on
							// screen.
							if (searchUsers.size() == 0) {
								alert("搜索不到任何英雄！");
							} else {
								// Rows are replaced on the update thread, the same thread that
								// handles touches and walks the scene. The old rows are detached
								// before the new ones are added.
								activity.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										scrollZone.detachRows();

										for (int i = 0; i < searchUsers.size(); i++) {
											final User user = searchUsers.get(i);
											IEntity row = new Rectangle(0, 0,
													SCROLL_ZONE_SEARCH_WIDTH, 64, vbom);
											row.setAlpha(0);

											// Separators are drawn only between rows, so the last
											// result has none. Numbering restarts at 1 for each
											// search and does not use rowStart.
											if (i < (searchUsers.size() - 1)) {
												Sprite line = createACImageSprite(
														TextureEnum.GUILD_SCROLL_ROW_SEPARATOR,
														0.5f * SCROLL_ZONE_SEARCH_WIDTH, 1);
												row.attachChild(line);
											}

											float rowY = 0.5f * row.getHeight();

											Text number = new Text(25, rowY,
													rankingFont,
													String.valueOf(i + 1), vbom);
											row.attachChild(number);

											Text userName = new LomText(100,
													rowY, user.getName(),
													nameFont);
											row.attachChild(userName);
											leftAlignEntity(userName,
													HEADBAR_WIDTHS_SEARCH_HERO[0] * SCROLL_ZONE_SEARCH_WIDTH);

											Text userSalary = new LomText(100, rowY,
													String.valueOf(user.getSalary()),
													nameFont);
											row.attachChild(userSalary);
											leftAlignEntity(userSalary,
													(HEADBAR_WIDTHS_SEARCH_HERO[0] + HEADBAR_WIDTHS_SEARCH_HERO[1])
															* SCROLL_ZONE_SEARCH_WIDTH);

											// Columns use the search widths: the name starts at
											// 119.25, the salary at 0.5 × 795 = 397.5, and the
											// server-side ranking at 0.65 × 795 + 10 = 526.75.
											Text rankingText = new Text(50, rowY,
													rankingFont,
													String.valueOf(user.getRanking()),
													vbom);
											row.attachChild(rankingText);
											leftAlignEntity(
													rankingText,
													(HEADBAR_WIDTHS_SEARCH_HERO[0]
															+ HEADBAR_WIDTHS_SEARCH_HERO[1] + HEADBAR_WIDTHS_SEARCH_HERO[2])
															* SCROLL_ZONE_SEARCH_WIDTH
															+ 10);

											Guild loginUserGuild = GameUserSession
													.getInstance().getGuild();
											if (loginUserGuild != null
													&& loginUserGuild
															.getPresident()
															.getId() == session.getId()
													&& user.getId() != session
															.getId()
													&& user.getGuild() == null) {
												// The same president test as on the lone-hero board.
												// The x is the middle of the fifth column, 0.9 × 795
												// = 715.5.
												final LomButtonSprite inviteGuildButton = createACLomCommonButton(
														(HEADBAR_WIDTHS_SEARCH_HERO[0]
																+ HEADBAR_WIDTHS_SEARCH_HERO[1]
																+ HEADBAR_WIDTHS_SEARCH_HERO[2]
																+ HEADBAR_WIDTHS_SEARCH_HERO[3]
																+ HEADBAR_WIDTHS_SEARCH_HERO[4] * 0.5f)
																* SCROLL_ZONE_WIDTH,
														rowY, "邀请");
												row.attachChild(inviteGuildButton);
												registerTouchArea(inviteGuildButton);

												inviteGuildButton
														.setPredicate(new Predicate<Sprite>() {
															@Override
															public boolean apply(Sprite buttonSprite) {
																return touchArea
																		.collidesWith(buttonSprite);
															}
														});
												inviteGuildButton
														.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
															@Override
															public void onClick(
																	Sprite pButtonSprite,
																	float pTouchAreaLocalX,
																	float pTouchAreaLocalY) {
																confirm("确定邀请加入公会？",
																		String.format(
																				"邀请%s加入公会",
																				user.getName()),
																		new IParamCallback<Boolean>() {
																			@Override
																			public void onCallback(
																					Boolean confirmed) {
																				try {
																					if (confirmed) {
																						int status = GuildUtils
																								.inviteGuild(user
																										.getId());
																						// As on the lone-hero board, each status 0–4 has its
																						// own message and any other the generic failure.
																						if (status == 0) {
																							alert("邀请信发出成功！");
																						} else if (status == 1) {
																							alert("对方刚退出公会，请在24小时后发出邀请");
																						} else if (status == 2) {
																							alert("已邀请过！");
																						} else if (status == 3) {
																							alert("公会人数已达上限！");
																						} else if (status == 4) {
																							alert("公会已关闭入会通道！");
																						} else {
																							alert("邀请失败！");
																						}
																					}
																				} catch (LomServerCommunicateException lomNetworkEx) {
																					alertNetworkError(lomNetworkEx);
																				}
																			}
																		});
															}
														});
											}

											scrollZone.attachRow(row);
										}

										// As on the lone-hero board, the scroll area is removed at
										// once and re-queued after the invite buttons registered
										// in this pass.
										unregisterTouchArea(touchArea);
										registerTouchArea(touchArea);
									}
								});
							}
						}
					});
				}
			}
		});

		// Registered only once the search handler is set up. Later searches re-register the area
		// after each rebuild of the rows.
		registerTouchArea(touchArea);

		return board;
	}

	private void switchBoard(final HotelTapEnum hotelTapEnum) {
		// Selecting the current tab again does nothing. currentTapEnum is set before the async
		// work, so repeated taps during loading do not start a second build; a failed build clears
		// it, so the next tap builds again.
		if (currentTapEnum != hotelTapEnum) {
			currentTapEnum = hotelTapEnum;

			// The whole board, including the first server page for the ranking tabs, is built in
			// workToDo. board stays null only if no case matches, and then onComplete changes
			// nothing.
			exeAsyncTask(new IAsyncCallback() {
				private IEntity board;
				private LomServerCommunicateException exception;
				@Override
				public void workToDo() {
					try {
						switch (hotelTapEnum) {
						case GuildRanking:
							board = createGuildRankingBoard();
							break;
						case HeroRanking:
							board = createHeroRankingBoard();
							break;
						case AloneHeroRanking:
							board = createAloneHeroRankingBoard();
							break;
						case SearchHero:
							board = createSearchHeroBoard();
							break;
						default:
							break;
						}
					} catch (LomServerCommunicateException lomNetworkEx) {
						exception = lomNetworkEx;
					}
				}

				@Override
				public void onComplete() {
					if (exception != null) {
						currentTapEnum = null;
						alertNetworkError(exception);
					} else if (board != null) {
						// currentBoard is switched right away, while detach and attach wait for
						// the update thread, which attaches this build's own board.
						final IEntity oldBoard = currentBoard;
						currentBoard = board;

						// The old board is detached before the sweep below, so its touch areas no
						// longer reach the scene and get removed. The new board is attached first,
						// so its areas survive.
						activity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								if (oldBoard != null)
									oldBoard.detachSelf();

								frame.attachChild(board);

								// drop touch areas that are no longer attached to this scene
								unregisterTouchAreas(new ITouchArea.ITouchAreaMatcher() {
									@Override
									public boolean matches(ITouchArea touchArea) {
										boolean result = false;

										// Walks up the parent chain of each registered area that
										// is an entity. Any area whose chain never reaches this
										// scene is removed, while areas that are not entities are
										// always kept.
										if (touchArea instanceof IEntity) {
											IEntity entityTouchArea = (IEntity) touchArea;
											IEntity entityTouchAreaParent = entityTouchArea.getParent();

											boolean areaInScene = false;
											while (entityTouchAreaParent != null) {
												if (entityTouchAreaParent == HotelScene.this) {
													areaInScene = true;
													break;
												}

												entityTouchAreaParent = entityTouchAreaParent.getParent();
											}

											if (!areaInScene) {
												result = true;
											}
										}

										return result;
									}
								});
							}
						});
					}
				}
			});
		}
	}

	/**
	 * The header strip is placed at the top of the board. Column i spans from the sum of the
	 * earlier fractions to that plus its own fraction, all times the strip's width W. For the
	 * guild widths, titles centre at 0.075W, 0.325W, 0.675W and 0.925W, and separators sit at
	 * 0.15W, 0.5W and 0.85W. headBarWidths needs at least as many entries as headBarStrings.
	 */
	private void createHeadBar(String[] headBarStrings, float[] headBarWidths, IEntity board) {
		Sprite optionBackground = createALBImageSprite(TextureEnum.GUILD_OPTION_BG,
				0, board.getHeight()
						- TextureEnum.GUILD_OPTION_BG.getHeight());
		board.attachChild(optionBackground);

		float optionBarWidth = optionBackground.getWidth();
		float optionY = 0.5f * optionBackground.getHeight();
		float optionX = 0;
		for (int i = 0; i < headBarStrings.length; i++) {
			float optionWidth = optionBarWidth * headBarWidths[i];
			String name = headBarStrings[i];

			Text title = new Text(optionX + 0.5f * optionWidth, optionY,
					headBarFont, name, vbom);
			title.setColor(-477871);
			optionBackground.attachChild(title);

			optionX += optionWidth;

			if (i < headBarStrings.length - 1) {
				Sprite optionSeparator = createACImageSprite(
						TextureEnum.GUILD_OPTION_LINE,
						optionX, 2 + optionY);
				optionBackground.attachChild(optionSeparator);
			}
		}
	}

	/**
	 * Same layout as createHeadBar, but the strip is lowered by inputBarHeight. With the search
	 * widths, titles centre at 0.075W, 0.325W, 0.575W, 0.725W and 0.9W.
	 */
	private void createSearchHeroHeadBar(String[] headBarStrings,
			float[] headBarWidths, IEntity board, int inputBarHeight) {
		Sprite optionBackground = createALBImageSprite(TextureEnum.GUILD_OPTION_BG,
				0, board.getHeight()
						- TextureEnum.GUILD_OPTION_BG.getHeight()
						- inputBarHeight);
		board.attachChild(optionBackground);

		float optionBarWidth = optionBackground.getWidth();
		float optionY = 0.5f * optionBackground.getHeight();
		float optionX = 0;
		for (int i = 0; i < headBarStrings.length; i++) {
			float optionWidth = optionBarWidth * headBarWidths[i];
			String name = headBarStrings[i];

			Text title = new Text(optionX + 0.5f * optionWidth, optionY,
					headBarFont, name, vbom);
			title.setColor(-477871);
			optionBackground.attachChild(title);

			optionX += optionWidth;

			if (i < headBarStrings.length - 1) {
				Sprite optionSeparator = createACImageSprite(
						TextureEnum.GUILD_OPTION_LINE,
						optionX, 2 + optionY);
				optionBackground.attachChild(optionSeparator);
			}
		}
	}

	/**
	 * Each call returns a new invisible 805 by 370 rectangle, centred at (23 + 402.5, 55 + 185) =
	 * (425.5, 240). Its bottom-left corner therefore sits at (23, 55) inside the frame it is
	 * attached to.
	 */
	private IEntity createBoardBox() {
		IEntity board = new Rectangle(23 + 0.5f * BOARD_WIDTH, 55 + 0.5f
				* BOARD_HEIGHT, BOARD_WIDTH, BOARD_HEIGHT, vbom);
		board.setAlpha(0);
		return board;
	}

}
