/*
 * Runs a guild marketplace dialog where the player trades one held item for another. The player
 * picks the item to give on the left and the item to get on the right, steps a unit count with
 * tap-or-hold buttons, and sends the trade to the server. The constructor loads the marketplace,
 * works out the tax and a per-item rate table, then builds the UI. The chosen types, the current
 * ratio and the unit count are shared state: focusGrid and displayExchangeRate set them, increase
 * and decrease step them, updateAmountText turns them into committed amounts, and exchange sends
 * and then clears them.
 */
package com.symenix.scene;

import static com.symenix.constant.TextureEnum.ARENA_LIST_LINE;
import static com.symenix.constant.TextureEnum.COMMON_ARENA_TICKET;
import static com.symenix.constant.TextureEnum.COMMON_COIN;
import static com.symenix.constant.TextureEnum.COMMON_CONTINUOUS_WIN_SIMPLE;
import static com.symenix.constant.TextureEnum.COMMON_DIAMOND_BIG;
import static com.symenix.constant.TextureEnum.COMMON_ITEM_GRID;
import static com.symenix.constant.TextureEnum.COMMON_STAMINA;
import static com.symenix.constant.TextureEnum.COMMON_SUMMON_CHARM_BIG;
import static com.symenix.constant.TextureEnum.COMMON_SUMMON_STONE_BIG;
import static com.symenix.constant.TextureEnum.DUNGEON_KEY;
import static com.symenix.constant.TextureEnum.GEAR_MATERIAL;
import static com.symenix.engine.exception.LomServerCommunicateException.LomServerCommunicateExceptionType.SessionExpired;

import com.google.common.collect.Maps;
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
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.building.GuildTown;
import com.symenix.entity.building.Marketplace;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.quest.QuestTile.TileItem;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.EntityUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MarketplaceUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Map.Entry;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ContinuousHoldDetector;
import org.andengine.input.touch.detector.HoldDetector;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

public class MarketplaceScene extends BaseScene {

	/**
	 * Item types offered on both sides. This order drives initGridItems and initExchangeRates, so
	 * a type missing here gets no rate and no preview image. Diamond is not included.
	 */
	private static final TileItem[] ITEM_TYPES = { TileItem.Ticket, TileItem.Coin, TileItem.ContinuousWin,
			TileItem.DungeonKey, TileItem.GearMaterial, TileItem.Stamina, TileItem.SummonCharm, TileItem.SummonStone };

	private final EntityFactory etFactory = EntityFactory.getInstance();

	private final GuildTown guildTown;
	private final Marketplace marketplace;
	private final IParamCallback<Integer> callback;
	private final RechargeButton rechargeSprite;
	private final UserProperties userProps;
	private final UserStoreroom storeroom;

	private final BaseDialogFrame frame;
	private final float frameCenterX;

	private final BigDecimal taxRate;
	private final BigDecimal remainAfterTax;

	/**
	 * Value of each item per common unit, built once by initExchangeRates and read only through
	 * getExchangeRate.
	 */
	private final Map<TileItem, BigDecimal> exchangeRates = Maps.newHashMap();

	/**
	 * Both are null until the player picks a side, and both are reset to null after a successful
	 * trade.
	 */
	private TileItem fromExchangeType, toExchangeType;

	/**
	 * Ratio for the current pair, or null when either side is unchosen. While it is null, increase
	 * and decrease do nothing.
	 */
	private ExchangeRatePair currentExchangeRatePair;
	/**
	 * Number of units on the side of the ratio that equals 1. It is 0 with no pair, 1 right after
	 * a pair is chosen, and never stepped below 1.
	 */
	private int currentExchangeUnitAmount;
	/**
	 * Last amounts that updateAmountText committed as affordable, or as a single unit. exchange
	 * uses them for its local check and for adjusting the local item counts.
	 */
	private int exchangeFromItemAmount = 0;
	private int exchangeToItemAmount = 0;

	private final LomFont detailsFont;
	private final LomFont boldFont;

	/**
	 * Hidden preview images inside the two bottom grids, keyed by type. focusGrid shows only the
	 * selected one.
	 */
	private final Map<TileItem, IEntity> leftGridSprites = Maps.newHashMap();
	private final Map<TileItem, IEntity> rightGridSprites = Maps.newHashMap();

