/*
 * Builds the guild town screen: a background, one sprite and one hidden highlight overlay per
 * built building, action buttons that depend on guild membership, admin rights and war state, a
 * war countdown, and a card avatar on the garrisoned building. The town and garrison data come
 * from GuildBuildingUtils.enterTown() and GarrisonUtils.userInfo() as fields, so they are ready
 * before the constructor calls init(). Touches on building sprites open a child scene, and that
 * scene reports back through a numeric callback that upgrades a building or starts or ends a
 * garrison. The isGarrisoning flag gates nearly every action, including leaving the scene.
 */
package com.symenix.scene;

import com.google.common.collect.Maps;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;
import com.symenix.entity.building.Building;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.building.GuildTown;
import com.symenix.entity.building.GuildTownWarInfo;
import com.symenix.entity.building.UserGarrisonInfo;
import com.symenix.entity.engine.CardAvatar;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonAsyncButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.war.War;
import com.symenix.util.ConfigUtils;
import com.symenix.util.DateUtils;
import com.symenix.util.GarrisonUtils;
import com.symenix.util.GuildBuildingUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.WarUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Stack;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;

public class GuildBuildingScene extends BaseScene {

	/**
	 * Countdown label format; %s receives the text from DateUtils.formatRemainTime for the
	 * remaining war time.
	 */
	private static final String WAR_COUNTDOWN_DF = "战争开始倒计时：%s";

	/**
	 * 定义各建筑物的多边形形状
	 */
	// 魔法公会
	public static final float[] MAGEGUILD_VERTICES = { 933F, 381F, 1013F, 394F,
			1130F, 360F, 1129F, 246F, 1027F, 167F, 927F, 166F, 928F, 285F };

	// 警卫室
	public static final float[] GUARDHOUSE_VERTICES = { 518F, 392F, 863F, 386F,
			861F, 283F, 534F, 270F };

	// 荣誉厅
	public static final float[] HONORHALL_VERTICES = { 619F, 154F, 680F, 220F,
			745F, 231F, 831F, 158F, 715F, 112F };

	// 祝福水池
	public static final float[] BLESSINGPOND_VERTICES = { 559F, 416F, 862F,
			633F, 997F, 496F, 1003F, 451F, 930F, 380F };

	// 炼金工房
	public static final float[] ALCHEMYWORKSHOP_VERTICES = { 350F, 468F, 548F,
			475F, 506F, 382F, 451F, 338F, 350F, 344F };

