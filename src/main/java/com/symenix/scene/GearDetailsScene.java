/*
 * Builds an overlay scene that shows one gear item's name, image and main effects. When the item
 * belongs to a set, it also lists the set's members and its tiered bonuses, all laid out in a
 * frame that scrolls vertically. init runs from the constructor and stacks text downward in a
 * container whose y values fall below its origin; a running cursor measures the set section and
 * then sizes the frame. An optional recycle button asks the player to confirm, calls the server
 * and credits the refund locally. It then returns to the previous scene and passes true to the
 * caller's callback.
 */
package com.symenix.scene;

import android.util.SparseArray;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.gear.GearDetailsFrame;
import com.symenix.entity.engine.gear.GearSprite;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.gear.GearCandidate;
import com.symenix.entity.gear.GearEffect;
import com.symenix.entity.gear.GearEffect.GearApplyParty;
import com.symenix.entity.gear.GearEffect.GearEffectType;
import com.symenix.entity.gear.GearSetContainer;
import com.symenix.util.ConfigUtils;
import com.symenix.util.GearSetUtils;
import com.symenix.util.GearUtils;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.adt.color.Color;

/**
 * 装备详细信息场景
 */
public class GearDetailsScene extends BaseScene {

	/**
	 * 该装备
	 */
	private final Gear gear;

	/**
	 * 装备图像
	 */
	private IEntity gearSprite;

	/**
	 * 是否有回收该装备的功能
	 */
	private final boolean recyclable;

	/**
	 * 回收装备的回调
	 */
	private final IParamCallback<Boolean> recycleCallback;

	/**
	 * 装备高度
	 */
	private static final float GEAR_HEIGHT = 150;