	/**
	 * Owned-amount labels under the left-side items only. updateItemAmountByType refreshes them
	 * after a trade.
	 */
	private final Map<TileItem, Text> amountTexts = Maps.newHashMap();

	private final GameUserSession session = GameUserSession.getInstance();
	private final Text leftAmountText, rightAmountText;

	public MarketplaceScene(GameActivity activity, GuildTown guildTown, RechargeButton rechargeSprite,
			IParamCallback<Integer> callback) throws IOException, LomServerCommunicateException {
		// Fonts are created before anything else because the amount texts built below use
		// detailsFont.
		super(activity);

		detailsFont = fontFactory.newLomFont(FontEnum.Default, 28);
		boldFont = fontFactory.newLomFont(FontEnum.Bold, 32, 128);

		this.guildTown = guildTown;
		this.marketplace = MarketplaceUtils.getMarketplace();
		// A missing marketplace is reported as an expired session, so the caller's network
		// handling deals with it and no scene is built.
		if (marketplace == null) {
			throw new LomServerCommunicateException(SessionExpired);
		}

		this.callback = callback;
		this.rechargeSprite = rechargeSprite;
		this.userProps = session.getUserProps();
		this.storeroom = session.getStoreroom();

		this.frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 900, 600, this);
		this.frameCenterX = frame.getWidth() * 0.5f;

		this.taxRate = getTaxRate();
		// Share that is left after tax, in percent. For example, a tax of 20 leaves 80. It is the
		// divisor in getExchangeRate, so the total tax must stay under 100.
		this.remainAfterTax = BigDecimal.valueOf(100 - taxRate.intValue());

		initExchangeRates();

		// The amount texts are final fields, so they and their backdrop are built here, not in
		// init. init runs last so its handlers see every field already set.
		IEntity amountGrid = new Rectangle(frameCenterX, 115, 200, 40, vbom);
		amountGrid.setColor(Color.BLACK);
		amountGrid.setAlpha(0.4f);
		frame.attachChild(amountGrid);

		TextOptions textOptions = new TextOptions(HorizontalAlign.RIGHT);
		leftAmountText = new LomText(frameCenterX - 50, 115, "0", 8, textOptions, detailsFont);
		frame.attachChild(leftAmountText);

		Text colonText = new LomText(frameCenterX, 115, ":", detailsFont);
		frame.attachChild(colonText);

		textOptions = new TextOptions(HorizontalAlign.LEFT);
		rightAmountText = new LomText(frameCenterX + 50, 115, "0", 8, textOptions, detailsFont);
		frame.attachChild(rightAmountText);

