/*
 * Shows a modal dialog for one guild building. The constructor loads the building from the server,
 * and init then draws a dimmed backdrop and a framed panel with the title, description, image and
 * type-specific details, each read from config keys built from the building's level. Buttons start
 * or stop a garrison, upgrade the building, open the alchemy stock, buy the resource workshop
 * boost, or save the marketplace guild tax rate. Each server action runs through exeAsyncTask:
 * workToDo makes the call and stores either the response or the exception, and onComplete alerts
 * or reports an integer code to the caller's callback before leaving the scene. The codes are 0
 * for close, buy or save, 1 for upgrade, 2 for garrison started and 3 for garrison stopped.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.GarrisonItem;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.UserProperties;
import com.symenix.entity.building.Building;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.building.GuildTown;
import com.symenix.entity.building.Marketplace;
import com.symenix.entity.building.UserGarrisonInfo;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.EntityUtils;
import com.symenix.util.GarrisonUtils;
import com.symenix.util.GuildBuildingUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MarketplaceUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.ResourceWorkshopUtils;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

public class GuildBuildingInfoScene extends BaseScene
{
	/**
	 * Singletons are fetched once when the scene is built and shared by init and every async
	 * handler.
	 */
	private final EntityFactory etFactory = EntityFactory.getInstance();
	private final GameUserSession session = GameUserSession.getInstance();
	/**
	 * Holds the same properties object for the scene's whole lifetime: resourceWorkshopBuy
	 * compares its coin count against the cost, and doResourceWorkshopBuy lowers it after a
	 * successful purchase.
	 */
	private final UserProperties userProps = session.getUserProps();
	
	/**
	 * One font instance is shared by all body text in the panel, while titles and button labels
	 * use a bold font created in init.
	 */
	private final LomFont detailsFont = fontFactory.newLomFont(FontEnum.Default, 28);
	/**
	 * This is the working copy of the marketplace guild tax rate. createMarketplaceInfo seeds it
	 * from the server value, the minus and plus touch areas change it, and saveMarketplaceRate
	 * sends it. It stays 0 for every other building type.
	 */
	private int marketGuildRate = 0;
	
	private final GuildTown guildTown;
	private final Building building;
	private final RechargeButton rechargeSprite;
	/**
	 * Receives one integer result code when the scene closes itself, so the caller can tell a
	 * plain close (0) from an upgrade (1), a garrison start (2) or a garrison stop (3).
	 */
	private final IParamCallback<Integer> callback;
	private final BaseDialogFrame frame;
	/**
	 * Horizontal middle of the frame in its own local coordinates, for example 350 for the
	 * 700-wide frame, used to center most texts and buttons.
	 */
	private final float frameCenter;
	
	
	/**
	 * init runs at the end of this constructor, so every final field that init reads must already
	 * be assigned above that call.
	 */
	public GuildBuildingInfoScene(GameActivity activity, GuildTown guildTown, GuildBuildingType guildBuildingType,
			RechargeButton rechargeSprite, final IParamCallback<Integer> callback)
			throws IOException, LomServerCommunicateException
	{
		super(activity);
		
		this.guildTown = guildTown;
		this.rechargeSprite = rechargeSprite;
		
		// 获取建筑属性
		if (guildBuildingType == GuildBuildingType.Marketplace)
		{
			building = MarketplaceUtils.getMarketplace();
		}
		else
		{
			building = GuildBuildingUtils.getBuildingByType(guildBuildingType);
		}
		
		// When no building comes back, the failure is raised as a session-expired server
		// exception, and the scene is never built without data.
		if (building == null)
		{
			throw new LomServerCommunicateException(LomServerCommunicateException.LomServerCommunicateExceptionType.SessionExpired);
		}
		
		this.callback = callback;
		// The 700 by 450 dialog is centered on the camera. It has to exist before init, because
		// nearly all content is attached to it rather than to the scene.
		frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 700, 450, this);
		frameCenter = frame.getWidth() * 0.5f;
		init();
	}

	@Override
	protected void init() throws IOException 
	{
		//背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.4f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);
		
		// Both values are final so the click listeners below can capture them. The listeners call
		// isStarted at click time, but which garrison action the button runs is fixed here, once.
		final GuildBuildingType buildingType = building.getBuildingType();
		final UserGarrisonInfo garrisonInfo = building.getUserGarrisonInfo();
		
		// 标题
		String title = String.format("%s（%s级）", buildingType.getBuildingName(), building.getLevel());
		LomFont titleFont = fontFactory.newLomFont(FontEnum.Bold, 28);
		Text nameText = new LomText(frameCenter, frame.getHeight() - 80, title, titleFont);
		nameText.setColor(0xff330504);
		// The title is constructed at one height and then repositioned with
		// EntityUtils.topAlignEntity against frame height minus 30.
		EntityUtils.topAlignEntity(nameText, frame.getHeight() - 30);
		frame.attachChild(nameText);
		
		// 是否属于公会建筑
		if(session.isInGuild(guildTown.getGuild()) && buildingType.isSpecial() == false)
		{
			// 驻守
			LomButtonSprite garrisonButton = etFactory.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON,
					TextureEnum.COMMON_BUY_BUTTON_FCS, frameCenter, 65);
			frame.attachChild(garrisonButton);
			// A touch area must be registered with the scene for the button to receive clicks, and
			// every button below repeats this step.
			registerTouchArea(garrisonButton);
			
			CharSequence garrisonTextStr;
			if (garrisonInfo.isStarted())
			{
				garrisonTextStr = activity.getText(R.string.guild_building_garrison_cancel);
				garrisonButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
				{
					@Override
					public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
					{
						LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
						stopGarrison(buildingType);
					}
				});
			}
			else
			{
				garrisonTextStr = activity.getText(R.string.guild_building_garrison);
				garrisonButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
				{
					@Override
					public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
					{
						LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
						startGarrison(buildingType);
					}
				});
			}
			// The label is centered in the button's own coordinates because it is attached as the
			// button's child.
			Text garrisonText = new LomText(garrisonButton.getWidth() * 0.5f, garrisonButton.getHeight() * 0.5f,
					garrisonTextStr, titleFont);
			garrisonButton.attachChild(garrisonText);

			
		}
		
		// The maximum level comes from config and is the same for every building type. The upgrade
		// button is hidden once the building reaches it.
		int maxLevel = ConfigUtils.getInt("guildBuildingCost.maxLevel");
		// 是否会长升级
		if (session.isGuildAdmin(guildTown.getGuild()) && building.getLevel() < maxLevel)
		{
			// 升级
			LomButtonSprite upgradeButton = etFactory.createACLomCommonButton(frame.getWidth() - 130, 55,
					activity.getText(R.string.common_upgrade));
			frame.attachChild(upgradeButton);
			registerTouchArea(upgradeButton);
			upgradeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
			{
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
				{
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
					// An upgrade is refused locally while a garrison is running. The alchemy stock
					// button applies the same check.
					if (garrisonInfo.isStarted())
					{
						alert("驻守期间不能进行其他操作!");
					}
					else
					{
						// The child scene is created through a factory callback that may throw
						// only LomServerCommunicateException, so any IOException from building the
						// scene is wrapped in a RuntimeException.
						ResourceManager.getInstance().setChildScene(GuildBuildingInfoScene.this, new ICreateSceneCallback<BaseScene>()
						{
							@Override
							public BaseScene onCallback() throws LomServerCommunicateException 
							{
								try {
									// The confirmation scene lists the cost pack from
									// getUpgradeResourceCost, and upgrade runs only when it
									// reports true.
									return new GuildResourceUseScene(activity, "升级该建筑需要花费如下资源", getUpgradeResourceCost(building),
										new IParamCallback<Boolean>()
										{
											@Override
											public void onCallback(Boolean confirmed)
											{
												if (confirmed)
												{
													// 升级建筑
													GuildBuildingInfoScene.this.upgrade(building.getBuildingType());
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
			});
		}
		
		// 关闭按钮
		frame.bind(this, new IParamCallback<Boolean>()
		{
			@Override
			public void onCallback(Boolean isClosed)
			{
				if (!isClosed)
				{
					callback.onCallback(0);
					ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
				}
			}
		});
		
		// 信息
		TextOptions textOptions = new TextOptions(
				AutoWrap.LETTERS, 600, HorizontalAlign.LEFT, 0);
		Text buildingDescText = new LomText(frameCenter, 250,
				buildingType.getBuildingDesc(), textOptions, detailsFont);
		buildingDescText.setColor(0xff330504);
		frame.attachChild(buildingDescText);
		EntityUtils.topAlignEntity(buildingDescText, frame.getHeight() - 80);
		
		// 建筑图片
		TextureEnum buildingEnum = GuildBuildingUtils.getBuildingEnum(buildingType, building.getLevel());
		Sprite buildingSprite = createACImageSprite(buildingEnum, 150, 220);
		buildingSprite.setScale(0.5f);
		frame.attachChild(buildingSprite);
		
		// 特殊字段
		if (buildingType == GuildBuildingType.Guardhouse)
		{
			// 加成效果
			int effectValue = ConfigUtils.getInt(
					String.format("guildBuildingEffect.guardhouse.effect.%s",
							building.getLevel()));
			Text buildingEffectText = new LomText(frameCenter, 280,
					String.format("防御力加成：%s%%", effectValue), detailsFont);
			buildingEffectText.setColor(0xff330504);
			frame.attachChild(buildingEffectText);
			EntityUtils.leftAlignEntity(buildingEffectText, 250);
			EntityUtils.topAlignEntity(buildingEffectText, frame.getHeight() - 180);
			
			// 驻守资源
			int garrisonValue = ConfigUtils.getInt(
					String.format("guildBuildingGarrison.guardhouse.coin.%s",
							building.getLevel()));
			String garrisonDesc = String.format("驻守：%s金币/分钟", garrisonValue);
			Text garrisonDescText = new LomText(frameCenter, 280,
					garrisonDesc, detailsFont);
			garrisonDescText.setColor(0xff330504);
			frame.attachChild(garrisonDescText);
			EntityUtils.leftAlignEntity(garrisonDescText, 250);
			EntityUtils.topAlignEntity(garrisonDescText, frame.getHeight() - 230);
			
			// The blue status marker appears only while a garrison is running at this building.
			if (garrisonInfo.isStarted())
			{
				Text garrisonStatusText = new LomText(frameCenter, 280,
						"（驻守中）", detailsFont);
				garrisonStatusText.setColor(0xff186af3);
				frame.attachChild(garrisonStatusText);
				EntityUtils.leftAlignEntity(garrisonStatusText, 310);
				EntityUtils.topAlignEntity(garrisonStatusText, frame.getHeight() - 260);
			}
		}
		else if (buildingType == GuildBuildingType.MageGuild)
		{
			// 加成效果
			int effectValue = ConfigUtils.getInt(
					String.format("guildBuildingEffect.mageGuild.effect.%s",
							building.getLevel()));
			Text buildingEffectText = new LomText(frame.getWidth() * 0.5f, 280,
					String.format("魔法加成：%s%%", effectValue), detailsFont);
			buildingEffectText.setColor(0xff330504);
			frame.attachChild(buildingEffectText);
			EntityUtils.leftAlignEntity(buildingEffectText, 250);
			EntityUtils.topAlignEntity(buildingEffectText, frame.getHeight() - 180);
			
			// 驻守资源
			int garrisonValue = ConfigUtils.getInt(
					String.format("guildBuildingGarrison.mageGuild.stamina.%s",
							building.getLevel()));
			// The config value here is a number of hours per stamina bottle, not an amount per
			// hour.
			String garrisonDesc = String.format("驻守：1个精力瓶/%s小时", garrisonValue);
			Text garrisonDescText = new LomText(frame.getWidth() * 0.5f, 280,
					garrisonDesc, detailsFont);
			garrisonDescText.setColor(0xff330504);
			frame.attachChild(garrisonDescText);
			EntityUtils.leftAlignEntity(garrisonDescText, 250);
			EntityUtils.topAlignEntity(garrisonDescText, frame.getHeight() - 230);
			
			if (garrisonInfo.isStarted())
			{
				Text garrisonStatusText = new LomText(frame.getWidth() * 0.5f, 280,
						"（驻守中）", detailsFont);
				garrisonStatusText.setColor(0xff186af3);
				frame.attachChild(garrisonStatusText);
				EntityUtils.leftAlignEntity(garrisonStatusText, 310);
				EntityUtils.topAlignEntity(garrisonStatusText, frame.getHeight() - 260);
			}
		}
		else if (buildingType == GuildBuildingType.HonorHall)
		{
			// 驻守资源
			Text garrisonTitleText = new LomText(frameCenter, 280,
					"驻守：", detailsFont);
			garrisonTitleText.setColor(0xff330504);
			frame.attachChild(garrisonTitleText);
			EntityUtils.leftAlignEntity(garrisonTitleText, 250);
			EntityUtils.topAlignEntity(garrisonTitleText, frame.getHeight() - 200);
			
			int garrisonValue = ConfigUtils.getInt(
					String.format("guildBuildingGarrison.honorHall.continuousWin.%s", building.getLevel()));
			String garrisonDesc;
			// A value of zero or less selects the shorter text, which has no extra-minutes clause.
			if (garrisonValue > 0)
			{
				garrisonDesc = String.format("连胜道具开启后的倒计时停止并且每驻守1小时增加%s分钟连胜时间！", garrisonValue);
			}
			else
			{
				garrisonDesc = "连胜道具开启后的倒计时停止！";
			}
			TextOptions garrisonDescTextOptions = new TextOptions(
					AutoWrap.LETTERS, 350, HorizontalAlign.LEFT);
			Text garrisonDescText = new LomText(frameCenter, 280,
					garrisonDesc, garrisonDescTextOptions, detailsFont);
			garrisonDescText.setColor(0xff330504);
			frame.attachChild(garrisonDescText);
			EntityUtils.leftAlignEntity(garrisonDescText, 330);
			EntityUtils.topAlignEntity(garrisonDescText, frame.getHeight() - 200);
			
			if (garrisonInfo.isStarted())
			{
				Text garrisonStatusText = new LomText(frameCenter, 280,
						"（驻守中）", detailsFont);
				garrisonStatusText.setColor(0xff186af3);
				frame.attachChild(garrisonStatusText);
				EntityUtils.leftAlignEntity(garrisonStatusText, 310);
				EntityUtils.topAlignEntity(garrisonStatusText, frame.getHeight() - 170);
			}
		}
		else if (buildingType == GuildBuildingType.BlessingPond)
		{
			// 驻守资源
			Text garrisonTitleText = new LomText(frameCenter, 280,
					"驻守：", detailsFont);
			garrisonTitleText.setColor(0xff330504);
			frame.attachChild(garrisonTitleText);
			EntityUtils.leftAlignEntity(garrisonTitleText, 250);
			EntityUtils.topAlignEntity(garrisonTitleText, frame.getHeight() - 200);
			
			int garrisonValue = ConfigUtils.getInt(
					String.format("guildBuildingGarrison.blessingPond.buff.%s", building.getLevel()));
			// Only the buff percentage comes from config. The 15 minutes per garrisoned hour is
			// fixed in the text.
			String garrisonDesc = String.format("提升队伍%s%%的攻击力及生命值，每驻守1小时获得15分钟有效时间！", garrisonValue);
			TextOptions garrisonDescTextOptions = new TextOptions(
					AutoWrap.LETTERS, 350, HorizontalAlign.LEFT);
			Text garrisonDescText = new LomText(frameCenter, 280,
					garrisonDesc, garrisonDescTextOptions, detailsFont);
			garrisonDescText.setColor(0xff330504);
			frame.attachChild(garrisonDescText);
			EntityUtils.leftAlignEntity(garrisonDescText, 330);
			EntityUtils.topAlignEntity(garrisonDescText, frame.getHeight() - 200);
		}
		else if (buildingType == GuildBuildingType.AlchemyWorkshop)
		{
			// 加成效果
			int productionTime = ConfigUtils.getInt(
					String.format("guildBuildingEffect.alchemyWorkshop.productionTime.%s",
							building.getLevel()));
			String productionTimeDesc = String.format("每次生产耗时：%s 时", productionTime);
			Text productionTimeDescText = new LomText(frame.getWidth() * 0.5f, 280,
					productionTimeDesc, detailsFont);
			productionTimeDescText.setColor(0xff330504);
			frame.attachChild(productionTimeDescText);
			EntityUtils.leftAlignEntity(productionTimeDescText, 250);
			EntityUtils.topAlignEntity(productionTimeDescText, frame.getHeight() - 180);
			
			// 驻守描述
			int speedUpPercent = ConfigUtils.getInt("guildBuildingGarrison.alchemyWorkshop.speedup.percent");
			Text garrisonDesc = new LomText(frame.getWidth() * 0.5f, 280,
					String.format("驻守：生产效率提高%s%%", speedUpPercent), detailsFont);
			garrisonDesc.setColor(0xff330504);
			frame.attachChild(garrisonDesc);
			EntityUtils.leftAlignEntity(garrisonDesc, 250);
			EntityUtils.topAlignEntity(garrisonDesc, frame.getHeight() - 230);
			
			// 库存按钮
			if (session.isInGuild(guildTown.getGuild()))
			{
				LomButtonSprite stockButton = etFactory.createACLomCommonButton(130,
						55, "库存");
				frame.attachChild(stockButton);
				registerTouchArea(stockButton);
				
				stockButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
				{
					@Override
					public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
					{
						LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
						if (garrisonInfo.isStarted())
						{
							alert("驻守期间不能进行其他操作!");
						}
						else
						{
							ResourceManager.getInstance().setChildScene(GuildBuildingInfoScene.this, new ICreateSceneCallback<BaseScene>()
							{
								@Override
								public BaseScene onCallback() throws LomServerCommunicateException {
									try {
										return new AlchemyWorkshopStockScene(activity);
									} catch (IOException e) {
										throw new RuntimeException(e);
									}
								}
							});
						}
					}
				});
			}
			
			// 驻守中
			if (garrisonInfo.isStarted())
			{
				Text garrisonStatusText = new LomText(frameCenter, 280,
						"（驻守中）", detailsFont);
				garrisonStatusText.setColor(0xff186af3);
				frame.attachChild(garrisonStatusText);
				EntityUtils.leftAlignEntity(garrisonStatusText, 310);
				EntityUtils.topAlignEntity(garrisonStatusText, frame.getHeight() - 260);
			}
		}
		else if (buildingType == GuildBuildingType.ResourceWorkshop)
		{
			// The boost cost is one config value for all levels, and only the duration depends on
			// level. It is final because the buy listener captures it.
			final int effectCost = ConfigUtils.getInt("guildBuildingEffect.resourceWorkshop.cost");
			int effectTime = ConfigUtils.getInt(String.format("guildBuildingEffect.resourceWorkshop.time.%s",
					building.getLevel()));
			
			// 加成效果
			TextOptions effectTextOptions = new TextOptions(
					AutoWrap.LETTERS, 350, HorizontalAlign.LEFT);
			Text buildingEffectText = new LomText(frameCenter, 280,
					String.format("花费%s金币，你的资源收集效率将会提升100%%，有效时间%s分钟！", effectCost, effectTime),
					effectTextOptions, detailsFont);
			buildingEffectText.setColor(0xff330504);
			frame.attachChild(buildingEffectText);
			EntityUtils.leftAlignEntity(buildingEffectText, 300);
			EntityUtils.topAlignEntity(buildingEffectText, frame.getHeight() - 180);
			
			// 分成
			int rateValue = ConfigUtils.getInt(
					String.format("guildBuildingEffect.resourceWorkshop.rate.%s",
							building.getLevel())) * effectCost / 100;
			String rateDesc = String.format("公会提成：%s金币", rateValue);
			Text garrisonDescText = new LomText(frameCenter, 125,
					rateDesc, detailsFont);
			garrisonDescText.setColor(0xff186af3);
			frame.attachChild(garrisonDescText);
			
			
			LomButtonSprite buyButton = etFactory.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON,
					TextureEnum.COMMON_BUY_BUTTON_FCS, frameCenter, 65);
			frame.attachChild(buyButton);
			registerTouchArea(buyButton);
			buyButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
			{
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
				{
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
					// This check calls isInGuild with no argument, unlike the other checks, which
					// pass this town's guild.
					if (session.isInGuild())
					{
						resourceWorkshopBuy(effectCost, building.getId());
					}
					else
					{
						alert("你未加入公会！");
					}
				}
			});
			
			Text buyText = new LomText(buyButton.getWidth() * 0.5f, buyButton.getHeight() * 0.5f,
					activity.getText(R.string.common_buy), titleFont);
			buyButton.attachChild(buyText);
		}
		else if (buildingType == GuildBuildingType.Marketplace)
		{
			// The marketplace image is shrunk to 0.38 and moved 15 units left so the tax-rate
			// controls fit beside it.
			buildingSprite.setScale(0.38f);
			buildingSprite.setX(buildingSprite.getX() - 15);
			createMarketplaceInfo();
		}
		else if (buildingType == GuildBuildingType.MysticPond)
		{
			// 加成效果
			int effectValue = ConfigUtils.getInt(
					String.format("guildBuildingEffect.mysticPond.effect.interval.%s",
							building.getLevel()));
			Text buildingEffectText = new LomText(frameCenter,280,
					String.format("生产时间：%s小时", effectValue), detailsFont);
			buildingEffectText.setColor(0xff330504);
			frame.attachChild(buildingEffectText);
			EntityUtils.leftAlignEntity(buildingEffectText, 250);
			EntityUtils.topAlignEntity(buildingEffectText, frame.getHeight() - 210);
		}
		
		// With binding on action-down and action-move, AndEngine keeps sending a touch to the area
		// where it began even after the finger moves off it.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}
	
	/**
	 * Builds the upgrade cost from four config keys made from the enum name and the current level.
	 * For a level 2 MageGuild, the wood key is guildBuildingCost.upgradeMageGuild.2.Wood, with
	 * crystal, mineral and diamond keyed the same way.
	 */
	private GuildStoreroom getUpgradeResourceCost(Building building)
	{
		GuildStoreroom costPack = new GuildStoreroom();
		
		String typeName = building.getBuildingType().name();
		int level = building.getLevel();
		
		String keyUpgradeWood = String.format("guildBuildingCost.upgrade%s.%s.Wood", typeName, level);
		String keyUpgradeMineral = String.format("guildBuildingCost.upgrade%s.%s.Mineral", typeName, level);
		String keyUpgradeCrystal = String.format("guildBuildingCost.upgrade%s.%s.Crystal", typeName, level);
		String keyUpgradeDiamond = String.format("guildBuildingCost.upgrade%s.%s.Diamond", typeName, level);
		int wood = ConfigUtils.getInt(keyUpgradeWood);
		int mineral = ConfigUtils.getInt(keyUpgradeMineral);
		int crystal = ConfigUtils.getInt(keyUpgradeCrystal);
		int diamond = ConfigUtils.getInt(keyUpgradeDiamond);
		
		costPack.setWood(wood);
		costPack.setMineral(mineral);
		costPack.setCrystal(crystal);
		costPack.setDiamond(diamond);
		
		return costPack;
	}
	
	@Override
	public void updateScene()
	{
		// do nothing
	}
	
	@Override
	public void leaveScene()
	{
	}
	
	/**
	 * Asks the server to upgrade the building. Status 0 reports code 1 and leaves the scene,
	 * status 1 and status 2 show alerts, and any other status closes nothing and shows no message.
	 */
	private void upgrade(final GuildBuildingType buildingType)
	{
		exeAsyncTask(new IAsyncCallback()
		{
			private LomResponse<Building> response;
			private LomServerCommunicateException exception;
			
			@Override
			public void workToDo()
			{
				try
				{
					response = GuildBuildingUtils.upgrade(buildingType);
				}
				catch (LomServerCommunicateException e)
				{
					exception = e;
				}
			}
			
			@Override
			public void onComplete()
			{
				if (exception != null)
				{
					alertNetworkError(exception);
				}
				else
				{
					int status = response.getStatus();
					if (status == 0)
					{
						// 返回数据
						callback.onCallback(1);
						ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
					}
					else if (status == 1)
					{
						alert("只有会长才能升级！");
					}
					else if (status == 2)
					{
						alert("公会资源不足！");
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server to start a garrison at this building type. On status 0 it reports code 2 and
	 * leaves the scene. Status 1 gets its own message only for the honor hall, and every other
	 * failure shows the generic error alert.
	 */
	private void startGarrison(final GuildBuildingType guildBuildingType)
	{
		exeAsyncTask(new IAsyncCallback()
		{
			private LomResponse<Building> response;
			private LomServerCommunicateException exception;
			
			@Override
			public void workToDo()
			{
				try
				{
					response = GarrisonUtils.startGarrison(guildBuildingType);
				}
				catch (LomServerCommunicateException e)
				{
					exception = e;
				}
			}
			
			@Override
			public void onComplete()
			{
				if (exception != null)
				{
					alertNetworkError(exception);
				}
				else
				{
					int status = response.getStatus();
					if (status == 0)
					{
						// 返回数据
						callback.onCallback(2);
						ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
					}
					else if (status == 1 && guildBuildingType == GuildBuildingType.HonorHall)
					{
						alert("连胜未开启！");
					}
					else
					{
						alert("出错！");
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server to stop the garrison; the response data is the list of rewards it earned.
	 * The alchemy workshop reports code 3 at once. Every other type first shows a rewards scene,
	 * whose callback reports code 3 and leaves whatever value it receives.
	 */
	private void stopGarrison(final GuildBuildingType guildBuildingType)
	{
		exeAsyncTask(new IAsyncCallback()
		{
			private LomResponse<List<GarrisonItem>> response;
			private LomServerCommunicateException exception;
			
			@Override
			public void workToDo()
			{
				try
				{
					response = GarrisonUtils.stopGarrison(guildBuildingType);
				}
				catch (LomServerCommunicateException e)
				{
					exception = e;
				}
			}
			
			@Override
			public void onComplete()
			{
				if (exception != null)
				{
					alertNetworkError(exception);
				}
				else
				{
					int status = response.getStatus();
					if (status == 0)
					{
						if (guildBuildingType == GuildBuildingType.AlchemyWorkshop)
						{
							// 返回数据
							callback.onCallback(3);
							ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
						}
						else
						{
							// The dialog frame is hidden so that only the rewards scene shows over
							// the dimmed backdrop.
							frame.setVisible(false);
							ResourceManager.getInstance().setChildScene(GuildBuildingInfoScene.this, new ICreateSceneCallback<BaseScene>()
							{
								@Override
								public BaseScene onCallback() throws LomServerCommunicateException {
									try {
										return new GarrisonRewardsScene(activity, response.getData(),
											new IParamCallback<Boolean>()
											{
												@Override
												public void onCallback(Boolean confirmed)
												{
													// 返回数据
													callback.onCallback(3);
													ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
												}
											});
									} catch (IOException e) {
										throw new RuntimeException(e);
									}
								}
							});
						}
					}
					else
					{
						alert("出错！");
					}
				}
			}
		});
	}
	
	/**
	 * Checks the locally held coin count before buying. With a cost of 200 and 150 coins,
	 * UseCoinScene is asked to cover the shortfall of 50, and the purchase goes ahead only if that
	 * scene reports true. With enough coins, the purchase starts immediately.
	 */
	private void resourceWorkshopBuy(final int cost, final int id)
	{
		if (userProps.getCoin() < cost)
		{
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>()
			{
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						BaseScene useCoinScene = new UseCoinScene(activity, cost - userProps.getCoin(),
							rechargeSprite, new IParamCallback<Boolean>()
							{
								@Override
								public void onCallback(Boolean isOk)
								{
									if (isOk)
									{
										doResourceWorkshopBuy(cost, id);
									}
								}
							});
						return useCoinScene;
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
		else
		{
			doResourceWorkshopBuy(cost, id);
		}
	}
	
	/**
	 * Sends the resource workshop purchase for the given building id. On status 0 it plays the
	 * coin sound, hides the frame, subtracts the cost locally and shows a success alert, and
	 * dismissing that alert reports code 0 and leaves the scene. Status 1 means the server found
	 * too few coins.
	 */
	private void doResourceWorkshopBuy(final int cost, final int id)
	{
		exeAsyncTask(new IAsyncCallback()
		{
			private LomResponse<Building> response;
			private LomServerCommunicateException exception;
			
			@Override
			public void workToDo()
			{
				try
				{
					response = ResourceWorkshopUtils.buy(id);
				}
				catch (LomServerCommunicateException e)
				{
					exception = e;
				}
			}
			
			@Override
			public void onComplete()
			{
				if (exception != null)
				{
					alertNetworkError(exception);
				}
				else
				{
					int status = response.getStatus();
					if (status == 0)
					{
						LomSoundManager.getInstance().play(SoundEnum.COIN);
						
						frame.setVisible(false);
						// 消耗金币
						userProps.setCoin(userProps.getCoin() - cost);
						alert("购买成功！", new IParamCallback<Boolean>()
						{
							@Override
							public void onCallback(Boolean param)
							{
								// 返回数据
								callback.onCallback(0);
								ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
							}
						});
					}
					else if (status == 1)
					{
						alert("金币不足！");
					}
				}
			}
		});
	}
	
	/**
	 * Builds the marketplace panel: the system tax rate, the editable guild tax rate with minus
	 * and plus controls, and a save button for admins. Both limits of the guild rate come from
	 * level-keyed config.
	 */
	private void createMarketplaceInfo()
	{
		// 系统税率
		String systemRateKey = String.format("guildBuildingEffect.marketplace.rate.%s",
				building.getLevel());
		int systemRate = ConfigUtils.getInt(systemRateKey);
		final Text systemRateText = new LomText(frameCenter, 280,
				String.format("系统税率：%s%%", systemRate), detailsFont);
		systemRateText.setColor(0xff330504);
		frame.attachChild(systemRateText);
		EntityUtils.leftAlignEntity(systemRateText, 250);
		EntityUtils.topAlignEntity(systemRateText, frame.getHeight() - 180);
		
		// 公会税率
		String guildRateKey = String.format("guildBuildingEffect.marketplace.guildRateLimit.%s",
				building.getLevel());
		// The upper bound on the rate the user can pick is fixed when the panel is built; the
		// lower bound is 0 in the minus handler.
		final int guildRateLimit = ConfigUtils.getInt(guildRateKey);
		// This cast relies on the constructor having loaded the building through MarketplaceUtils,
		// and this method is called only from the marketplace branch.
		marketGuildRate = ((Marketplace) building).getRate();
		final Text guildRateTitleText = new LomText(frameCenter, 280,
				"公会税率：", detailsFont);
		guildRateTitleText.setColor(0xff330504);
		frame.attachChild(guildRateTitleText);
		EntityUtils.leftAlignEntity(guildRateTitleText, 250);
		EntityUtils.topAlignEntity(guildRateTitleText, frame.getHeight() - 230);
		
		// 公会税率显示
		IEntity amountGrid = new Rectangle(485, frame.getHeight() - 250,
				100, 40, vbom);
		amountGrid.setColor(Color.BLACK);
		amountGrid.setAlpha(0.4f);
		frame.attachChild(amountGrid);
		TextOptions rateTextOptions = new TextOptions(HorizontalAlign.RIGHT);
		final Text guildRateText = new LomText(480, frame.getHeight() - 250,
				String.format("%s%%", marketGuildRate), 8, rateTextOptions, detailsFont);
		frame.attachChild(guildRateText);
		
		LomFont boldFont = fontFactory.newLomFont(FontEnum.Bold, 32, 128);
		// 减按钮
		IEntity gridDecrease = createACImageSprite(TextureEnum.COMMON_ITEM_GRID,
				410, frame.getHeight() - 250);
		gridDecrease.setScale(0.25f);
		frame.attachChild(gridDecrease);
		Text decreaseText = new LomText(gridDecrease.getX(), gridDecrease.getY(),
				"-", boldFont);
		frame.attachChild(decreaseText);
		// An invisible 120 by 120 rectangle centered on the quarter-scale grid icon gives a larger
		// tap target than the icon itself. Alpha 0 hides it, but it still takes touches once
		// registered.
		IEntity leftTouchArea = new Rectangle(gridDecrease.getX(), gridDecrease.getY(),
				120, 120, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				boolean result = false;
				// Acts only when the finger lifts. At 0 the rate does not change and the handler
				// returns false, so the touch is not reported as consumed.
				if (pSceneTouchEvent.isActionUp())
				{
					if (marketGuildRate > 0)
					{
						result = true;
						--marketGuildRate;
						guildRateText.setText(String.format("%s%%", marketGuildRate));
					}
				}
				return result;
			}
		};
		leftTouchArea.setAlpha(0);
		frame.attachChild(leftTouchArea);
		registerTouchArea(leftTouchArea);
		
		// 加按钮
		IEntity gridIncrease = createACImageSprite(TextureEnum.COMMON_ITEM_GRID,
				560, frame.getHeight() - 250);
		gridIncrease.setScale(0.25f);
		frame.attachChild(gridIncrease);
		Text increaseText = new LomText(gridIncrease.getX(), gridIncrease.getY(),
				"+", boldFont);
		frame.attachChild(increaseText);
		IEntity rightTouchArea = new Rectangle(gridIncrease.getX(), gridIncrease.getY(),
				120, 120, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				boolean result = false;
				if (pSceneTouchEvent.isActionUp())
				{
					// Increments stop at the config limit for this level; with a limit of 5, a
					// rate of 5 stays at 5.
					if (marketGuildRate < guildRateLimit)
					{
						result = true;
						++marketGuildRate;
						guildRateText.setText(String.format("%s%%", marketGuildRate));
					}
				}
				return result;
			}
		};
		rightTouchArea.setAlpha(0);
		frame.attachChild(rightTouchArea);
		registerTouchArea(rightTouchArea);
		
		// 是否会长
		if (session.isGuildAdmin(guildTown.getGuild()))
		{
			LomButtonSprite saveButton = etFactory.createACLomCommonButton(frameCenter, 55,
					activity.getText(R.string.common_save));
			frame.attachChild(saveButton);
			registerTouchArea(saveButton);
			saveButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
			{
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
				{
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
					saveMarketplaceRate();
				}
			});
		}
	}
	
	/**
	 * Sends the current working rate to the server. On status 0 it reports code 0 and leaves the
	 * scene. Status 1 means the user is not the admin, 2 means the value is out of range, 3 means
	 * the 24-hour interval has not yet passed, and anything else shows a generic error.
	 */
	private void saveMarketplaceRate()
	{
		exeAsyncTask(new IAsyncCallback()
		{
			private LomResponse<Integer> response;
			private LomServerCommunicateException exception;
			
			@Override
			public void workToDo()
			{
				try
				{
					response = MarketplaceUtils.saveTaxRate(marketGuildRate);
				}
				catch (LomServerCommunicateException e)
				{
					exception = e;
				}
			}
			
			@Override
			public void onComplete()
			{
				if (exception != null)
				{
					alertNetworkError(exception);
				}
				else
				{
					int status = response.getStatus();
					if (status == 0)
					{
						// 返回数据
						callback.onCallback(0);
						ResourceManager.getInstance().sceneBack(GuildBuildingInfoScene.this);
					}
					else if (status == 1)
					{
						alert("只有会长才能修改！");
					}
					else if (status == 2)
					{
						alert("范围错误！");
					}
					else if (status == 3)
					{
						alert("每隔24小时可以调整一次！");
					}
					else
					{
						alert("出错了！");
					}
				}
			}
		});
	}
}