	/**
	 * 装备宽度
	 */
	private static final float GEAR_WIDTH = 150;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            活动
	 * @param gear
	 *            装备
	 * @throws IOException
	 * @throws LomServerCommunicateException
	 */
	public GearDetailsScene(GameActivity activity, Gear gear) throws IOException, LomServerCommunicateException {
		// Delegates with recyclable set to true and no callback, so recycling still works but
		// nobody is notified.
		this(activity, gear, true, null);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            活动
	 * @param gear
	 *            装备
	 * @param recycleCallback
	 *            回收装备的回调
	 * @throws IOException
	 * @throws LomServerCommunicateException
	 */
	public GearDetailsScene(GameActivity activity, Gear gear, IParamCallback<Boolean> recycleCallback) 
			throws IOException, LomServerCommunicateException {
		// Same as the main constructor with recyclable fixed to true.
		this(activity, gear, true, recycleCallback);
	}

	/**
	 * 构造函数2
	 * 
	 * @param activity
	 * @param gear
	 * @param recyclable
	 * @param recycleCallback
	 * @throws IOException
	 * @throws LomServerCommunicateException
	 */
	public GearDetailsScene(GameActivity activity, Gear gear, boolean recyclable, 
			IParamCallback<Boolean> recycleCallback) 
					throws IOException, LomServerCommunicateException {
		super(activity);

		this.gear = gear;
		this.recyclable = recyclable;
		this.recycleCallback = recycleCallback;
		// init must run after the fields are assigned, because the layout and the recycle
		// listeners read gear, recyclable and recycleCallback.
		init();
	}

	/**
	 * 初始化场景
	 */
	@Override
	protected void init() throws IOException {
		// 背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		// The rectangle covers the whole simulated screen at 50% black; with the scene background
		// disabled, whatever lies beneath shows through dimmed.
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.5f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);
		// 返回按钮
		LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 50);
		backButton.setOnClickListener(new LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				back();
			}
		});
		attachChild(backButton);

		// Attaching the button only draws it; registering it is what lets it receive touches.
		registerTouchArea(backButton);

		float frameWidth = TextureEnum.GEAR_DETAILS_FRAME_TOP.getWidth();

		// Children are placed relative to this container's origin; negative y values move content
		// downward beneath the title row.
		final IEntity uiContainer = new Entity(0, 0, frameWidth, 100);
		
		LomFont titleFont = fontFactory.newLomFont(FontEnum.Default, 34);

		/**
		 * 添加装备名称
		 */
		Text nameText = new LomText(frameWidth * 0.5f, 30, gear.getName(), titleFont);
		nameText.setColor(0xFFFAB103);
		uiContainer.attachChild(nameText);

		/**
		 * 添加装备图像
		 */
		gearSprite = new GearSprite(120, -105, GEAR_WIDTH, GEAR_HEIGHT, gear, this);
		uiContainer.attachChild(gearSprite);
		
		float detailY;
		LomFont detailFont = fontFactory.newLomFont(FontEnum.Default, 28);
		
		Text mainEffectText = new LomText(285, -40, "主要属性：", detailFont);
		mainEffectText.setColor(0xFFFDFDFD);
		uiContainer.attachChild(mainEffectText);
		// Main effect rows start at -75 and step down 35 per effect.
		detailY = -75;
		
		for (GearEffect effect : gear.getEffects()) {
			String effectString = getEffectString(effect);
			Text effectText = new LomText(250, detailY, effectString, detailFont);
			effectText.setColor(0xFFF8D874);
			leftAlignEntity(effectText, 205);
			uiContainer.attachChild(effectText);
			detailY -= 35;
		}
		
		/**
		 * 如果该装备有套装，则需要加入套装状态等信息
		 */
		float expandHeight = 100;
		// A null result means the item is in no set, so expandHeight stays 100 and the frame keeps
		// its minimum size.
		GearSetContainer gearSetContainer = GearSetUtils.getGearSet(gear.getGearCandidate().getId());
		if (gearSetContainer != null) {
			Text gearSetTitleText = new LomText(250, -210, gearSetContainer.getName(), detailFont);
			gearSetTitleText.setColor(0xFF00FF00);
			leftAlignEntity(gearSetTitleText, 50);
			uiContainer.attachChild(gearSetTitleText);
			
			// From here expandHeight works as a y cursor for the set section, starting at -250
			// below the main effects.
			expandHeight = -250;
			int equipedCount = 0;
			SparseArray<SparseArray<Gear>> equipedGears = GearUtils.getEquipedGears();
			for (GearCandidate gearCandidate : gearSetContainer.getCandidates()) {
				Text candidateNameText = new LomText(250, expandHeight, gearCandidate.getName(), detailFont);
				// A candidate counts as equipped when its id is a key of the outer SparseArray;
				// each match turns green and raises equipedCount, which later decides which bonus
				// tiers light up.
				if (equipedGears.indexOfKey(gearCandidate.getId()) >= 0) {
					candidateNameText.setColor(0xFF00FF00);
					++equipedCount;
				} else {
					candidateNameText.setColor(0xFF909090);
				}
				leftAlignEntity(candidateNameText, 70);
				uiContainer.attachChild(candidateNameText);
				expandHeight -= 40; 
			}
			expandHeight -= 10;
			for (Map.Entry<String, List<GearEffect>> entry : gearSetContainer.getGearSubSetEffects().entrySet()) {
				String subSetKeyStr = entry.getKey();
				List<GearEffect> subSetEffects = entry.getValue();
				
				// Keys are expected to look like "SubSet3", and stripping the prefix yields the
				// piece count 3; any other remainder makes parseInt throw. With 2 pieces equipped,
				// tier 2 shows green and tier 3 grey, and tiers appear in the map's iteration
				// order.
				int count = Integer.parseInt(subSetKeyStr.replace("SubSet", ""));
				int subSetColor = equipedCount >= count ? 0xFF00FF00 : 0xFF909090;
				String subSetTitle = String.format("(%s) 套装:", count);
				Text subSetTitleText = new LomText(250, expandHeight, subSetTitle, detailFont);
				subSetTitleText.setColor(subSetColor);
				leftAlignEntity(subSetTitleText, 50);
				uiContainer.attachChild(subSetTitleText);
				expandHeight -= 40;
				
				for (GearEffect effect : subSetEffects) {
					String effectString = getEffectString(effect);
					Text effectText = new LomText(250, expandHeight, effectString, detailFont);
					effectText.setColor(subSetColor);
					leftAlignEntity(effectText, 70);
					uiContainer.attachChild(effectText);
					expandHeight -= 40;
				}
			}
			// The full-set bonus turns green only when every candidate of the set is equipped.
			int fullSetCount = gearSetContainer.getCandidates().size();
			int fullSetColor = equipedCount >= fullSetCount ? 0xFF00FF00 : 0xFF909090;
			Text fullSetTitleText = new LomText(250, expandHeight, "全套装:", detailFont);
			fullSetTitleText.setColor(fullSetColor);
			leftAlignEntity(fullSetTitleText, 50);
			uiContainer.attachChild(fullSetTitleText);
			expandHeight -= 40;
			
			for (GearEffect effect : gearSetContainer.getEffects()) {
				String effectString = getEffectString(effect);
				Text effectText = new LomText(250, expandHeight, effectString, detailFont);
				effectText.setColor(fullSetColor);
				leftAlignEntity(effectText, 70);
				uiContainer.attachChild(effectText);
				expandHeight -= 40;
			}
			
			// Extra bottom padding below the last row.
			expandHeight -= 70;
		}
		
		/**
		 * 装备详情面板
		 */
		if (!(expandHeight > 0)) {
			expandHeight = (100 - expandHeight);
		}
		IEntity frame = new GearDetailsFrame(cameraCenterX, simulatedHeight - 0.5f * expandHeight, expandHeight, this);
		float frameHeight = frame.getHeight();
		// The frame is repositioned from its own reported height so that its top edge sits at the
		// top of the simulated screen.
		frame.setY(simulatedHeight - 0.5f * frameHeight);
		// Puts the container at the frame's horizontal centre, 50 below the frame's top.
		uiContainer.setPosition(0.5f * frameWidth, frameHeight - 50);
		frame.attachChild(uiContainer);
		
		/**
		 * 分解按钮
		 */
		if (recyclable) {
			// In frame coordinates this is (frameHeight - 50) + (150 - frameHeight) = 100, so the
			// button always sits 100 above the frame's bottom, whatever the frame's height.
			LomButtonSprite recycleButton = createACLomCommonButton(0.5f * frameWidth, 100 - frameHeight + 50, "分解");
			uiContainer.attachChild(recycleButton);
			registerTouchArea(recycleButton);
			recycleButton.setOnClickListener(new LomOnClickListener() {
				
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
					// The refund is read from config when the button is clicked; that same value
					// appears in the prompt and is added to the storeroom.
					final int recycleRefund = ConfigUtils.getInt("cost.gearRecycleRefund");
					confirm("分解装备", String.format("将不需要的装备回炉，可获得%s秘矿！", recycleRefund),
							new IParamCallback<Boolean>() {
						
						@Override
						public void onCallback(Boolean confirmed) {
							if (confirmed) {
								try {
									// The server call blocks until it answers. Status 0 means the
									// item was recycled, and status 1 means it is still equipped
									// and must be taken off first.
									LomResponse<Gear> response = GearUtils.recycle(gear.getId());
									int status = response.getStatus();
									if (status == 0) {
										UserStoreroom storeroom = GameUserSession.getInstance().getStoreroom();
										// The local material count is raised by the configured
										// refund rather than by anything read from the response.
										storeroom.setGearMaterial(storeroom.getGearMaterial() + recycleRefund);
										alert("分解成功！", new IParamCallback<Boolean>() {
											
											@Override
											public void onCallback(Boolean param) {
												// Once the success alert is closed, the scene goes
												// back first and the caller is then told true.
												ResourceManager.getInstance().sceneBack();
												if (recycleCallback != null) {
													recycleCallback.onCallback(true);
												}
											}
										});
									} else if (status == 1) {
										alert("需要将该装备卸下才能进行分解！");
									}
								} catch (LomServerCommunicateException e) {
									// On a communication failure the storeroom is left unchanged
									// and a network error is shown.
									alertNetworkError(e);
								}
							}
						}
					});
				}
			});
		}
	
		// 创建滚动区域
		ScrollZone scrollZone = new ScrollZone(cameraCenterX, cameraCenterY, frameWidth, simulatedHeight, vbom);
		attachChild(scrollZone);
		// 创建touchArea
		IEntity touchArea = scrollZone.createTouchArea(frameWidth * 0.5f, simulatedHeight * 0.5f, frameWidth, simulatedHeight);
		// 组装各种元素
		scrollZone.attachRow(frame);
		registerTouchArea(touchArea);

		// Binding on down and move keeps a drag routed to the touch area where it began, even
		// after the finger leaves it.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * 刷新场景
	 * 
	 * @Title updateScene
	 */
	@Override
	public void updateScene() {
		// Refreshing this scene only hides the small chat room.
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {

	}

	/**
	 * 装备效果文本
	 * @param effect
	 * @return
	 */
	private String getEffectString(GearEffect effect) {
		// Any positive sign reads as an increase; zero or a negative sign reads as a decrease.
		String sign = effect.getSign() > 0 ? "加" : "减";
		int point = effect.getPoint();
		GearApplyParty applyParty = effect.getApplyParty();
		GearEffectType effectType = effect.getEffectType(); 
		
		StringBuilder effectStrBuilder = new StringBuilder();
		// HP, attack, defence, race and skill types are prefixed with the party they apply to,
		// while other types use fixed labels; a type missing from the switch gets an empty label.
		switch (effectType) {
		case HP:
			effectStrBuilder.append(applyParty.getDescription());
			effectStrBuilder.append("的生命值");
			break;

		case ATK:
			effectStrBuilder.append(applyParty.getDescription());
			effectStrBuilder.append("的攻击力");
			break;

		case Defence:
			effectStrBuilder.append(applyParty.getDescription());
			effectStrBuilder.append("的防御力");
			break;

		case AmountSummonCharm:
			effectStrBuilder.append("探险-召唤符");
			break;

		case AmountCoin:
			effectStrBuilder.append("探险-金币");
			break;

		case AmountArenaTicket:
			effectStrBuilder.append("探险-竞技场门票");
			break;

		case AmountArenaMight:
			effectStrBuilder.append("竞技场-力量值");
			break;

		case StaminaLimit:
			effectStrBuilder.append("精力值上限");
			break;

		case AntiRevival:
			effectStrBuilder.append("防止对方复活");
			break;

		case RaceHp:
			effectStrBuilder.append(applyParty.getDescription());
			effectStrBuilder.append("的生命值");
			break;

		case RaceAtk:
			effectStrBuilder.append(applyParty.getDescription());
			effectStrBuilder.append("的攻击力");
			break;

		case SkillEffect:
			effectStrBuilder.append(applyParty.getDescription());
			effectStrBuilder.append("的技能效果");
			break;

		}
		// AntiRevival carries no amount. Every other type ends in "：", the sign, the point value
		// and "%", so ATK with a positive sign and point 10 becomes the party description followed
		// by "的攻击力：加10%".
		if (effectType != GearEffectType.AntiRevival) {
			effectStrBuilder.append("：");
			effectStrBuilder.append(sign);
			effectStrBuilder.append(point);
			effectStrBuilder.append("%");
		}
		
		return effectStrBuilder.toString();
	}

	/**
	 * 播放动画
	 * 
	 * @Title playAnimation
	 */
	@Override
	protected void playAnimation() {
	}

}
