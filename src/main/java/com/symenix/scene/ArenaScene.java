/*
 * Builds the arena screen once, from arena info fetched in the constructor, then keeps it current.
 * A one-second timer counts both countdowns down and redraws the state texts. Each action opens a
 * child scene whose callback updates arenaInfo or the storeroom and redraws; the actions are
 * challenge, refresh and the continuous-win purchase. Reloads go through loadArenaInfo, which does
 * its server calls in workToDo and hands a good result to showArenaInfo to rebuild the rows and
 * their touch areas. The head bar and every row take their columns from HEADBAR_WIDTHS through
 * columnCentre, so the two stay aligned.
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
import com.symenix.entity.ArenaRanking;
import com.symenix.entity.Guild;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.User;
import com.symenix.entity.UserArenaInfo;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.ArenaUtils;
import com.symenix.util.DateUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

/**
 * 英雄竞技场: the opponents the server drew for the player, each challenged with a ticket and fought
 * through the pre-battle screen; above them the tickets and the continuous-win bonus, below them
 * the list's refresh (free once its countdown has run out, else bought), the continuous-win
 * purchase and, for a player in a guild, the guild's arena ranking.
 */
public class ArenaScene extends BaseScene {

	/**
	 * The frame's y for createALBImageSprite; the board, texts and foot buttons are children of
	 * the frame and move with it.
	 */
	private static final int FRAME_BOTTOM = 90;
	private static final int BOARD_WIDTH = 805;
	private static final int BOARD_HEIGHT = 370;
	/**
	 * The scroll zone is 795 wide. The touch area is 790 × 280, centred in it, leaving 2.5 px at
	 * each side and 21.5 px at top and bottom outside the touch area.
	 */
	private static final int SCROLL_ZONE_WIDTH = BOARD_WIDTH - 10;
	private static final int SCROLL_ZONE_HEIGHT = 323;
	private static final int TOUCH_AREA_WIDTH = SCROLL_ZONE_WIDTH - 5;
	private static final int TOUCH_AREA_HEIGHT = SCROLL_ZONE_HEIGHT - 43;
	/**
	 * Each row's separator sits at y 1 and its contents at half this height, 32.
	 */
	private static final int ROW_HEIGHT = 64;
	/** The centre line of the buttons along the frame's foot, below the board. */
	private static final int FOOT_Y = 28;

	/**
	 * The fifth, empty title heads the column of challenge buttons.
	 */
	private static final String[] HEADBAR = { "NO.", "名称", "公会", "战力", "" };
	/**
	 * Column width fractions, one to one with HEADBAR; they sum to 1, so the columns fill the bar.
	 */
	private static final float[] HEADBAR_WIDTHS = { 0.1f, 0.3f, 0.25f, 0.15f, 0.2f };

	/**
	 * Taken from the session when the scene is built; ticket counts are read from and written to
	 * this object directly.
	 */
	private final UserStoreroom storeroom = session.getStoreroom();

	/**
	 * infoFont serves the state texts, ranks and might; headBarFont the column titles; nameFont
	 * the player and guild names.
	 */
	private final Font infoFont;
	private final Font headBarFont;
	private final LomFont nameFont;

	private final Sprite frame;
	/** Room for the longest text each shows, e.g. "免费刷新：1天 01:01:01". */
	private final Text ticketText;
	private final Text continuousWinText;
	private final Text refreshText;
	private final ScrollZone scrollZone;
	private final IEntity touchArea;
	/** The rows' buttons, registered while their rows show. */
	private final List<LomButtonSprite> challengeButtons = new ArrayList<LomButtonSprite>();

	/**
	 * Handed to each purchase dialog; refreshDiamond is called on it after every purchase.
	 */
	private RechargeButton rechargeSprite;
	/**
	 * Replaced whole by a successful loadArenaInfo; between reloads the timer lowers its
	 * countdowns in place.
	 */
	private UserArenaInfo arenaInfo;