		init();
	}

	@Override
	protected void init() throws IOException {
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.4f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		GuildBuildingType buildingType = marketplace.getBuildingType();
		int taxRate = this.taxRate.intValue();
		// Title is the building name followed by the integer tax percent.
		String title = String.format("%s（税率：%s%%）", buildingType.getBuildingName(), taxRate);
		LomFont titleFont = fontFactory.newLomFont(FontEnum.Bold, 28);
		Text nameText = new LomText(frameCenterX, frame.getHeight() - 80, title, titleFont);
		nameText.setColor(-13433596);
		EntityUtils.topAlignEntity(nameText, frame.getHeight() - 30);
		frame.attachChild(nameText);

		// When the frame reports a false close flag, the caller gets 0 and the scene returns to
		// the previous one.
		frame.bind(this, new IParamCallback<Boolean>() {

			@Override
			public void onCallback(Boolean isClosed) {
				if (!isClosed) {
					callback.onCallback(0);
					ResourceManager.getInstance().sceneBack(MarketplaceScene.this);
				}
			}

		});

		// Only guild admins get the manage button, which opens the building settings as a child
		// scene.
		if (session.isGuildAdmin(guildTown.getGuild())) {
			LomButtonSprite manageButton = etFactory.createACLomCommonButton(250 + frameCenterX,
					frame.getHeight() - 40, activity.getText(R.string.common_manage));
			frame.attachChild(manageButton);

			registerTouchArea(manageButton);
			manageButton.setOnClickListener(new LomOnClickListener() {

				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
					manageMarketplace();
				}

			});
		}

		// Left three-column grid of items to give. Each cell also shows the amount the player
		// owns.
		insertItem(TileItem.Ticket, frame, 105, 480, true);
		insertItem(TileItem.Coin, frame, 215, 480, true);
		insertItem(TileItem.ContinuousWin, frame, 325, 480, true);
		insertItem(TileItem.DungeonKey, frame, 105, 360, true);
		insertItem(TileItem.GearMaterial, frame, 215, 360, true);
		insertItem(TileItem.Stamina, frame, 325, 360, true);
		insertItem(TileItem.SummonCharm, frame, 105, 240, true);
		insertItem(TileItem.SummonStone, frame, 215, 240, true);

		// Horizontal rule above the amount row, plus a rotated copy that splits the left and right
		// halves.
		IEntity line = createACImageSprite(ARENA_LIST_LINE, frameCenterX, 150);
		frame.attachChild(line);

		line = createACImageSprite(ARENA_LIST_LINE, frameCenterX, 350);
		line.setRotation(90);
		line.setWidth(350);
		frame.attachChild(line);

		// Right grid of items to receive. Same layout shifted by 470, with no amount labels.
		insertItem(TileItem.Ticket, frame, 575, 480, false);
		insertItem(TileItem.Coin, frame, 685, 480, false);
		insertItem(TileItem.ContinuousWin, frame, 795, 480, false);
		insertItem(TileItem.DungeonKey, frame, 575, 360, false);
		insertItem(TileItem.GearMaterial, frame, 685, 360, false);
		insertItem(TileItem.Stamina, frame, 795, 360, false);
		insertItem(TileItem.SummonCharm, frame, 575, 240, false);
		insertItem(TileItem.SummonStone, frame, 685, 240, false);

		// Bottom preview grids that show the selected give (left) and receive (right) item.
		IEntity gridLeft = createACImageSprite(COMMON_ITEM_GRID, 210, 80);
		gridLeft.setScale(0.7f);
		frame.attachChild(gridLeft);

		initGridItems(gridLeft, leftGridSprites);

		IEntity gridRight = createACImageSprite(COMMON_ITEM_GRID, 690, 80);
		gridRight.setScale(0.7f);
		frame.attachChild(gridRight);

		initGridItems(gridRight, rightGridSprites);

		// Once a press is held for 200 ms, onHold fires about every 0.03 s. The hold is cancelled
		// if the finger moves more than 10 px.
		ContinuousHoldDetector decreaseHoldDetector = new ContinuousHoldDetector(200, 10, 0.03f, new HoldDetector.IHoldDetectorListener() {

			private int hitTimes = 0;

			@Override
			public void onHoldStarted(HoldDetector pHoldDetector, int pPointerID, float pHoldX, float pHoldY) {
				hitTimes = 0;
			}

			@Override
			public void onHoldFinished(HoldDetector pHoldDetector, long pHoldTimeMilliseconds, int pPointerID, float pHoldX, float pHoldY) {
			}

			// Accelerates with hold length: decrease runs hitTimes/10 + 1 times per call. Calls 1
			// to 9 step once, calls 10 to 19 step twice, and the 20th call steps three times.
			@Override
			public void onHold(HoldDetector pHoldDetector, long pHoldTimeMilliseconds, int pPointerID, float pHoldX, float pHoldY) {
				hitTimes++;
				for (int i = 0; i < hitTimes / 10; i++) {
					decrease();
				}
				decrease();
			}

		});

		registerUpdateHandler(decreaseHoldDetector);

		IEntity gridDecrease = createACImageSprite(COMMON_ITEM_GRID, frameCenterX - 125, 115);
		gridDecrease.setScale(0.25f);
		frame.attachChild(gridDecrease);

		Text decreaseText = new LomText(frameCenterX - 125, 115, "-", boldFont);
		frame.attachChild(decreaseText);

		// Invisible 120x120 hit box over the minus icon. It is larger than the 0.25-scaled grid
		// image, so the button is easier to press.
		IEntity leftTouchArea = new Rectangle(gridDecrease.getX(), gridDecrease.getY(), 120, 120, vbom) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Every event goes to the hold detector first. The action-down then steps once at
				// once, so a short tap still changes the count before any hold starts.
				decreaseHoldDetector.onTouchEvent(pSceneTouchEvent);

				if (pSceneTouchEvent.isActionDown()) {
					decrease();
				}

				return true;
			}

		};
		leftTouchArea.setAlpha(0);
		frame.attachChild(leftTouchArea);
		registerTouchArea(leftTouchArea);

		ContinuousHoldDetector increaseHoldDetector = new ContinuousHoldDetector(200, 10, 0.03f, new HoldDetector.IHoldDetectorListener() {

			private int hitTimes = 0;

			@Override
			public void onHoldStarted(HoldDetector pHoldDetector, int pPointerID, float pHoldX, float pHoldY) {
				hitTimes = 0;
			}

			@Override
			public void onHoldFinished(HoldDetector pHoldDetector, long pHoldTimeMilliseconds, int pPointerID, float pHoldX, float pHoldY) {
			}

			@Override
			public void onHold(HoldDetector pHoldDetector, long pHoldTimeMilliseconds, int pPointerID, float pHoldX, float pHoldY) {
				// Same acceleration as the minus button: hitTimes/10 + 1 increments per onHold
				// call.
				hitTimes++;
				for (int i = 0; i < hitTimes / 10; i++) {
					increase();
				}
				increase();
			}

		});

		registerUpdateHandler(increaseHoldDetector);

		IEntity gridIncrease = createACImageSprite(COMMON_ITEM_GRID, 125 + frameCenterX, 115);
		gridIncrease.setScale(0.25f);
		frame.attachChild(gridIncrease);

		Text increaseText = new LomText(125 + frameCenterX, 115, "+", boldFont);
		frame.attachChild(increaseText);

		IEntity rightTouchArea = new Rectangle(gridIncrease.getX(), gridIncrease.getY(), 120, 120, vbom) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				increaseHoldDetector.onTouchEvent(pSceneTouchEvent);
				
				if (pSceneTouchEvent.isActionDown()) {
					increase();
				}

				return true;
			}

		};
		rightTouchArea.setAlpha(0);
		frame.attachChild(rightTouchArea);
		registerTouchArea(rightTouchArea);

		LomButtonSprite exchangeButton = etFactory.createACLomCommonButton(frameCenterX, 55, "交易");
		frame.attachChild(exchangeButton);

		registerTouchArea(exchangeButton);
		exchangeButton.setOnClickListener(new LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
				exchange();
			}

		});

		// Binds move and up events to the area that got the down event, so the hold detectors keep
		// getting events for the whole press.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	private void manageMarketplace() {
		// Builds the settings scene as a child scene. Its result code goes straight to this
		// scene's caller, and this scene then closes too.
		ResourceManager.getInstance().setChildScene(MarketplaceScene.this, new ICreateSceneCallback<BaseScene>() {

			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					BaseScene scene = new GuildBuildingInfoScene(activity, guildTown, GuildBuildingType.Marketplace, rechargeSprite, new IParamCallback<Integer>() {

						@Override
						public void onCallback(Integer errorCode) {
							callback.onCallback(errorCode);
							ResourceManager.getInstance().sceneBack(MarketplaceScene.this);
						}

					});
					// Hides the dialog frame while the child scene is shown on top.
					frame.setVisible(false);
					return scene;
				} catch (IOException e) {
					// The IOException is wrapped because onCallback only declares
					// LomServerCommunicateException.
					throw new RuntimeException(e);
				}
			}

		});
	}

	private void focusGrid(TileItem type, boolean isMyItem) {
		// Choosing on one side the type already chosen on the other side is ignored, so give and
		// receive can never be the same item, and no sound plays.
		if (isMyItem && type == this.toExchangeType || !isMyItem && type == this.fromExchangeType) {
			return;
		}

		LomSoundManager.getInstance().play(SoundEnum.CARDPACK);

		Map<TileItem, IEntity> gridSprites;
		if (isMyItem) {
			gridSprites = leftGridSprites;
		} else {
			gridSprites = rightGridSprites;
		}
		// Shows only the chosen type's image in that side's bottom grid.
		for (Entry<TileItem, IEntity> entry : gridSprites.entrySet()) {
			IEntity itemImg = entry.getValue();
			if (entry.getKey() == type) {
				itemImg.setVisible(true);
			} else {
				itemImg.setVisible(false);
			}
		}

		displayExchangeRate(type, isMyItem);
	}

	private void displayExchangeRate(TileItem type, boolean isMyItem) {
		if (isMyItem) {
			fromExchangeType = type;
		} else {
			toExchangeType = type;
		}

		// With only one side chosen there is no ratio, so the amounts read 0:0 and the stepper
		// stays disabled.
		if (null == fromExchangeType || null == toExchangeType) {
			currentExchangeRatePair = null;
			currentExchangeUnitAmount = 0;
			leftAmountText.setText("0");
			rightAmountText.setText("0");
			return;
		}

		// Each new pair starts from one unit.
		currentExchangeUnitAmount = 1;
		currentExchangeRatePair = getExchangeRate(fromExchangeType, toExchangeType);
		updateAmountText();
	}

	private void increase() {
		if (null == currentExchangeRatePair) {
			return;
		}

		LomSoundManager.getInstance().play(SoundEnum.CARDPACK);
		currentExchangeUnitAmount++;
		updateAmountText();
	}

	private void decrease() {
		// Stops at one unit, so a chosen pair always quotes at least one unit.
		if (null == currentExchangeRatePair || currentExchangeUnitAmount == 1) {
			return;
		}

		LomSoundManager.getInstance().play(SoundEnum.CARDPACK);
		currentExchangeUnitAmount--;
		updateAmountText();
	}

	/**
	 * Turns the unit count into give and receive amounts. The side whose ratio is 1 moves by whole
	 * units, and the other side is rounded up. For example, with from=62.5 and to=1, 2 units give
	 * ceil(125.0)=125 and receive 2. With from=1 and to=40, 3 units give 3 and receive 120.
	 */
	private void updateAmountText() {
		int fromAmount, toAmount;

		final BigDecimal from = currentExchangeRatePair.getFrom();
		final BigDecimal to = currentExchangeRatePair.getTo();
		if (from.compareTo(BigDecimal.ONE) == 0) { // 1对多
			fromAmount = currentExchangeUnitAmount;

			float toFloatValue = to.multiply(BigDecimal.valueOf(currentExchangeUnitAmount)).floatValue();
			toAmount = (int) Math.ceil(toFloatValue);
		} else {
			float fromFloatValue = from.multiply(BigDecimal.valueOf(currentExchangeUnitAmount)).floatValue();
			fromAmount = (int) Math.ceil(fromFloatValue);

			toAmount = currentExchangeUnitAmount;
		}

		// Amounts are committed and shown only if the player can afford them, or for the
		// single-unit quote, so the first quote always appears even when it is unaffordable.
		int userAmount = getItemAmountByType(fromExchangeType);
		if (userAmount >= fromAmount || currentExchangeUnitAmount == 1) {
			exchangeFromItemAmount = fromAmount;
			exchangeToItemAmount = toAmount;

			leftAmountText.setText(String.valueOf(fromAmount));
			rightAmountText.setText(String.valueOf(toAmount));
		}

		if (userAmount >= fromAmount) {
			leftAmountText.setColor(Color.WHITE);
		} else {
			leftAmountText.setColor(Color.RED);
			if (currentExchangeUnitAmount != 1) {
				currentExchangeUnitAmount--;
			}
		}
	}

	/**
	 * Adds a hidden image for every offered type to a bottom grid. focusGrid later toggles which
	 * one is visible.
	 */
	private void initGridItems(IEntity grid, Map<TileItem, IEntity> gridSprites) {
		for (TileItem itemType : ITEM_TYPES) {
			IEntity imgItem = createItem(itemType);
			imgItem.setVisible(false);
			grid.attachChild(imgItem);

			gridSprites.put(itemType, imgItem);
		}
	}

	/**
	 * Builds the icon for a type, centred on a grid texture and with a scale set per type. A type
	 * without a branch here yields null.
	 */
	private IEntity createItem(TileItem itemType) {
		TextureEnum itemGridEnum = COMMON_ITEM_GRID;
		float itemX = itemGridEnum.getWidth() * 0.5f;
		float itemY = itemGridEnum.getHeight() * 0.5f;

		IEntity imgItem;
		if (itemType == TileItem.Ticket) {
			imgItem = createACImageSprite(COMMON_ARENA_TICKET, itemX, itemY);
		} else if (itemType == TileItem.Stamina) {
			imgItem = createACImageSprite(COMMON_STAMINA, itemX, itemY - 8);
		} else if (itemType == TileItem.Coin) {
			imgItem = createACImageSprite(COMMON_COIN, itemX, itemY);
			imgItem.setScale(2f);
		} else if (itemType == TileItem.SummonCharm) {
			imgItem = createACImageSprite(COMMON_SUMMON_CHARM_BIG, itemX, itemY);
			imgItem.setScale(1f);
		} else if (itemType == TileItem.SummonStone) {
			imgItem = createACImageSprite(COMMON_SUMMON_STONE_BIG, itemX, itemY);
			imgItem.setScale(0.68f);
		} else if (itemType == TileItem.Diamond) {
			imgItem = createACImageSprite(COMMON_DIAMOND_BIG, itemX, itemY);
			imgItem.setScale(0.5f);
		} else if (itemType == TileItem.ContinuousWin) {
			imgItem = createACImageSprite(COMMON_CONTINUOUS_WIN_SIMPLE, itemX, itemY);
		} else if (itemType == TileItem.GearMaterial) {
			imgItem = createACImageSprite(GEAR_MATERIAL, itemX, itemY);
			imgItem.setScale(0.5f);
		} else if (itemType == TileItem.DungeonKey) {
			imgItem = createACImageSprite(DUNGEON_KEY, itemX, itemY);
			imgItem.setScale(0.8f);
		} else {
			imgItem = null;
		}

		return imgItem;
	}

	/**
	 * Creates one clickable item cell. A click calls focusGrid with this type and side.
	 */
	private void insertItem(final TileItem itemType, IEntity frame, float x, float y, final boolean isMyItem) {
		IEntity grid = null;
		if (isMyItem) {
			grid = createACImageSprite(COMMON_ITEM_GRID, x, y, new LomOnClickListener() {

				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					focusGrid(itemType, isMyItem);
				}

			});
		} else {
			grid = createACImageSprite(COMMON_ITEM_GRID, x, y, new LomOnClickListener() {

				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					focusGrid(itemType, isMyItem);
				}

			});
		}

		IEntity imgItem = createItem(itemType);
		grid.attachChild(imgItem);
		grid.setScale(0.6f);
		frame.attachChild(grid);
		registerTouchArea(grid);

		// Left-side cells also show the player's current amount below the cell and keep that label
		// for later updates.
		if (isMyItem) {
			int itemAmount = getItemAmountByType(itemType);
			Text itemAmountText = new LomText(x, y - 55, String.valueOf(itemAmount), 10, detailsFont);
			itemAmountText.setColor(-13433596);
			frame.attachChild(itemAmountText);

			amountTexts.put(itemType, itemAmountText);
		}
	}

	/**
	 * Reads the player's local count from the storeroom or the user properties, depending on the
	 * type. Types without a branch count as 0.
	 */
	private int getItemAmountByType(TileItem itemType) {
		int itemAmount = 0;

		if (itemType == TileItem.Ticket) {
			itemAmount = storeroom.getTicket();
		} else if (itemType == TileItem.Stamina) {
			itemAmount = storeroom.getStamina();
		} else if (itemType == TileItem.Coin) {
			itemAmount = userProps.getCoin();
		} else if (itemType == TileItem.SummonCharm) {
			itemAmount = userProps.getSummonCharm();
		} else if (itemType == TileItem.SummonStone) {
			itemAmount = userProps.getSummonStone();
		} else if (itemType == TileItem.Diamond) {
			itemAmount = userProps.getDiamond();
		} else if (itemType == TileItem.ContinuousWin) {
			itemAmount = storeroom.getContinuousWin();
		} else if (itemType == TileItem.GearMaterial) {
			itemAmount = storeroom.getGearMaterial();
		} else if (itemType == TileItem.DungeonKey) {
			itemAmount = storeroom.getDungeonKey();
		}

		return itemAmount;
	}

	/**
	 * Writes the new count into the session's local data and refreshes the left-side label. It
	 * needs an entry in amountTexts, which only left-side items have.
	 */
	private void updateItemAmountByType(TileItem itemType, int itemAmount) {
		if (itemType == TileItem.Ticket) {
			storeroom.setTicket(itemAmount);
		} else if (itemType == TileItem.Stamina) {
			storeroom.setStamina(itemAmount);
		} else if (itemType == TileItem.Coin) {
			userProps.setCoin(itemAmount);
		} else if (itemType == TileItem.SummonCharm) {
			userProps.setSummonCharm(itemAmount);
		} else if (itemType == TileItem.SummonStone) {
			userProps.setSummonStone(itemAmount);
		} else if (itemType == TileItem.Diamond) {
			userProps.setDiamond(itemAmount);
		} else if (itemType == TileItem.ContinuousWin) {
			storeroom.setContinuousWin(itemAmount);
		} else if (itemType == TileItem.GearMaterial) {
			storeroom.setGearMaterial(itemAmount);
		} else if (itemType == TileItem.DungeonKey) {
			storeroom.setDungeonKey(itemAmount);
		}

		amountTexts.get(itemType).setText(String.valueOf(itemAmount));
	}

	/**
	 * Total tax percent: the system rate looked up in config for the marketplace's level, plus the
	 * marketplace's own rate.
	 */
	private BigDecimal getTaxRate() {
		String systemRateKey = String.format("guildBuildingEffect.marketplace.rate.%s", marketplace.getLevel());
		int systemRate = ConfigUtils.getInt(systemRateKey);
		int taxRate = systemRate + marketplace.getRate();
		return BigDecimal.valueOf(taxRate);
	}

	/**
	 * Rates come from config costs in one of three forms. Some are the reciprocal of a cost
	 * (Ticket, Stamina, ContinuousWin, DungeonKey). Some are the cost taken directly (Coin,
	 * GearMaterial). The summon items are the ratio of two costs. Divisions keep 6 decimal places.
	 */
	private void initExchangeRates() {
		for (TileItem itemType : ITEM_TYPES) {
			if (itemType == TileItem.Ticket) {
				int cost = ConfigUtils.getInt("cost.arenaTicket");
				BigDecimal bigDecimalCost = BigDecimal.valueOf(cost);
				BigDecimal rate = BigDecimal.ONE.divide(bigDecimalCost, 6, RoundingMode.HALF_UP);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.Stamina) {
				int cost = ConfigUtils.getInt("cost.stamina");
				BigDecimal bigDecimalCost = BigDecimal.valueOf(cost);
				BigDecimal rate = BigDecimal.ONE.divide(bigDecimalCost, 6, RoundingMode.HALF_UP);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.Coin) {
				int diamonCoinCost = ConfigUtils.getInt("cost.diamonCoin");
				BigDecimal rate = BigDecimal.valueOf(diamonCoinCost);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.SummonCharm) {
				int basicSummonCharmCost = ConfigUtils.getInt("cost.basicSummon");
				BigDecimal bigDecimalCharmCost = BigDecimal.valueOf(basicSummonCharmCost);
				int basicSummonDiamondCost = ConfigUtils.getInt("cost.basicDiamondSummon");
				BigDecimal bigDecimalDiamondCost = BigDecimal.valueOf(basicSummonDiamondCost);
				BigDecimal rate = bigDecimalCharmCost.divide(bigDecimalDiamondCost, 6, RoundingMode.HALF_UP);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.SummonStone) {
				int heroSummonStoneCost = ConfigUtils.getInt("cost.heroSummonStone");
				BigDecimal bigDecimalStoneCost = BigDecimal.valueOf(heroSummonStoneCost);
				int heroSummonDiamondCost = ConfigUtils.getInt("cost.heroSummonDiamond");
				BigDecimal bigDecimalDiamondCost = BigDecimal.valueOf(heroSummonDiamondCost);
				BigDecimal rate = bigDecimalStoneCost.divide(bigDecimalDiamondCost, 6, RoundingMode.HALF_UP);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.ContinuousWin) {
				int cost = ConfigUtils.getInt("cost.continuousWin");
				BigDecimal bigDecimalCost = BigDecimal.valueOf(cost);
				BigDecimal rate = BigDecimal.ONE.divide(bigDecimalCost, 6, RoundingMode.HALF_UP);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.GearMaterial) {
				int diamonGearMaterialCost = ConfigUtils.getInt("cost.diamonGearMaterial");
				BigDecimal rate = BigDecimal.valueOf(diamonGearMaterialCost);
				exchangeRates.put(itemType, rate);
			} else if (itemType == TileItem.DungeonKey) {
				int cost = ConfigUtils.getInt("cost.dungeonKey");
				BigDecimal bigDecimalCost = BigDecimal.valueOf(cost);
				BigDecimal rate = BigDecimal.ONE.divide(bigDecimalCost, 6, RoundingMode.HALF_UP);
				exchangeRates.put(itemType, rate);
			}
		}
	}

	/**
	 * Builds a ratio where one side is exactly 1. First the give-side rate is raised by the tax:
	 * rate*100/remainAfterTax. For example, a Coin rate of 10 with 80 left gives 12.5. Against a
	 * Ticket rate of 0.2, fromRate is larger, so from=62.5 and to=1.
	 */
	private ExchangeRatePair getExchangeRate(TileItem fromItemType, TileItem toItemType) {
		ExchangeRatePair exchangeRatePair = new ExchangeRatePair();

		BigDecimal fromRateBeforeTax = exchangeRates.get(fromItemType);
		BigDecimal fromRate = fromRateBeforeTax.multiply(BigDecimal.valueOf(100)).divide(remainAfterTax, 6, RoundingMode.HALF_DOWN);
		BigDecimal toRate = exchangeRates.get(toItemType);
		if (fromRate.compareTo(toRate) > 0) {
			BigDecimal exchangeRate = fromRate.divide(toRate, 6, RoundingMode.HALF_UP);
			exchangeRatePair.setFrom(exchangeRate);
			exchangeRatePair.setTo(BigDecimal.ONE);
		} else {
			BigDecimal exchangeRate = toRate.divide(fromRate, 6, RoundingMode.HALF_UP);
			exchangeRatePair.setFrom(BigDecimal.ONE);
			exchangeRatePair.setTo(exchangeRate);
		}

		return exchangeRatePair;
	}

	private void exchange() {
		// Nothing is committed before a pair is chosen or after a trade resets the state.
		if (exchangeFromItemAmount == 0) {
			return;
		}

		// Local counts may have changed since the quote, so the amount is checked again before
		// contacting the server.
		int userAmount = getItemAmountByType(fromExchangeType);
		if (exchangeFromItemAmount > userAmount) {
			alert("物品数量不足！");
			return;
		}

		exeAsyncTask(new IAsyncCallback() {

			private LomServerCommunicateException exception;
			private LomResponse<Integer> response;

			@Override
			public void workToDo() {
				try {
					// The server gets the two types and the unit count, not the computed amounts.
					// The unit count matches the committed amounts because updateAmountText steps
					// it back.
					response = MarketplaceUtils.exchange(fromExchangeType, toExchangeType, currentExchangeUnitAmount);
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (null != exception) {
					MarketplaceScene.this.alertNetworkError(exception);
				} else {
					int status = this.response.getStatus();
					// Status 0 is success: local counts change by the amounts computed on the
					// client, and the whole selection is cleared. Status 1 means not enough items.
					// Other statuses show nothing.
					if (status == 0) {
						int fromUserAmount = getItemAmountByType(fromExchangeType);
						int toUserAmount = getItemAmountByType(toExchangeType);
						updateItemAmountByType(fromExchangeType, fromUserAmount - exchangeFromItemAmount);
						updateItemAmountByType(toExchangeType, exchangeToItemAmount + toUserAmount);

						// Hides the bottom previews, since both types are cleared below.
						leftGridSprites.get(fromExchangeType).setVisible(false);
						rightGridSprites.get(toExchangeType).setVisible(false);

						currentExchangeRatePair = null;
						currentExchangeUnitAmount = 0;
						exchangeFromItemAmount = 0;
						exchangeToItemAmount = 0;

						leftAmountText.setText("0");
						rightAmountText.setText("0");

						fromExchangeType = null;
						toExchangeType = null;

						alert("交易成功！");
					} else if (status == 1) {
						alert("物品数量不足！");
					}
				}
			}

		});
	}

	@Override
	public void updateScene() {
		// Turns off the small chat room while this scene is shown.
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {

	}

	/**
	 * Give:receive ratio where one side is exactly 1, as built by getExchangeRate.
	 * updateAmountText decides which side counts whole units by testing whether from equals 1.
	 */
	public class ExchangeRatePair {

		private BigDecimal from;
		private BigDecimal to;

		public BigDecimal getFrom() {
			return from;
		}

		public void setFrom(BigDecimal from) {
			this.from = from;
		}

		public BigDecimal getTo() {
			return to;
		}

		public void setTo(BigDecimal to) {
			this.to = to;
		}

	}

}
