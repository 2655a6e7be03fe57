/*
 * Shows a modal recharge panel over the current scene. It lists six diamond packages in rows, has
 * a buy button that places an order for the selected row, and has a gift-card link that opens an
 * Android input dialog and redeems the code in the background. The constructor builds fonts, texts
 * and the frame, then init attaches everything under the frame sprite and registers touch areas.
 * Tapping a row moves a focus sprite and records currentItem, which the buy button reads when it
 * builds the order. After a purchase or redemption, the shared user properties are shown again in
 * diamondText and on the RechargeButton passed in.
 */
package com.symenix.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.common.collect.Lists;
import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.GiftPackItem;
import com.symenix.entity.RewardItem;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.buy.LomOrder;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.ConfigUtils;
import com.symenix.util.GiftPackUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.JobUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.RechargeApi;

import java.io.IOException;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

public class RechargeScene extends BaseScene {

	/**
	 * ITEMS and ITEM_PRICES are parallel arrays indexed by row, so index 2 means 1400 diamonds for
	 * a price of 58. Both must keep the same length, because init and the buy click index them
	 * with the same value.
	 */
	private static final int[] ITEMS = new int[] { 350, 700, 1400, 2100, 3500, 7000 };
	private static final int[] ITEM_PRICES = new int[] { 15, 29, 58, 86, 138, 268 };
	/**
	 * Read once from the session singleton. Every later read and write in this scene goes through
	 * this one object, so changes made to it elsewhere show up whenever diamondText is refreshed.
	 */
	private final UserProperties userProps = GameUserSession.getInstance().getUserProps();
	/**
	 * Holds the six row markers, the marker beside the description number and the discount
	 * sentence, eight entries in all. All of them are toggled together by updateDiscountTexts.
	 */
	private final List<Text> discountTexts = Lists.newArrayList();

	private final RechargeButton rechargeButton;

	private final LomCommonFont itemFont;
	private final LomCommonFont itemPriceFont;
	private final LomCommonFont descFont;
	private final LomCommonFont descItemFont;
	private final Text descItemText;
	private final Sprite frameSprite;
	private final Text diamondText;
	private final Text giftPackText;
	private final Line line;
	private final IEntity giftTouch;

	/**
	 * Row index into ITEMS and ITEM_PRICES. It starts at 0, which matches the focus sprite's
	 * starting y of 430 (row 0) and the description's starting value of 350.
	 */
	private int currentItem;