	public ArenaScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity);
		// Fetched before any entity is built; a server failure throws out of the constructor, so
		// no scene is made.
		arenaInfo = ArenaUtils.getUserArenaInfo();

		infoFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		headBarFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		nameFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);

		frame = createALBImageSprite(TextureEnum.GUILD_FRAME, simulatedLeftX, FRAME_BOTTOM);
		// Created empty and placed on x by leftAlignEntity in showState.
		ticketText = new Text(0, 43, infoFont, "", 20, vbom);
		continuousWinText = new Text(0, 43, infoFont, "", 20, vbom);
		refreshText = new Text(0, FOOT_Y, infoFont, "", 20, vbom);
		scrollZone = new ScrollZone(0.5f * BOARD_WIDTH, 5 + 0.5f * SCROLL_ZONE_HEIGHT, SCROLL_ZONE_WIDTH,
				SCROLL_ZONE_HEIGHT, vbom);
		touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_WIDTH, 0.5f * SCROLL_ZONE_HEIGHT,
				TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);

		// init attaches the fields built above and, through showArenaInfo, reads arenaInfo, so
		// both must exist first.
		init();

		// Both countdowns go on while the screen shows, a dialog over it included.
		registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// Clamped at 0: from 1 the countdown goes to 0 and stays there, and showState then
				// shows it as over.
				arenaInfo.setRefreshRemainTime(Math.max(0, arenaInfo.getRefreshRemainTime() - 1));
				arenaInfo.setContinuousWinRemainTime(Math.max(0, arenaInfo.getContinuousWinRemainTime() - 1));
				showState();
				// A TimerHandler built without auto-reset fires once, so the callback re-arms it
				// for the next second.
				pTimerHandler.reset();
			}
		}));
	}

	@Override
	protected void init() throws IOException {
		setBackground(new SpriteBackground(createALBImageSprite(TextureEnum.COMMON_BG, 0, 0)));

		// Anchored to the top of the screen; the ticket and continuous-win texts live in it.
		final Sprite topBar = createALBImageSprite(TextureEnum.GUILD_TOPBAR, simulatedLeftX,
				simulatedHeight - TextureEnum.GUILD_TOPBAR.getHeight());
		attachChild(topBar);
		topBar.attachChild(ticketText);
		topBar.attachChild(continuousWinText);

		// At the top right, 8 px in from the right edge and 4 px down from the top.
		rechargeSprite = new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8,
				cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
		attachChild(rechargeSprite);
		registerTouchArea(rechargeSprite);

		final LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL,
				simulatedRightX - 135, 50);
		backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				// Leaves through ResourceManager's scene back navigation.
				ResourceManager.getInstance().sceneBack();
			}
		});
		attachChild(backButton);
		registerTouchArea(backButton);

		attachChild(frame);
		final Text headTitleText = new Text(0.5f * frame.getWidth(), frame.getHeight() - 25, LomFontManager
				.getInstance().newFont(FontEnum.Default, 30), "英雄竞技场", vbom);
		headTitleText.setColor(-13039616);
		frame.attachChild(headTitleText);

		// The board: an invisible box whose bottom-left corner is at (23, 55) in the frame.
		final IEntity board = new Rectangle(23 + 0.5f * BOARD_WIDTH, 55 + 0.5f * BOARD_HEIGHT, BOARD_WIDTH,
				BOARD_HEIGHT, vbom);
		// Invisible; the board only holds the head bar and the scroll zone at one offset within
		// the frame.
		board.setAlpha(0);
		frame.attachChild(board);
		// Attached before the scroll zone, so the zone draws after it.
		createHeadBar(board);
		board.attachChild(scrollZone);

		// Refresh, continuous win and ranking share the FOOT_Y line, at x 100, 560 and 730 of the
		// frame.
		final LomButtonSprite refreshButton = createACLomCommonButton(100, FOOT_Y, "刷新");
		refreshButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				refresh();
			}
		});
		frame.attachChild(refreshButton);
		registerTouchArea(refreshButton);
		// showState left-aligns this text at x 190, to the right of the refresh button.
		frame.attachChild(refreshText);

		final LomButtonSprite continuousWinButton = createACLomCommonButton(560, FOOT_Y, "连胜奖励");
		continuousWinButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				buyContinuousWin();
			}
		});
		frame.attachChild(continuousWinButton);
		registerTouchArea(continuousWinButton);

		// The ranking button exists only if the player was in a guild when the scene was built;
		// the guild id is read when the child scene is created.
		if (session.isInGuild()) {
			final LomButtonSprite rankingButton = createACLomCommonButton(730, FOOT_Y, "公会排名");
			rankingButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
					ResourceManager.getInstance().setChildScene(ArenaScene.this, new ICreateSceneCallback<BaseScene>() {
						@Override
						public BaseScene onCallback() throws LomServerCommunicateException {
							try {
								return new ArenaGuildRankingDetailsScene(activity, arenaInfo, session.getGuild().getId());
							} catch (IOException e) {
								// The callback may throw only LomServerCommunicateException, so an
								// IOException from building the scene is wrapped in a
								// RuntimeException; the other child scenes do the same.
								throw new RuntimeException(e);
							}
						}
					});
				}
			});
			frame.attachChild(rankingButton);
			registerTouchArea(rankingButton);
		}

		// Builds the rows and the state texts now that their containers exist.
		showArenaInfo();

		// A drag keeps going to the touch area it started on, so the list keeps its swipes.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
		// Asks the game hub for the small chat room; challenge's battle callback makes the same
		// request.
		activity.getGameHub().needSmallChatRoom(true);
	}

	@Override
	public void leaveScene() {
	}

	/**
	 * Lays the rows of the opponents in place of the old ones, then the state above and below them.
	 */
	private void showArenaInfo() {
		// The old buttons are unregistered before their rows are dropped, so the scene takes no
		// touches on buttons no longer shown.
		for (LomButtonSprite challengeButton : challengeButtons) {
			unregisterTouchArea(challengeButton);
		}
		challengeButtons.clear();
		scrollZone.detachRows();

		final List<ArenaRanking> opponents = arenaInfo.getOpponents();
		for (int i = 0; i < opponents.size(); i++) {
			final ArenaRanking opponent = opponents.get(i);
			final User user = opponent.getUser();
			final IEntity row = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, ROW_HEIGHT, vbom);
			row.setAlpha(0);
			row.attachChild(createACImageSprite(TextureEnum.GUILD_SCROLL_ROW_SEPARATOR, 0.5f * SCROLL_ZONE_WIDTH, 1));

			final float rowY = 0.5f * ROW_HEIGHT;
			// Rank comes from the opponent's place in the list: the first opponent shows 1.
			row.attachChild(new Text(columnCentre(0), rowY, infoFont, String.valueOf(i + 1), vbom));

			final Text nameText = new LomText(0, rowY, user.getName(), nameFont);
			// Starts 10 px inside its column: the name column's left edge is 0.1 × 795 = 79.5, so
			// the text starts at 89.5.
			leftAlignEntity(nameText, columnCentre(1) - 0.5f * HEADBAR_WIDTHS[1] * SCROLL_ZONE_WIDTH + 10);
			row.attachChild(nameText);

			final Guild guild = user.getGuild();
			// A player with no guild shows 无.
			final Text guildText = new LomText(0, rowY, guild == null ? "无" : guild.getName(), nameFont);
			leftAlignEntity(guildText, columnCentre(2) - 0.5f * HEADBAR_WIDTHS[2] * SCROLL_ZONE_WIDTH + 10);
			row.attachChild(guildText);

			// Icon 40 px left of the might column's centre and the number starting 15 px left of
			// it: with centre 576.375 that is 536.375 and 561.375.
			row.attachChild(createACImageSprite(TextureEnum.COMMON_MIGHT_ICON, columnCentre(3) - 40, rowY));
			final Text mightText = new Text(0, rowY, infoFont, String.valueOf(opponent.getMight()), vbom);
			leftAlignEntity(mightText, columnCentre(3) - 15);
			row.attachChild(mightText);

			final LomButtonSprite challengeButton = createACLomCommonButton(columnCentre(4), rowY, "挑战");
			// Usable only while it lies over the list's visible part.
			challengeButton.setPredicate(new Predicate<Sprite>() {
				@Override
				public boolean apply(Sprite buttonSprite) {
					// Tests the button against the touch area's bounds each time it is called.
					return touchArea.collidesWith(buttonSprite);
				}
			});
			challengeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
					// user is captured per row, so each button challenges its own opponent.
					challenge(user);
				}
			});
			row.attachChild(challengeButton);
			registerTouchArea(challengeButton);
			challengeButtons.add(challengeButton);

			scrollZone.attachRow(row);
		}

		// The list's touch area goes after the rows' buttons, as in the hotel's lists.
		unregisterTouchArea(touchArea);
		// Unregistering first keeps one registration of the touch area, behind every row button,
		// through each rebuild.
		registerTouchArea(touchArea);

		// The state texts are redrawn with the rows, since a reload can change both.
		showState();
	}

	private void showState() {
		// Read from the storeroom on every call, so a change shows at the next redraw, within a
		// second through the timer.
		ticketText.setText("门票：" + storeroom.getTicket());
		leftAlignEntity(ticketText, 30);

		final int continuousWinTime = arenaInfo.getContinuousWinRemainTime();
		// A remaining time of 0 shows 未开启; the timer never takes it below 0.
		continuousWinText.setText("连胜奖励："
				+ (continuousWinTime > 0 ? DateUtils.formatRemainTime(continuousWinTime) : "未开启"));
		leftAlignEntity(continuousWinText, 220);

		final int refreshTime = arenaInfo.getRefreshRemainTime();
		// A remaining time of 0 shows 可用, and refresh then costs nothing.
		refreshText.setText("免费刷新：" + (refreshTime > 0 ? DateUtils.formatRemainTime(refreshTime) : "可用"));
		leftAlignEntity(refreshText, 190);
	}

	/**
	 * A challenge takes a ticket: with one, the battle is fought from the pre-battle screen; without,
	 * the ticket dialog sells one (or sends the player to recharge), and the challenge goes on once it
	 * is bought.
	 */
	private void challenge(final User opponent) {
		// The storeroom is checked on every call, so the purchase callback can call challenge
		// again.
		if (storeroom.getTicket() > 0) {
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new PreBattleScene(activity, opponent, BattleType.Arena, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean won) {
								// The battle was fought on the server, which took the ticket.
								storeroom.setTicket(storeroom.getTicket() - 1);
								activity.getGameHub().needSmallChatRoom(true);
								// Reloads without asking for a free refresh, so rows and
								// countdowns show the state after the battle.
								loadArenaInfo(false);
							}
						});
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} else {
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new UseArenaTicketScene(activity, rechargeSprite, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean bought) {
								// Only a purchase redraws and retries; otherwise the screen stays
								// as it was.
								if (bought) {
									rechargeSprite.refreshDiamond();
									showState();
									// Goes back through challenge so the ticket count is checked
									// again before the battle.
									challenge(opponent);
								}
							}
						});
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	/**
	 * Draws new opponents: for free once the countdown has run out, else through the dialog that
	 * counts down and sells a refresh.
	 */
	private void refresh() {
		final int refreshTime = arenaInfo.getRefreshRemainTime();
		// Example: with 0 seconds left the server draws new opponents for free; with 125 left the
		// dialog opens with 125.
		if (refreshTime <= 0) {
			loadArenaInfo(true);
			return;
		}
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					// Gets the remaining time read when the button was pressed.
					return new UseArenaRefreshScene(activity, refreshTime, rechargeSprite, new IParamCallback<Boolean>() {
						@Override
						public void onCallback(Boolean refreshed) {
							if (refreshed) {
								rechargeSprite.refreshDiamond();
								// false: no free refresh is asked of the server here, only a fetch
								// of the current state.
								loadArenaInfo(false);
							}
						}
					});
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private void buyContinuousWin() {
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new UseContinuousWinScene(activity, rechargeSprite, new IParamCallback<Integer>() {
						@Override
						public void onCallback(Integer remainTime) {
							// A time of 0 or less means nothing was bought; a positive time
							// replaces the countdown, which the timer then lowers each second.
							if (remainTime > 0) {
								arenaInfo.setContinuousWinRemainTime(remainTime);
								rechargeSprite.refreshDiamond();
								showState();
							}
						}
					});
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Fetches the arena state anew and shows it; with freeRefresh, after the server has drawn new
	 * opponents for free.
	 */
	private void loadArenaInfo(final boolean freeRefresh) {
		// workToDo makes the server calls and onComplete shows the outcome; the two share info and
		// exception through this callback's fields.
		exeAsyncTask(new IAsyncCallback() {
			private UserArenaInfo info;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					// With freeRefresh, the fetch runs only if ArenaUtils.refresh returns 0; any
					// other value leaves info null and onComplete alerts. Without freeRefresh only
					// the fetch runs.
					if (!freeRefresh || ArenaUtils.refresh() == 0) {
						info = ArenaUtils.getUserArenaInfo();
					}
				} catch (LomServerCommunicateException e) {
					// Kept for onComplete, which reports it through alertNetworkError.
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (exception != null) {
					alertNetworkError(exception);
				} else if (info == null) {
					alert("刷新失败，请稍后再试！");
				} else {
					// arenaInfo changes only on success, so after a failure the old rows and
					// countdowns stay.
					arenaInfo = info;
					showArenaInfo();
				}
			}
		});
	}

	/**
	 * The head bar along the board's top, one title per column.
	 */
	private void createHeadBar(IEntity board) {
		// Sits at the board's top edge: its y is the board's height minus its own.
		final Sprite optionBackground = createALBImageSprite(TextureEnum.GUILD_OPTION_BG, 0, board.getHeight()
				- TextureEnum.GUILD_OPTION_BG.getHeight());
		board.attachChild(optionBackground);

		final float optionY = 0.5f * optionBackground.getHeight();
		for (int i = 0; i < HEADBAR.length; i++) {
			final Text title = new Text(columnCentre(i), optionY, headBarFont, HEADBAR[i], vbom);
			title.setColor(-477871);
			optionBackground.attachChild(title);
			// Separators go only between columns.
			if (i < HEADBAR.length - 1) {
				// The separator sits on the right edge of column i, its centre plus half its
				// width: for i = 0, 39.75 + 39.75 = 79.5.
				optionBackground.attachChild(createACImageSprite(TextureEnum.GUILD_OPTION_LINE, columnCentre(i)
						+ 0.5f * HEADBAR_WIDTHS[i] * SCROLL_ZONE_WIDTH, 2 + optionY));
			}
		}
	}

	/**
	 * The centre of column i across the list.
	 */
	private static float columnCentre(int i) {
		// Adds the widths of the columns before i and half of column i, then scales by the zone
		// width: for i = 2, (0.1 + 0.3 + 0.125) × 795 = 417.375. i must lie in 0..4, or the array
		// lookup throws.
		float left = 0;
		for (int j = 0; j < i; j++) {
			left += HEADBAR_WIDTHS[j];
		}
		return (left + 0.5f * HEADBAR_WIDTHS[i]) * SCROLL_ZONE_WIDTH;
	}
}