	// 特殊
	public static final float[] SPECIAL_VERTICES = { 753F, 1F, 877F, 152F,
			1027F, 129F, 1131F, 186F, 1131F, 1F };
	/**
	 * Shared session, used for guild membership and admin checks and for the quest status that
	 * backToTown and quitAndStartQuest switch.
	 */
	private final GameUserSession session = GameUserSession.getInstance();
	/**
	 * Building data keyed by type, filled in init from guildTown and updated by the build
	 * callback; the upgrade case of the menu callback reads and changes it.
	 */
	private final Map<GuildBuildingType, Building> buildingMap = Maps
			.newHashMap();
	/**
	 * The sprite currently shown for each building type; it is used for touch hit tests and as the
	 * parent of the garrison avatar, and createGuildBuilding replaces the entry while hiding the
	 * old sprite.
	 */
	private final Map<GuildBuildingType, Sprite> buildingSpriteMap = Maps
			.newHashMap();
	/**
	 * Highlight overlays, one per building type, kept at alpha 0 and raised to 1 while a touch is
	 * held on that building.
	 */
	private final Map<GuildBuildingType, Sprite> buildingFcsSpriteMap = Maps
			.newHashMap();
	/**
	 * Placed 8 pixels in from the right edge and 4 up from the bottom; the same instance is handed
	 * to the building and marketplace child scenes.
	 */
	private final RechargeButton rechargeSprite = new RechargeButton(
			simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8,
			cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
	/**
	 * True while the user garrisons a building; it blocks building, leaving, town and quest
	 * actions and other buildings' menus.
	 */
	private boolean isGarrisoning = false;
	private final LomFont detailsFont = fontFactory.newLomFont(
			FontEnum.Default, 26);
	/**
	 * Built once from the first card of the first party and moved between building sprites by
	 * displayAvatar and hideAvatar.
	 */
	private final Sprite avatar = createAvatar();
	/**
	 * Instance field initializers run after super(activity) returns and before the constructor
	 * body, so init() can read this value.
	 */
	private final GuildTown guildTown = GuildBuildingUtils
			.enterTown().getData();
	private final UserGarrisonInfo userGarrisonInfo = GarrisonUtils
			.userInfo().getData();
	/**
	 * Stays null unless the invite condition in init holds; the countdown timer checks for null
	 * before hiding it.
	 */
	private LomButtonSprite inviteAllyButton;

	public GuildBuildingScene(GameActivity activity) throws IOException,
			LomServerCommunicateException {
		super(activity);

		// Must come before displayAvatar below, because displayAvatar looks up the building sprite
		// that init puts into buildingSpriteMap.
		this.init();

		// Restores a garrison that was already running when the scene opened, so the flag and
		// avatar match the server data.
		if (userGarrisonInfo.isStarted()) {
			isGarrisoning = true;
			displayAvatar(userGarrisonInfo.getBuildingType());
		}

		// 设置主程序所处场景状态
		if (session.getQuestStatus() == GameUserSession.QuestStatus.Home) {
			// Only a Home status is switched to Guild; any other status, such as Quest, is kept.
			session.setQuestStatus(GameUserSession.QuestStatus.Guild);
		}
	}

	/**
	 * Draws the whole screen: background, conditional buttons, war info, recharge button and
	 * building sprites, then installs the touch handler and sorts children by z-index.
	 */
	@Override
	protected void init() throws LomServerCommunicateException {
		Sprite bgSprite = createALBImageSprite(TextureEnum.GUILD_BUILDING_BG,
				0, 0);
		Background background = new SpriteBackground(bgSprite);
		setBackground(background);

		// 返回城镇
		if (session.isInGuild(guildTown.getGuild())) {
			// Only members of this town's guild get a button back to the town.
			final LomButtonSprite townButton = createALBLomButtonSprite(
					TextureEnum.QUEST_TOWN_BUTTON,
					TextureEnum.QUEST_TOWN_BUTTON, simulatedLeftX + 2,
					cameraHeight - TextureEnum.QUEST_TOWN_BUTTON.getHeight());
			townButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					backToTown();
				}
			});
			// A z-index of 1000 keeps the button above the building sprites once sortChildren
			// runs.
			townButton.setZIndex(1000);
			attachChild(townButton);
			registerTouchArea(townButton);
		}

		// 立即开始任务
		boolean allNormalBuildingBuilt = false;
		// A town with a special building type also gets the guidepost button that leaves and
		// starts a quest.
		if (guildTown.getSpecialBuildingType() != null) {
			final LomButtonSprite quitAndStartQuestButton = createALBLomButtonSprite(
					TextureEnum.GUILD_BUILDING_GUIDEPOST,
					TextureEnum.GUILD_BUILDING_GUIDEPOST_FCS, 572, 0);
			quitAndStartQuestButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					quitAndStartQuest();
				}
			});
			quitAndStartQuestButton.setZIndex(1000);
			attachChild(quitAndStartQuestButton);
			registerTouchArea(quitAndStartQuestButton);

			// 已建造的建筑物数量
			if (guildTown.getBuildings().size() >= (GuildBuildingType.values().length - 2)) {
				// The build button is hidden once the built count reaches two fewer than the
				// number of GuildBuildingType constants (three fewer without a special type); for
				// example, with 10 constants that is 8 or 7 buildings.
				allNormalBuildingBuilt = true;
			}
		} else {
			if (guildTown.getBuildings().size() >= (GuildBuildingType.values().length - 3)) {
				allNormalBuildingBuilt = true;
			}
		}

		// 建造
		int buttonY = 130;
		// Right-hand buttons stack upward: buttonY starts at 130 and grows by 80 for each button
		// added, so the first sits at cameraHeight - 130, the next at cameraHeight - 210, then
		// cameraHeight - 290.
		if (session.isGuildAdmin(guildTown.getGuild()) && !allNormalBuildingBuilt) {
			final LomButtonSprite buildButton = createALBLomCommonButton(
					simulatedRightX - 150, cameraHeight - buttonY, "建造");
			buttonY += 80;
			attachChild(buildButton);
			registerTouchArea(buildButton);
			buildButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

				@Override
				public void onClick(Sprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);

					// Checked at click time, because a garrison can start after the button was
					// created.
					if (isGarrisoning) {
						alert("驻守期间不能进行其他操作!");
						return;
					}

					// The build scene gets the current building list and calls back with the
					// chosen type; the callback then adds a level-1 Building to both guildTown and
					// buildingMap and draws it with an animation.
					ResourceManager.getInstance().setChildScene(
							GuildBuildingScene.this,
							new ICreateSceneCallback<BaseScene>() {
								@Override
								public BaseScene onCallback()
										throws LomServerCommunicateException {
									try {
										return new GuildBuildingBuildScene(
												activity,
												guildTown.getBuildings(),
												new IParamCallback<GuildBuildingType>() {
													@Override
													public void onCallback(
															GuildBuildingType buildingType) {
														Building building = new Building();
														building.setBuildingType(buildingType);
														building.setLevel(1);

														guildTown.getBuildings()
																.add(building);
														buildingMap
																.put(buildingType,
																		building);
														createGuildBuilding(building);
													}
												});
									} catch (IOException e) {
										throw new RuntimeException(e);
									}
								}
							});
				}
			});
		}

		// 战争信息
		GuildTownWarInfo warinfo = guildTown.getWarInfo();
		if (warinfo != null) {
			showWarInfo(warinfo);

			// 参战
			if (warinfo.getParticipantStatus() == GuildTownWarInfo.ParticipantStatus.Pendding) {
				// Shown only while the user's participation is pending; the async button runs the
				// join request off the UI path and passes the response to onCallback.
				final LomCommonAsyncButton<War> joinButton = createALBLomCommonAsyncButton(
						simulatedRightX - 150, cameraHeight - buttonY, "参战");
				buttonY += 80;
				attachChild(joinButton);
				registerTouchArea(joinButton);
				joinButton
						.setAsyncButtonListener(new LomCommonAsyncButton.AsyncButtonListener<War>() {

							@Override
							public LomResponse<War> execute()
									throws LomServerCommunicateException {
								return WarUtils.join(warinfo.getWarId());
							}

							@Override
							public void onCallback(LomResponse<War> response) {
								int status = response.getStatus();
								// Status 0 means the join worked: the button is hidden and its
								// touch area removed so it cannot be pressed twice, and the local
								// status becomes Joined; status 1 means the request has expired.
								if (status == 0) {
									alert("参战成功！");
									joinButton.setVisible(false);
									unregisterTouchArea(joinButton);
									warinfo.setParticipantStatus(GuildTownWarInfo.ParticipantStatus.Joined);
								} else if (status == 1) {
									alert("此请求已失效！");
								} else {
									alert("错误！");
								}
							}
						});
			}

			// 邀请盟友: while the war counts down, the admin of a side's own guild invites allies.
			if (warinfo.getParticipantStatus() == GuildTownWarInfo.ParticipantStatus.NotApplicable
					&& session.isGuildAdmin(guildTown.getGuild()) && warinfo.getTime() > 0) {
				// Kept in a field so the countdown timer can hide it and remove its touch area
				// when the war starts.
				inviteAllyButton = createALBLomCommonButton(simulatedRightX - 150, cameraHeight - buttonY, "邀请盟友");
				buttonY += 80;
				attachChild(inviteAllyButton);
				registerTouchArea(inviteAllyButton);
				inviteAllyButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
					@Override
					public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
						ResourceManager.getInstance().setChildScene(GuildBuildingScene.this,
								new ICreateSceneCallback<BaseScene>() {
									@Override
									public BaseScene onCallback() throws LomServerCommunicateException {
										try {
											return new WarInviteAllyScene(activity);
										} catch (IOException e) {
											throw new RuntimeException(e);
										}
									}
								});
					}
				});
			}
		}

		// Attached before the buildings, and like them it is ordered by sortChildren at the end of
		// init.
		attachChild(rechargeSprite);
		registerTouchArea(rechargeSprite);

		// init guild building
		for (Building building : guildTown.getBuildings()) {
			// Each saved building gets its sprite pair at its level's textures before its data is
			// indexed by type.
			initGuildBuilding(building);
			buildingMap.put(building.getBuildingType(), building);
		}

		// On touch down, the first building sprite containing the point gets its overlay shown; on
		// touch up, every overlay is hidden and the menu opens for the first building containing
		// the point. A drag that ends on a different building opens that one. HashMap iteration
		// order decides the winner when sprites overlap.
		setOnSceneTouchListener(new IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				float x = pSceneTouchEvent.getX();
				float y = pSceneTouchEvent.getY();

				if (pSceneTouchEvent.isActionDown()) {
					for (Map.Entry<GuildBuildingType, Sprite> buildingEntry : buildingSpriteMap
							.entrySet()) {
						GuildBuildingType guildBuildingType = buildingEntry
								.getKey();
						Sprite buildingSprite = buildingEntry.getValue();
						if (buildingSprite.contains(x, y)) {
							buildingFcsSpriteMap.get(guildBuildingType)
									.setAlpha(1f);
							break;
						}
					}
				} else if (pSceneTouchEvent.isActionUp()) {
					for (Sprite sprite : buildingFcsSpriteMap.values()) {
						sprite.setAlpha(0f);
					}

					for (Map.Entry<GuildBuildingType, Sprite> buildingEntry : buildingSpriteMap
							.entrySet()) {
						GuildBuildingType guildBuildingType = buildingEntry
								.getKey();
						Sprite buildingSprite = buildingEntry.getValue();
						if (buildingSprite.contains(x, y)) {
							triggerMenu(guildBuildingType);
							break;
						}
					}
				}

				// Returning true marks every scene touch as handled, including ones that miss all
				// buildings.
				return true;
			}

		});
		// With binding on action down, move and up events keep going to the touch area that got
		// the down event, so a drag off a button stays with that button.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);

		// Applies the z-index of 1000 set on the buttons above.
		sortChildren();
	}

	/**
	 * Opens the menu scene for a touched building and applies the result code it sends back.
	 */
	private void triggerMenu(final GuildBuildingType guildBuildingType) {
		// While garrisoned, only the garrisoned building's menu may open.
		if (isGarrisoning
				&& userGarrisonInfo.getBuildingType() != guildBuildingType) {
			alert("驻守期间不能进行其他操作!");
			return;
		}

		GuildTownWarInfo warinfo = guildTown.getWarInfo();
		// Special buildings are locked whenever the town has war info, even before the countdown
		// ends.
		if (warinfo != null && guildBuildingType.isSpecial()) {
			alert("公会正处于战争中，暂时无法使用!");
			return;
		}

		// Result codes: 1 upgrades the building, 2 starts a garrison on it, 3 ends the garrison;
		// any other value only re-enables the small chat room.
		final IParamCallback<Integer> guildBuildingInfoCallback = new IParamCallback<Integer>() {
			@Override
			public void onCallback(Integer param) {
				// 重新启用聊天窗口
				activity.getGameHub().needSmallChatRoom(true);

				switch (param) {
				case 1:
					Building building = buildingMap.get(guildBuildingType);
					int maxLevel = ConfigUtils
							.getInt("guildBuildingCost.maxLevel");
					// The level is clamped to the configured maximum; for example, with maxLevel 5
					// a level 4 building becomes 5 and a level 5 building stays 5.
					building.setLevel(building.getLevel() >= maxLevel ? maxLevel
							: (building.getLevel() + 1));

					createGuildBuilding(building);
					break;

				case 2:
					userGarrisonInfo.setStarted(true);
					userGarrisonInfo.setBuildingType(guildBuildingType);
					isGarrisoning = true;
					displayAvatar(guildBuildingType);
					break;

				case 3:
					userGarrisonInfo.setStarted(false);
					isGarrisoning = false;
					hideAvatar();
					break;
				}
			}
		};

		// 对于市场
		if (guildBuildingType == GuildBuildingType.Marketplace) {
			// The marketplace has its own scene; every other type uses the generic building info
			// scene, and both get the same result callback.
			ResourceManager.getInstance().setChildScene(this,
					new ICreateSceneCallback<BaseScene>() {
						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							try {
								return new MarketplaceScene(activity,
										guildTown, rechargeSprite,
										guildBuildingInfoCallback);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
					});
		} else {
			ResourceManager.getInstance().setChildScene(this,
					new ICreateSceneCallback<BaseScene>() {
						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							try {
								return new GuildBuildingInfoScene(activity,
										guildTown, guildBuildingType,
										rechargeSprite, guildBuildingInfoCallback);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
					});
		}
	}

	/**
	 * Creates the base sprite and its hidden highlight overlay at the position stored on the
	 * building type, using textures for the building's level; the overlay is attached second.
	 */
	private void initGuildBuilding(Building building) {
		GuildBuildingType buildingType = building.getBuildingType();
		TextureEnum buildingEnum = GuildBuildingUtils.getBuildingEnum(
				buildingType, building.getLevel());
		Sprite buildingSprite = createALBImageSprite(buildingEnum,
				buildingType.getX(), buildingType.getY());
		attachChild(buildingSprite);
		buildingSpriteMap.put(buildingType, buildingSprite);

		TextureEnum buildingFcsEnum = GuildBuildingUtils.getBuildingFcsEnum(
				buildingType, building.getLevel());
		Sprite buildingFcsSprite = createALBImageSprite(buildingFcsEnum,
				buildingType.getX(), buildingType.getY());
		buildingFcsSprite.setAlpha(0f);
		attachChild(buildingFcsSprite);
		buildingFcsSpriteMap.put(buildingType, buildingFcsSprite);
	}

	/**
	 * Redraws a building after it is built or upgraded: the old base sprite is hidden but stays
	 * attached, a new one fades in over 1 second, and a highlight overlay flashes over it.
	 */
	private void createGuildBuilding(Building building) {
		LomSoundManager.getInstance().play(SoundEnum.BUILDING);

		GuildBuildingType buildingType = building.getBuildingType();

		Sprite oldBuildingSprite = buildingSpriteMap.get(buildingType);
		if (oldBuildingSprite != null) {
			oldBuildingSprite.setVisible(false);
		}
		
		// 建筑
		Sprite buildingSprite = createALBImageSprite(GuildBuildingUtils
				.getBuildingEnum(buildingType, building.getLevel()),
				buildingType.getX(), buildingType.getY());
		buildingSprite.setAlpha(0f);
		attachChild(buildingSprite);
		buildingSpriteMap.put(buildingType, buildingSprite);
		AlphaModifier buildingAlphaModifier = new AlphaModifier(1, 0, 1);
		buildingSprite.registerEntityModifier(buildingAlphaModifier);

		// 动画 - 建设中
		Sprite buildingFcsSprite = createALBImageSprite(GuildBuildingUtils
				.getBuildingFcsEnum(buildingType, building.getLevel()),
				buildingType.getX(), buildingType.getY());
		buildingFcsSprite.setAlpha(0f);
		attachChild(buildingFcsSprite);
		buildingFcsSpriteMap.put(buildingType, buildingFcsSprite);
		AlphaModifier fcsShowModifier = new AlphaModifier(1f, 0f, 1f);
		DelayModifier fcsDelayModifier = new DelayModifier(0.5f);
		AlphaModifier fcsHideModifier = new AlphaModifier(0.5f, 1f, 0f);
		// The overlay fades in over 1 s, holds for 0.5 s and fades out over 0.5 s, so the flash
		// lasts 2 s and ends at alpha 0, ready for touch highlighting.
		IEntityModifier fcsModifier = new SequenceEntityModifier(
				fcsShowModifier, fcsDelayModifier, fcsHideModifier);
		buildingFcsSprite.registerEntityModifier(fcsModifier);

		// Needed because the new sprites are attached after the buttons, and sorting keeps the
		// z-index 1000 buttons on top.
		sortChildren();
	}

	/**
	 * With time left, shows a red countdown that ticks down once per second and opens the battle
	 * when it reaches zero; with no time left, the battle opens right away.
	 */
	private void showWarInfo(final GuildTownWarInfo warInfo) {
		if (warInfo.getTime() > 0) {
			String countdownStr = String.format(WAR_COUNTDOWN_DF,
					DateUtils.formatRemainTime((int) warInfo.getTime()));
			final Text countdownText = new LomText(cameraCenterX, cameraHeight
					- 20, countdownStr, 20, detailsFont);
			countdownText.setColor(Color.RED);

			// Applied again on every tick, because the text width changes as the remaining time
			// changes.
			leftAlignEntity(countdownText, cameraCenterX - 150);
			attachChild(countdownText);

			// 自定义定时器
			TimerHandler timerHandler = new TimerHandler(1,
					new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							// Only the local warInfo copy is decremented; for example, a time of 3
							// shows 2 and then 1, and on the third tick it reaches 0 and the
							// battle opens.
							warInfo.setTime(warInfo.getTime() - 1);
							if (warInfo.getTime() > 0) {
								// 更新UI
								String countdownStr = String.format(WAR_COUNTDOWN_DF,
										DateUtils.formatRemainTime((int) warInfo.getTime()));
								countdownText.setText(countdownStr);
								leftAlignEntity(countdownText, cameraCenterX - 150);

								// 重置
								pTimerHandler.reset();
							} else {
								countdownText.setVisible(false);
								// The war has begun: allies can no longer be invited.
								if (inviteAllyButton != null) {
									inviteAllyButton.setVisible(false);
									unregisterTouchArea(inviteAllyButton);
								}
								displayWarBattle(warInfo.getWarId());
							}
						}
					});

			registerEngineUpdateHandler(timerHandler);
		} else { // 进入战斗画面
			displayWarBattle(warInfo.getWarId());
		}
	}

	/**
	 * Opens the war scene for the given id as a child scene; when the war scene reports its
	 * result, sceneBack returns to this town.
	 */
	private void displayWarBattle(final int warId) {
		ResourceManager.getInstance().setChildScene(GuildBuildingScene.this,
				new ICreateSceneCallback<BaseScene>() {
					@Override
					public BaseScene onCallback()
							throws LomServerCommunicateException {
						try {
							return new WarScene(activity, warId,
									new IParamCallback<Boolean>() {
										@Override
										public void onCallback(Boolean param) {
											// 返回公会城
											ResourceManager.getInstance()
													.sceneBack();
										}
									});
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				});
	}

	/**
	 * The changes run on the engine's update thread so they do not touch the scene graph while the
	 * engine walks it.
	 */
	private void displayAvatar(final GuildBuildingType guildBuildingType) {
		final Sprite buildingSprite = buildingSpriteMap.get(guildBuildingType);

		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// An entity can have only one parent, so the avatar is detached from any earlier
				// building before it is attached again.
				avatar.detachSelf();
				// 设置坐标
				avatar.setPosition(buildingSprite.getWidth() * 0.5f,
						buildingSprite.getHeight() * 0.5f);
				// 在驻守的建筑上显示卡片头像
				buildingSprite.attachChild(avatar);
			}
		});
	}

	private void hideAvatar() {
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				avatar.detachSelf();
			}
		});
	}

	/**
	 * The avatar is a 50x50 CardAvatar of the first card in the first party.
	 */
	private Sprite createAvatar() {
		GameUserSession session = GameUserSession.getInstance();
		PartyInfo myPartyInfo = session.getPartyInfo();
		Party[] myParties = myPartyInfo.getParties();

		// 第一个队伍的第一张卡片为队长
		Card myLeader = myParties[0].getCards()[0];
		Sprite avatarSprite = new CardAvatar(0, 0, 50, 50, myLeader,
				GuildBuildingScene.this);

		return avatarSprite;
	}

	@Override
	protected void playAnimation() {
	}

	/**
	 * While garrisoned, shows an alert and returns false; otherwise it switches back to the main
	 * playlist and returns true.
	 */
	@Override
	public boolean sceneBack() throws LomServerCommunicateException {
		if (isGarrisoning) {
			alert("驻守期间不能进行其他操作!");
			return false;
		} else {
			LomMusicPlayListManager.getInstance().stopMusic();
			LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.MAIN);
			return true;
		}
	}

	/**
	 * Called when the scene becomes current again, such as after a child scene closes, so the
	 * small chat room comes back.
	 */
	@Override
	public void updateScene() throws LomServerCommunicateException {
		// 重新启用聊天窗口
		activity.getGameHub().needSmallChatRoom(true);
	}

	@Override
	public void leaveScene() {
	}

	/**
	 * Asks the server to go home in the background, then adjusts the breadcrumb stack so that
	 * going back lands on the guild scene.
	 */
	private void backToTown() {
		if (isGarrisoning) {
			alert("驻守期间不能进行其他操作!");
			return;
		}

		IAsyncCallback asyncCallback = new IAsyncCallback() {
			// workToDo stores any server error here, and onComplete reads it to choose between the
			// network alert and the scene change.
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					QuestUtils.home(GuildBuildingScene.this.activity);
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (null != exception) {
					alertNetworkError(exception);
				} else {
					// 场景回退
					Stack<SceneEnum> breadcrumbs = ResourceManager
							.getInstance().getBreadcrumbs();
					// The entry just below the top is the scene this one was opened from; this
					// needs at least two breadcrumbs.
					SceneEnum previousSceneEnum = breadcrumbs.get(breadcrumbs
							.size() - 2);
					if (previousSceneEnum == SceneEnum.Quest) {
						// Coming from Quest, the top two entries are rewritten, for example [...,
						// Quest, GuildBuilding] to [..., Guild, GuildBuilding], so the entry below
						// this scene is Guild when sceneBack is called.
						breadcrumbs.pop();
						breadcrumbs.pop();
						breadcrumbs.push(SceneEnum.Guild);
						breadcrumbs.push(SceneEnum.GuildBuilding);

						ResourceManager.getInstance().sceneBack();
					} else if (previousSceneEnum == SceneEnum.Guild) {
						ResourceManager.getInstance().sceneBack();
					}

					// 设置主程序所处场景状态
					session.setQuestStatus(GameUserSession.QuestStatus.Home);
				}
			}
		};

		exeAsyncTask(asyncCallback);
	}

	/**
	 * Mirrors backToTown: it starts a quest on the server, then rewrites a Guild entry below this
	 * scene into Quest so that going back lands on the quest scene.
	 */
	private void quitAndStartQuest() {
		if (isGarrisoning) {
			alert("驻守期间不能进行其他操作!");
			return;
		}

		final IAsyncCallback asyncCallback = new IAsyncCallback() {
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					GuildBuildingUtils.startQuest(GuildBuildingScene.this.activity);
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (null != exception) {
					alertNetworkError(exception);
				} else {
					// 场景回退
					Stack<SceneEnum> breadcrumbs = ResourceManager
							.getInstance().getBreadcrumbs();
					SceneEnum previousSceneEnum = breadcrumbs.get(breadcrumbs
							.size() - 2);
					// Coming from Quest, the stack already has the right shape, so a plain
					// sceneBack is enough.
					if (previousSceneEnum == SceneEnum.Quest) {
						ResourceManager.getInstance().sceneBack();
					} else if (previousSceneEnum == SceneEnum.Guild) {
						breadcrumbs.pop();
						breadcrumbs.pop();
						breadcrumbs.push(SceneEnum.Quest);
						breadcrumbs.push(SceneEnum.GuildBuilding);

						ResourceManager.getInstance().sceneBack();
					}

					// 设置主程序所处场景状态
					session.setQuestStatus(GameUserSession.QuestStatus.Quest);
				}
			}
		};

		exeAsyncTask(asyncCallback);
	}
}