	public RechargeScene(GameActivity activity, final RechargeButton rechargeButton) throws IOException,
			LomServerCommunicateException {
		super(activity);

		this.rechargeButton = rechargeButton;

		this.itemFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Bold, 32);
		this.itemPriceFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);

		this.descFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 26);
		this.descItemFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Bold, 26);
		this.descItemText = new LomCommonText(723, 314, descItemFont, "0123456789", vbom);

		this.frameSprite = createACImageSprite(TextureEnum.RECHARGE_FRAME, cameraCenterX, cameraCenterY);

		Font font = LomFontManager.getInstance().getFont(FontEnum.Default, 24);
		// The text is created with room for 8 characters, so the diamond balance shown here must
		// stay within 8 digits.
		diamondText = new Text(296, 495, font, String.valueOf(userProps.getDiamond()), 8, vbom);

		LomFont giftFont = fontFactory.newLomFont(FontEnum.Default, 26);
		this.giftPackText = new LomText(650, 500, "礼包兑换", giftFont);
		this.giftPackText.setColor(-3037170);
		this.line = new Line(598, 485, 705, 485, 2, vbom);
		this.line.setColor(-3037170);

		// An invisible 120x50 area placed over the gift-pack label. It opens the card dialog only
		// when the finger is released; down and move events return false and pass on.
		this.giftTouch = new Entity(650, 500, 120, 50) {
			public boolean onAreaTouched(org.andengine.input.touch.TouchEvent sceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if (sceneTouchEvent.isActionUp()) {
					inputGiftPackCardNo();
					return true;
				}

				return false;
			}
		};

		// Runs last because init attaches the fields created above.
		init();
	}

	@Override
	protected void init() throws IOException {
		// A half-transparent black rectangle covering the whole simulated screen dims whatever
		// lies beneath. The scene background is turned off so that content stays visible through
		// it.
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.5f);
		this.setBackgroundEnabled(false);
		this.attachChild(bgEntity);

		this.attachChild(frameSprite);

		diamondText.setColor(-3037170);
		frameSprite.attachChild(diamondText);

		frameSprite.attachChild(giftPackText);
		frameSprite.attachChild(line);
		frameSprite.attachChild(giftTouch);
		// Attaching the entity is not enough for it to get touches; the scene must also register
		// it as a touch area.
		this.registerTouchArea(giftTouch);

		// Rows are spaced 75 px apart starting from y 430, so row 5 sits at 430 - 375 = 55. The
		// amount is left-aligned at x 150, its marker at x 250, and the price at x 495.
		for (int i = 0; i < ITEMS.length; i++) {
			Text itemText = new LomCommonText(180, 430 - i * 75, itemFont, String.valueOf(ITEMS[i]), vbom);
			itemText.setColor(-3037170);
			leftAlignEntity(itemText, 150);
			frameSprite.attachChild(itemText);

			Text itemDiscountText = new LomCommonText(180, 430 - i * 75, itemFont, "×2", vbom);
			itemDiscountText.setColor(-65536);
			leftAlignEntity(itemDiscountText, 250);
			// Hidden here; updateDiscountTexts shows it when the discount flag is set.
			itemDiscountText.setVisible(false);
			frameSprite.attachChild(itemDiscountText);
			discountTexts.add(itemDiscountText);

			Text itemPriceText = new LomCommonText(495, 430 - i * 75, itemPriceFont, String.format("￥%s",
					ITEM_PRICES[i]), vbom);
			frameSprite.attachChild(itemPriceText);

		}

		TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 230);
		Text descText = new LomCommonText(708, 330, descFont, "购买本套餐可以获得宝石：", textOptions, vbom);
		descText.setColor(-3037170);
		frameSprite.attachChild(descText);

		descItemText.setColor(-10507198);
		// Starts at 350 so it matches the row selected by default, currentItem 0.
		descItemText.setText(String.valueOf(350));
		frameSprite.attachChild(descItemText);

		final Text discountDescItemText = new LomCommonText(775, 314, descFont, "×2", vbom);
		discountDescItemText.setColor(-65536);
		discountDescItemText.setVisible(false);
		frameSprite.attachChild(discountDescItemText);
		discountTexts.add(discountDescItemText);

		Text discountDescText = new LomCommonText(708, 240, descFont, "每月的首次充值，你都可以获得比平时多一倍的宝石！",
				textOptions, vbom);
		discountDescText.setColor(-65536);
		discountDescText.setVisible(false);
		discountTexts.add(discountDescText);
		frameSprite.attachChild(discountDescText);

		final Sprite itemFocusSprite = createACImageSprite(TextureEnum.RECHARGE_ITEM_FCS, 292, 430);
		frameSprite.attachChild(itemFocusSprite);

		// The hit rectangles use the same y formula as the row texts. That lets the touch handler
		// compare a rectangle's y with the focus sprite's y to tell which row is selected.
		for (int i = 0; i < 6; i++) {
			final int index = i;
			IEntity item = new Rectangle(292, 430 - i * 75, 530, 63, vbom) {
				@Override
				public boolean onAreaTouched(org.andengine.input.touch.TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {

					// Tapping the row that is already focused changes nothing. Any touch action on
					// a new row, including down, selects it, and the event is always consumed.
					if (itemFocusSprite.getY() != this.getY()) {
						itemFocusSprite.setY(this.getY());
						LomSoundManager.getInstance().play(SoundEnum.CARDPACK);
						descItemText.setText(String.valueOf(ITEMS[index]));
						currentItem = index;
					}

					return true;
				}
			};
			// Alpha 0 keeps the rectangle invisible while it still takes touches through its
			// registered area.
			item.setAlpha(0);
			this.registerTouchArea(item);
			frameSprite.attachChild(item);
		}

		LomButtonSprite buyButton = createALBLomButtonSprite(TextureEnum.RECHARGE_BUY_BUTTON,
				TextureEnum.RECHARGE_BUY_BUTTON_FCS, 581, 25);
		buyButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);

				LomOrder lomOrder = new LomOrder();
				// Reads the selected row once, so the item, amount and product texts all describe
				// the same package.
				int itemIndex = currentItem;
				lomOrder.setItem(itemIndex);
				lomOrder.setType("d");
				lomOrder.setAmount(ITEM_PRICES[itemIndex]);
				lomOrder.setProductName(String.format("宝石%s套餐", ITEMS[itemIndex]));
				lomOrder.setProductDesc(String.format("购买本套餐可以获得宝石：%s", ITEMS[itemIndex]));

				// The balance refresh does not depend on this callback; it is scheduled separately
				// just below.
				RechargeApi.buy(RechargeScene.this, lomOrder, new IParamCallback<Boolean>() {
					public void onCallback(Boolean param) {
					}
				});

				// Refresh diamonds and discount state shortly after the purchase request
				TimerHandler refreshTimerHandler = new TimerHandler(0.5f, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						// If the refresh fails, userProps keeps its old values, and the labels
						// below are still updated from it.
						try {
							QuestUtils.refreshUserProperties(activity);
						} catch (LomServerCommunicateException e) {
						}
						diamondText.setText(String.valueOf(userProps.getDiamond()));
						rechargeButton.refreshDiamond();
						updateDiscountTexts();
					}
				});
				// A TimerHandler created without auto-reset fires once, 0.5 s after it is
				// registered, on the engine's update thread.
				activity.getEngine().registerUpdateHandler(refreshTimerHandler);
			}
		});
		frameSprite.attachChild(buyButton);
		registerTouchArea(buyButton);

		// A 130x120 invisible area at the frame's top-right corner, given in the frame's local
		// coordinates. The close button sprite below is only drawn and does not take touches.
		final IEntity closeTouchArea = new Rectangle(frameSprite.getWidth() - 10, frameSprite.getHeight() - 15, 130,
				120, vbom) {

			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionUp()) {
					// Closing turns the small chat room back on, after updateScene turned it off.
					back();
					activity.getGameHub().needSmallChatRoom(true);
					return true;
				}
				return false;
			};
		};

		closeTouchArea.setAlpha(0);
		frameSprite.attachChild(closeTouchArea);

		registerTouchArea(closeTouchArea);
		Sprite closeButton = createALBImageSprite(TextureEnum.COMMON_CLOSE_BUTTON, frameSprite.getWidth() - 87,
				frameSprite.getHeight() - 87);
		frameSprite.attachChild(closeButton);
	}

	/**
	 * Every discount marker follows the single isRechargeDiscount flag, so they are always all
	 * shown or all hidden.
	 */
	private void updateDiscountTexts() {
		for (Text discountText : discountTexts) {
			discountText.setVisible(userProps.isRechargeDiscount());
		}
	}

	@Override
	public void updateScene() {
		activity.getGameHub().needSmallChatRoom(false);

		updateDiscountTexts();
	}

	@Override
	public void leaveScene() {
	}

	private void inputGiftPackCardNo() {
		// The AlertDialog and EditText are Android views, so they are built on the UI thread
		// rather than in the engine's touch callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("输入礼品卡号");

				final EditText editText = new EditText(activity);
				editText.setTextSize(20);
				// Limits input to 16 characters and asks the keyboard for capital letters. The
				// cancel button just closes the dialog.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
				editText.setGravity(Gravity.CENTER_HORIZONTAL);
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				alert.setView(editText);

				alert.setPositiveButton(activity.getText(R.string.common_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								applyGiftPack(editText.getText().toString());
							}
						});

				alert.setNegativeButton(activity.getText(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
				AlertDialog dialog = alert.create();
				// Focusing the field and asking for the soft keyboard once the dialog is showing
				// makes the keyboard open together with it.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				dialog.show();
			}
		});
	}

	private void applyGiftPack(final String cardNo) {
		// workToDo makes the network call, and onComplete reads the result. The two
		// anonymous-class fields carry the response or the exception from one to the other.
		JobUtils.asyncTask(activity, new IAsyncCallback() {

			private LomResponse<GiftPackItem[]> response;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					response = GiftPackUtils.deliver(cardNo);
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				// Status 0 applies the rewards; statuses 1, 2 and 3 show messages for a wrong card
				// number, a pack already redeemed, and a second pack of the same kind. Any other
				// status shows nothing.
				if (exception != null) {
					alertNetworkError(exception);
				} else {
					if (response.getStatus() == 0) {
						GiftPackItem[] giftPackItems = response.getData();

						UserStoreroom storeroom = GameUserSession.getInstance().getStoreroom();

						// Each granted amount is added to its matching counter. CoinBag converts
						// bags to coins using the cost.coinbag setting; for example, 3 bags at 500
						// coins each add 1500 coins. Types not listed are ignored.
						for (GiftPackItem giftPackItem : giftPackItems) {
							int amount = giftPackItem.getAmount();
							RewardItem.ArenaRewardItemType itemType = giftPackItem.getItem();
							switch (itemType) {
							case ArenaTicket:
								storeroom.setTicket(storeroom.getTicket() + amount);
								break;
							case Stamina:
								storeroom.setStamina(storeroom.getStamina() + amount);
								break;
							case CoinBag:
								userProps.setCoin(userProps.getCoin() + ConfigUtils.getInt("cost.coinbag") * amount);
								break;
							case SummonCharm:
								userProps.setSummonCharm(userProps.getSummonCharm() + amount);
								break;
							case SummonStone:
								userProps.setSummonStone(userProps.getSummonStone() + amount);
								break;
							case Diamond:
								userProps.setDiamond(userProps.getDiamond() + amount);
								break;
							case ContinuousWin:
								storeroom.setContinuousWin(storeroom.getContinuousWin() + amount);
								break;
							case GearMaterial:
								storeroom.setGearMaterial(storeroom.getGearMaterial() + amount);
								break;
							case DungeonKey:
								storeroom.setDungeonKey(storeroom.getDungeonKey() + amount);
								break;
							default:
								break;
							}
						}

						// Only the diamond balance is shown again here; the other counters change
						// in the session objects without a redraw in this scene.
						diamondText.setText(String.valueOf(userProps.getDiamond()));
						rechargeButton.refreshDiamond();

						alert("兑换成功！");
					} else if (response.getStatus() == 1) {
						alert("卡号不正确！");
					} else if (response.getStatus() == 2) {
						alert("你已经兑换过该礼包！");
					} else if (response.getStatus() == 3) {
						alert("同一种礼包只可以兑换一次！");
					}
				}
			}
		});
	}
}
