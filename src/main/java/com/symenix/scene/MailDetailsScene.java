/*
 * Shows one mail, fetched from the server by id, inside a dialog frame: a sender, date and subject
 * header, a separator, then a body and action buttons chosen by the mail's type and activity. Some
 * mails carry JSON instead of display text, and Gson turns it into guild or war objects whose
 * fields fill a template or a row of resource icons. Each action button sends a request through
 * MailUtils, GuildUtils or WarUtils, and its response handler maps the returned status to an
 * alert. On most outcomes it leaves the scene and runs the caller's callback. Accepting a war ally
 * first opens a child scene that shows the resource cost, and sends the request only if the player
 * confirms.
 */
package com.symenix.scene;

import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GuildDailyExpensesApplication;
import com.symenix.entity.GuildInviteApplication;
import com.symenix.entity.GuildJoinApplication;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.MailJson;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonAsyncButton;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.quest.QuestTile;
import com.symenix.entity.war.WarAlly;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.GuildUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MailUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.TiledTextureFactory;
import com.symenix.util.WarUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

/**
 * Lays out the whole scene once, from the constructor; afterwards only button handlers, the close
 * handler and updateScene run.
 */
public class MailDetailsScene extends BaseScene {

	/**
	 * Takes three values, filled in order: user name, salary, guild name.
	 */
	private static final String GUILD_JOIN_APPLICATION_STR =
		"玩家%s（身价%s）申请加入公会%s！";
	/**
	 * Takes two values, filled in order: guild name, then guild total salary.
	 */
	private static final String GUILD_INVITE_APPLICATION_STR =
		"公会%s（公会总身价%s）邀请你加入公会！";

	/**
	 * Used only to build the separator sprite; the other sprites come from the BaseScene helpers.
	 */
	private final EntityFactory entityFactory = EntityFactory.getInstance();
	/**
	 * The header lines use this font and the mail body uses contentFont; the two are separate
	 * instances built with the same arguments.
	 */
	private final LomFont titleFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);
	private final LomFont contentFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);
	/**
	 * AutoWrap.LETTERS lets AndEngine break a line at any character once it reaches 800 wide, so
	 * text without spaces still wraps inside the 900-wide frame.
	 */
	private final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 800);

	/**
	 * May be null, and every call site checks for that. It runs after a successful action, and for
	 * guild applications after every response.
	 */
	private final ICallback callback;
	/**
	 * Built in a field initializer, so it exists before the constructor body calls init(); it is
	 * 900 by 600, centred on the camera.
	 */
	private final BaseDialogFrame mailFrame
		= new BaseDialogFrame(cameraCenterX, cameraCenterY, 900, 600, this);

	/**
	 * Loaded once and never replaced; every request reuses its id, and init reads its type,
	 * activity, content and data.
	 */
	private final MailJson mailJson;

	/**
	 * Fetches the mail before building anything, so a network or IO failure throws from the
	 * constructor and no scene is created.
	 */
	public MailDetailsScene(GameActivity activity, int mailId, ICallback callback)
			throws IOException, LomServerCommunicateException {
		super(activity);

		// Has to be assigned before init() runs, because init() reads mailJson on its first use of
		// the mail.
		this.mailJson = MailUtils.get(mailId);
		this.callback = callback;

		this.init();
	}

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = this.createALBImageSprite(TextureEnum.COMMON_BG, 0f, 0f);
		Background background = new SpriteBackground(bgSprite);
		this.setBackground(background);

		// The close control always goes back; the Boolean it passes is ignored.
		this.mailFrame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(final Boolean param) {
				back();
			}
		});

		// The three header lines sit 40 apart, at y 540, 500 and 460. Each one is then
		// left-aligned at 145 in frame coordinates.
		LomText senderText = new LomText(100, 540,
			String.format("来自：%s", this.mailJson.getSender().getName()), this.titleFont);
		this.leftAlignEntity(senderText, 145);
		senderText.setColor(-6917027);
		this.mailFrame.attachChild(senderText);

		// HH gives a 24-hour clock, so times after noon show as 13 to 23 with no AM/PM marker.
		final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINESE);
		final String dateStr = df.format(this.mailJson.getDate());
		LomText dateText = new LomText(100, 500,
			String.format("日期：%s", dateStr), this.titleFont);
		this.leftAlignEntity(dateText, 145);
		dateText.setColor(-6917027);
		this.mailFrame.attachChild(dateText);

		LomText subjectText = new LomText(100, 460,
			String.format("主题：%s", this.mailJson.getSubject()), this.titleFont);
		this.leftAlignEntity(subjectText, 145);
		subjectText.setColor(-6917027);
		this.mailFrame.attachChild(subjectText);

		// Centred horizontally at half the frame's width, at y 420. The body below is top-aligned
		// at 405, just under it.
		Sprite separatorSprite = this.entityFactory.createACImageSprite(
			TextureEnum.MAIL_SEPARATOR, this.mailFrame.getWidth() * 0.5f, 420, this);
		this.mailFrame.attachChild(separatorSprite);

		// Every branch assigns this exactly once, so the alignment and attach steps after the
		// chain always have a body to place.
		final LomText contentText;
		final MailJson.MailActivity mailActivity = this.mailJson.getMailActivity();
		// Order of checks: the two Bid cases need both type and activity, Reward goes by type
		// alone, and later branches test only the activity. So a Bid mail with any other activity
		// falls through to the activity checks. Example: a Bid mail whose activity is
		// JoinGuildApplication takes the guild-join branch.
		if (this.mailJson.getMailType() == MailJson.MailType.Bid
				&& mailActivity == MailJson.MailActivity.BidAcceptance) {
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				this.mailJson.getContent(), this.textOptions, this.contentFont);

			// Each button must be attached and also registered as a touch area, or it is drawn but
			// never receives taps.
			LomButtonSprite receiveButton = this.createBidAcceptanceReceiveButton();
			this.mailFrame.attachChild(receiveButton);
			this.registerTouchArea(receiveButton);
		} else if (this.mailJson.getMailType() == MailJson.MailType.Bid
				&& mailActivity == MailJson.MailActivity.BidFine) {
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				this.mailJson.getContent(), this.textOptions, this.contentFont);

			LomButtonSprite payButton = this.createBidFinePayButton();
			this.mailFrame.attachChild(payButton);
			this.registerTouchArea(payButton);
		} else if (this.mailJson.getMailType() == MailJson.MailType.Reward) {
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				this.mailJson.getContent(), this.textOptions, this.contentFont);

			LomButtonSprite receiveButton = this.createRewardReceiveButton();
			this.mailFrame.attachChild(receiveButton);
			this.registerTouchArea(receiveButton);
		} else if (mailActivity == MailJson.MailActivity.JoinGuildApplication) {
			// In this branch the content is JSON, not display text. It is parsed into an
			// application, and the formatted join template is shown in its place.
			final GuildJoinApplication application
				= new Gson().fromJson(this.mailJson.getContent(),
			   	GuildJoinApplication.class);
			final String content = String.format(
				GUILD_JOIN_APPLICATION_STR,
				application.getUserName(), application.getSalary(),
				application.getGuildName());
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				content, this.textOptions, this.contentFont);

			// These buttons are attached to the scene rather than the frame, so (450, 250) and
			// (700, 250) are scene coordinates.
			this.createGuildApproveButtons(application);
		} else if (mailActivity == MailJson.MailActivity.InviteGuildApplication) {
			final GuildInviteApplication application
				= new Gson().fromJson(this.mailJson.getContent(),
				GuildInviteApplication.class);
			final String content = String.format(
				GUILD_INVITE_APPLICATION_STR,
				application.getGuildName(), application.getGuildTotalSalary());
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				content, this.textOptions, this.contentFont);

			this.createGuildInviteButtons(application);
		} else if (mailActivity == MailJson.MailActivity.DailyGuildExpenses) {
			// Only the president's name line goes into the body; the collected totals and the
			// salary line are drawn by showGuildResourceTask.
			final GuildDailyExpensesApplication application
				= new Gson().fromJson(this.mailJson.getContent(),
						GuildDailyExpensesApplication.class);
			final String content = String.format("%s会长，今日公会收集了",
					application.getPresidentName());
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
					content, this.textOptions, this.contentFont);

			this.showGuildResourceTask(this.mailFrame, application);
		} else if (mailActivity == MailJson.MailActivity.WarAllyInvitation) {
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
					this.mailJson.getContent(), this.textOptions, this.contentFont);

			this.handleWarAllyInvitation(this.mailJson);
		} else if (mailActivity == MailJson.MailActivity.GuildResource) {
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				this.mailJson.getContent(), this.textOptions, this.contentFont);

			this.handleGuildResource(this.mailJson);
		} else {
			// Any other mail is shown as plain text with no action buttons.
			contentText = new LomText(this.mailFrame.getWidth() * 0.5f, 300,
				this.mailJson.getContent(), this.textOptions, this.contentFont);
		}
		this.topAlignEntity(contentText, 405);
		contentText.setColor(-10734808);
		this.mailFrame.attachChild(contentText);

		// With binding on, a touch that starts on a button keeps being delivered to it as the
		// finger moves, even after leaving its bounds.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * Draws the four collected totals as icon plus amount pairs in scene coordinates at y 340, 150
	 * apart starting at x 330. It then adds the salary expense line inside the frame, at y 225.
	 * The mailFrame parameter is the same frame the field holds, passed in by init().
	 */
	private void showGuildResourceTask(
			final BaseDialogFrame mailFrame, final GuildDailyExpensesApplication application) {
		// A new font is built on every call and used only for the four amount labels.
		LomFont detailFont = this.fontFactory.newLomFont(FontEnum.Default, 26, 512);

		ITiledTextureRegion crystalTextureRegion = TiledTextureFactory.getInstance()
			.getTextureRegion(TiledTextureEnum.TREASURE_CRYSTAL, this);
		// Loops through the tiled region's frames at 500 ms per frame, scaled to 60%.
		AnimatedSprite crystalSprite = new AnimatedSprite(330f, 343f,
			crystalTextureRegion, this.vbom);
		crystalSprite.animate(500, true);
		crystalSprite.setScale(0.6f);
		this.attachChild(crystalSprite);
		// Each amount sits just right of its icon: crystal icon at 330, text at 359. The other
		// columns follow the same pattern at 480→515, 630→665 and 780→815.
		LomText crystalAmountText = new LomText(379, 340,
			String.format("x %s", String.valueOf(application.getTotalCrystal())), detailFont);
		crystalAmountText.setColor(-13433596);
		this.leftAlignEntity(crystalAmountText, 359);
		this.attachChild(crystalAmountText);

		// The flashing overlay is a child of the diamond sprite, so (60, 36) is in the parent's
		// local space and it takes on the parent's 0.6 scale.
		Sprite pileDiamondSprite = this.createACImageSprite(
			TextureEnum.QUEST_TREASURE_PILE_DIAMOND, 480, 340);
		pileDiamondSprite.setScale(0.6f);
		ITiledTextureRegion pileDiamondTextureRegion = TiledTextureFactory.getInstance()
			.getTextureRegion(TiledTextureEnum.TREASURE_PILE_DIAMOND, this);
		AnimatedSprite pileDiamondSpriteFlash = new AnimatedSprite(60,  36,
			pileDiamondTextureRegion, this.vbom);
		pileDiamondSpriteFlash.animate(600, true);
		pileDiamondSprite.attachChild(pileDiamondSpriteFlash);
		pileDiamondSprite.setCullingEnabled(true);
		this.attachChild(pileDiamondSprite);
		LomText pileDiamondAmountText = new LomText(535, 340,
			String.format("x %s", String.valueOf(application.getTotalDiamond())), detailFont);
		pileDiamondAmountText.setColor(-13433596);
		this.leftAlignEntity(pileDiamondAmountText, 515);
		this.attachChild(pileDiamondAmountText);

		// Wood and mineral use static sprites; only crystal and the diamond overlay animate.
		Sprite woodSprite = this.createACImageSprite(TextureEnum.QUEST_TREASURE_WOOD, 630, 340);
		woodSprite.setScale(0.6f);
		this.attachChild(woodSprite);
		LomText woodAmountText = new LomText(685, 340,
			String.format("x %s", String.valueOf(application.getTotalWood())), detailFont);
		woodAmountText.setColor(-13433596);
		this.leftAlignEntity(woodAmountText, 665);
		this.attachChild(woodAmountText);

		Sprite mineralSprite = this.createACImageSprite(TextureEnum.QUEST_TREASURE_MINERAL, 780, 340);
		mineralSprite.setScale(0.6f);
		this.attachChild(mineralSprite);
		LomText mineralAmountText = new LomText(835, 340,
			String.format("x %s", String.valueOf(application.getTotalMineral())), detailFont);
		mineralAmountText.setColor(-13433596);
		this.leftAlignEntity(mineralAmountText, 815);
		this.attachChild(mineralAmountText);

		// Unlike the row above, this icon and its text go into the frame, so their coordinates are
		// relative to the frame.
		Sprite reduceDiamondSprite = this.createACImageSprite(TextureEnum.COMMON_DIAMOND, 230, 240);
		reduceDiamondSprite.setScale(0.6f);
		mailFrame.attachChild(reduceDiamondSprite);
		// The first value is the total salary deducted and the second is the count of members who
		// finished the daily task. Both are turned into strings before formatting.
		LomText reduceDiamondText = new LomText(mailFrame.getWidth() * 0.5f, 225,
			String.format("公会支出工资为     x %s   （其中有%s人完成了每日公会任务，未完成任务的成员也会根据其身价扣除）",
					String.valueOf(application.getTotalReduceSalary()),
					String.valueOf(application.getCompletedCount())),
				this.textOptions, this.contentFont);
		reduceDiamondText.setColor(-10734808);
		this.leftAlignEntity(reduceDiamondText, 35);
		mailFrame.attachChild(reduceDiamondText);
	}

	/**
	 * The async button runs execute() to send the claim request for this mail's id, then hands the
	 * response to onCallback. Status 0 leaves the scene and notifies the caller; any other status
	 * only shows a failure alert and keeps the scene open.
	 */
	private LomButtonSprite createBidAcceptanceReceiveButton() {
		final LomCommonAsyncButton<Object> receiveButton = this.createACLomCommonAsyncButton(
			this.mailFrame.getWidth() * 0.5f, 100, "领取");

		receiveButton.setAsyncButtonListener(
			new LomCommonAsyncButton.AsyncButtonListener<Object>() {
				@Override
				public LomResponse<Object> execute()
						throws LomServerCommunicateException {
					return MailUtils.receiveBid(mailJson.getId());
				}

				@Override
				public void onCallback(final LomResponse<Object> response) {
					if (response.getStatus() == 0) {
						back();
						if (callback != null) {
							callback.onCallback();
						}
					} else {
						alert("领取失败！");
					}
				}
			});

		return receiveButton;
	}

	/**
	 * Same flow as the bid receive button, with one extra case. Status 0 leaves and notifies,
	 * status 1 has its own alert, and any other value gets the generic failure alert.
	 */
	private LomButtonSprite createBidFinePayButton() {
		final LomCommonAsyncButton<Object> payButton = this.createACLomCommonAsyncButton(
				this.mailFrame.getWidth() * 0.5f, 100, "缴纳罚金");

		payButton.setAsyncButtonListener(
				new LomCommonAsyncButton.AsyncButtonListener<Object>() {
					@Override
					public LomResponse<Object> execute()
							throws LomServerCommunicateException {
						return MailUtils.payBidFine(mailJson.getId());
					}

					@Override
					public void onCallback(final LomResponse<Object> response) {
						final int status = response.getStatus();
						if (status == 0) {
							back();
							if (callback != null) {
								callback.onCallback();
							}
						} else if (status == 1) {
							alert("公会贡献币不足！");
						} else {
							alert("缴纳罚金失败！");
						}
					}
				});

		return payButton;
	}

	/**
	 * Sends the reward claim for this mail's id. Only status 0 leaves the scene and runs the
	 * callback.
	 */
	private LomButtonSprite createRewardReceiveButton() {
		final LomCommonAsyncButton<Object> receiveButton = this.createACLomCommonAsyncButton(
				this.mailFrame.getWidth() * 0.5f, 100, "领取奖励");

		receiveButton.setAsyncButtonListener(
				new LomCommonAsyncButton.AsyncButtonListener<Object>() {
					@Override
					public LomResponse<Object> execute()
							throws LomServerCommunicateException {
						return MailUtils.receiveArenaReward(mailJson.getId());
					}

					@Override
					public void onCallback(final LomResponse<Object> response) {
						if (response.getStatus() == 0) {
							back();
							if (callback != null) {
								callback.onCallback();
							}
						} else {
							alert("领取失败！");
						}
					}
				});

		return receiveButton;
	}

	/**
	 * Both handlers always leave the scene and run the callback, whatever the status, so the
	 * caller refreshes even when the request was stale. Approve sends both the application id and
	 * the mail id. It maps statuses 0 to 3 to messages and shows nothing for any other value.
	 */
	private void createGuildApproveButtons(final GuildJoinApplication application) {
		LomCommonAsyncButton<Object> approveButton =
			this.createACLomCommonAsyncButton(450,	250, "批准");
		this.attachChild(approveButton);
		this.registerTouchArea(approveButton);

		approveButton.setAsyncButtonListener(
			new LomCommonAsyncButton.AsyncButtonListener<Object>() {
				@Override
				public LomResponse<Object> execute() throws LomServerCommunicateException {
					return GuildUtils.approveJoinGuild(application.getId(),
						mailJson.getId());
				}

				@Override
				public void onCallback(final LomResponse<Object> response) {
					back();

					final int status = response.getStatus();
					if (status == 0) {
						alert("已批准！");
					} else if (status == 1) {
						alert("此请求已失效！");
					} else if (status == 2) {
						alert("公会人数已达上限！");
					} else if (status == 3) {
						alert("公会已关闭入会通道！");
					}

					if (callback != null) {
						callback.onCallback();
					}
				}
			});

		// Any non-zero status on reject gets the same expired-request alert.
		LomCommonAsyncButton<Object> rejectButton =
				this.createACLomCommonAsyncButton(700,	250, "拒绝");
		this.attachChild(rejectButton);
		this.registerTouchArea(rejectButton);

		rejectButton.setAsyncButtonListener(
				new LomCommonAsyncButton.AsyncButtonListener<Object>() {
					@Override
					public LomResponse<Object> execute() throws LomServerCommunicateException {
						return GuildUtils.rejectJoinGuild(application.getId(),
								mailJson.getId());
					}

					@Override
					public void onCallback(final LomResponse<Object> response) {
						back();

						final int status = response.getStatus();
						if (status == 0) {
							alert("已拒绝！");
						} else {
							alert("此请求已失效！");
						}

						if (callback != null) {
							callback.onCallback();
						}
					}
				});
	}

	/**
	 * Mirrors the join buttons, using the invite endpoints: every response leaves the scene and
	 * runs the callback. Accept has messages for statuses 0 to 3 only, and reject treats every
	 * non-zero status as expired.
	 */
	private void createGuildInviteButtons(final GuildInviteApplication application) {
		LomCommonAsyncButton<Object> acceptButton =
				this.createACLomCommonAsyncButton(450,	250, "接受");
		this.attachChild(acceptButton);
		this.registerTouchArea(acceptButton);

		acceptButton.setAsyncButtonListener(
				new LomCommonAsyncButton.AsyncButtonListener<Object>() {
					@Override
					public LomResponse<Object> execute() throws LomServerCommunicateException {
						return GuildUtils.acceptInviteGuild(application.getId(),
								mailJson.getId());
					}

					@Override
					public void onCallback(final LomResponse<Object> response) {
						back();

						final int status = response.getStatus();
						if (status == 0) {
							alert("加入公会成功！");
						} else if (status == 1) {
							alert("此邀请已失效！");
						} else if (status == 2) {
							alert("加入失败，公会人数已达上限！");
						} else if (status == 3) {
							alert("加入失败，公会已关闭入会通道！");
						}

						if (callback != null) {
							callback.onCallback();
						}
					}
				});

		LomCommonAsyncButton<Object> rejectButton =
				this.createACLomCommonAsyncButton(700,	250, "拒绝");
		this.attachChild(rejectButton);
		this.registerTouchArea(rejectButton);

		rejectButton.setAsyncButtonListener(
				new LomCommonAsyncButton.AsyncButtonListener<Object>() {
					@Override
					public LomResponse<Object> execute() throws LomServerCommunicateException {
						return GuildUtils.rejectInviteGuild(application.getId(),
								mailJson.getId());
					}

					@Override
					public void onCallback(final LomResponse<Object> response) {
						back();

						final int status = response.getStatus();
						if (status == 0) {
							alert("已拒绝！");
						} else {
							alert("此请求已失效！");
						}

						if (callback != null) {
							callback.onCallback();
						}
					}
				});
	}

	/**
	 * Runs the request through exeAsyncTask. workToDo stores either the response or the caught
	 * exception in the anonymous task's fields, and onComplete reads them afterwards. On a network
	 * exception the error is shown and the scene stays open. Otherwise the scene is left, and only
	 * status 0 runs the callback, before its alert.
	 */
	private void acceptWarAlly(final int id) {
		this.exeAsyncTask(new IAsyncCallback() {
			private LomResponse<WarAlly> response;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					this.response = WarUtils.acceptAllyInvitation(id);
				} catch (LomServerCommunicateException e) {
					this.exception = e;
				}
			}

			@Override
			public void onComplete() {
				// Checked first because response stays null whenever the request threw.
				if (this.exception != null) {
					alertNetworkError(this.exception);
				} else {
					back();

					final int status = this.response.getStatus();
					if (status == 0) {
						if (callback != null) {
							callback.onCallback();
						}
						alert("已接受！");
					} else if (status == 1) {
						alert("权限不足！");
					} else if (status == 2) {
						alert("此请求已失效！");
					} else if (status == 3) {
						alert("你的公会正在参与战争，无法接受！");
					} else if (status == 4) {
						alert("公会资源不足，无法接受！");
					} else {
						alert("错误！");
					}
				}
			}
		});
	}

	/**
	 * Parses the mail's data field into a storeroom and draws its four amounts at y 230, using the
	 * same column layout as the daily-expense row. When Gson yields null, nothing is drawn.
	 */
	private void handleGuildResource(final MailJson mail) {
		GuildStoreroom guildResource = new Gson().fromJson(mail.getData(),
				GuildStoreroom.class);
		if (guildResource != null) {
			LomFont detailFont = this.fontFactory.newLomFont(FontEnum.Default, 26, 256);

			ITiledTextureRegion crystalTextureRegion = TiledTextureFactory.getInstance()
					.getTextureRegion(TiledTextureEnum.TREASURE_CRYSTAL, this);
			AnimatedSprite crystalSprite = new AnimatedSprite(330f, 233f,
					crystalTextureRegion, this.vbom);
			crystalSprite.animate(500, true);
			crystalSprite.setScale(0.6f);
			this.attachChild(crystalSprite);
			LomText crystalAmountText = new LomText(379, 230,
					String.format("x %s", String.valueOf(guildResource.getCrystal())), detailFont);
			crystalAmountText.setColor(-13433596);
			this.leftAlignEntity(crystalAmountText, 359);
			this.attachChild(crystalAmountText);

			Sprite pileDiamondSprite = this.createACImageSprite(
					TextureEnum.QUEST_TREASURE_PILE_DIAMOND, 480, 230);
			pileDiamondSprite.setScale(0.6f);
			ITiledTextureRegion pileDiamondTextureRegion = TiledTextureFactory.getInstance()
					.getTextureRegion(TiledTextureEnum.TREASURE_PILE_DIAMOND, this);
			AnimatedSprite pileDiamondSpriteFlash = new AnimatedSprite(60,  36,
					pileDiamondTextureRegion, this.vbom);
			pileDiamondSpriteFlash.animate(600, true);
			pileDiamondSprite.attachChild(pileDiamondSpriteFlash);
			pileDiamondSprite.setCullingEnabled(true);
			this.attachChild(pileDiamondSprite);
			LomText pileDiamondAmountText = new LomText(535, 230,
					String.format("x %s", String.valueOf(guildResource.getDiamond())), detailFont);
			pileDiamondAmountText.setColor(-13433596);
			this.leftAlignEntity(pileDiamondAmountText, 515);
			this.attachChild(pileDiamondAmountText);

			Sprite woodSprite = this.createACImageSprite(TextureEnum.QUEST_TREASURE_WOOD, 630, 230);
			woodSprite.setScale(0.6f);
			this.attachChild(woodSprite);
			LomText woodAmountText = new LomText(685, 230,
					String.format("x %s", String.valueOf(guildResource.getWood())), detailFont);
			woodAmountText.setColor(-13433596);
			this.leftAlignEntity(woodAmountText, 665);
			this.attachChild(woodAmountText);

			Sprite mineralSprite = this.createACImageSprite(TextureEnum.QUEST_TREASURE_MINERAL, 780, 230);
			mineralSprite.setScale(0.6f);
			this.attachChild(mineralSprite);
			LomText mineralAmountText = new LomText(835, 230,
					String.format("x %s", String.valueOf(guildResource.getMineral())), detailFont);
			mineralAmountText.setColor(-13433596);
			this.leftAlignEntity(mineralAmountText, 815);
			this.attachChild(mineralAmountText);
		}
	}

	/**
	 * Parses the invitation from the mail's data, which here is the same object as the parameter.
	 * If the invitation carries a gift pack, it shows a description line and the gift amounts. The
	 * accept and reject buttons are added either way, at y 130, below the gift rows.
	 */
	private void handleWarAllyInvitation(final MailJson mail) {
		WarAlly warAlly = new Gson().fromJson(this.mailJson.getData(), WarAlly.class);
		GuildStoreroom giftPack = warAlly.getGiftPack();
		if (giftPack != null) {
			// Centred in the frame at y 265, just above the gift row at 230.
			Text giftDescText = new LomText(this.mailFrame.getWidth() * 0.5f, 265,
					"如果接受同盟请求，你的公会将会获赠以下资源",
					this.contentFont);
			giftDescText.setColor(-10734808);
			this.mailFrame.attachChild(giftDescText);

			LomFont detailFont = this.fontFactory.newLomFont(FontEnum.Default, 26, 256);

			ITiledTextureRegion crystalTextureRegion = TiledTextureFactory.getInstance()
					.getTextureRegion(TiledTextureEnum.TREASURE_CRYSTAL, this);
			AnimatedSprite crystalSprite = new AnimatedSprite(330f, 233f,
					crystalTextureRegion, this.vbom);
			crystalSprite.animate(500, true);
			crystalSprite.setScale(0.6f);
			this.attachChild(crystalSprite);
			LomText crystalAmountText = new LomText(379, 230,
					String.format("x %s", String.valueOf(giftPack.getCrystal())), detailFont);
			crystalAmountText.setColor(-13433596);
			this.leftAlignEntity(crystalAmountText, 359);
			this.attachChild(crystalAmountText);

			Sprite pileDiamondSprite = this.createACImageSprite(
					TextureEnum.QUEST_TREASURE_PILE_DIAMOND, 480, 230);
			pileDiamondSprite.setScale(0.6f);
			ITiledTextureRegion pileDiamondTextureRegion = TiledTextureFactory.getInstance()
					.getTextureRegion(TiledTextureEnum.TREASURE_PILE_DIAMOND, this);
			AnimatedSprite pileDiamondSpriteFlash = new AnimatedSprite(60,  36,
					pileDiamondTextureRegion, this.vbom);
			pileDiamondSpriteFlash.animate(600, true);
			pileDiamondSprite.attachChild(pileDiamondSpriteFlash);
			pileDiamondSprite.setCullingEnabled(true);
			this.attachChild(pileDiamondSprite);
			LomText pileDiamondAmountText = new LomText(535, 230,
					String.format("x %s", String.valueOf(giftPack.getDiamond())), detailFont);
			pileDiamondAmountText.setColor(-13433596);
			this.leftAlignEntity(pileDiamondAmountText, 515);
			this.attachChild(pileDiamondAmountText);

			Sprite woodSprite = this.createACImageSprite(TextureEnum.QUEST_TREASURE_WOOD, 630, 230);
			woodSprite.setScale(0.6f);
			this.attachChild(woodSprite);
			LomText woodAmountText = new LomText(685, 230,
					String.format("x %s", String.valueOf(giftPack.getWood())), detailFont);
			woodAmountText.setColor(-13433596);
			this.leftAlignEntity(woodAmountText, 665);
			this.attachChild(woodAmountText);

			Sprite mineralSprite = this.createACImageSprite(TextureEnum.QUEST_TREASURE_MINERAL, 780, 230);
			mineralSprite.setScale(0.6f);
			this.attachChild(mineralSprite);
			LomText mineralAmountText = new LomText(835, 230,
					String.format("x %s", String.valueOf(giftPack.getMineral())), detailFont);
			mineralAmountText.setColor(-13433596);
			this.leftAlignEntity(mineralAmountText, 815);
			this.attachChild(mineralAmountText);
		}

		// The mail's id, not a field of the parsed invitation, is what both accept and reject send
		// to WarUtils.
		final int id = mail.getId();
		LomCommonButton acceptButton =
				this.createACLomCommonButton(450,	130, "接受");
		this.attachChild(acceptButton);
		this.registerTouchArea(acceptButton);

		// Accept is a plain button rather than an async one. A tap plays the click sound and opens
		// a cost-confirmation child scene, and acceptWarAlly runs only when that scene reports
		// true.
		acceptButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);

				ResourceManager.getInstance().setChildScene(
					MailDetailsScene.this, new ICreateSceneCallback<BaseScene>() {
					@Override
					public BaseScene onCallback() throws LomServerCommunicateException {
						// The callback may throw only LomServerCommunicateException, so the
						// IOException from building the child scene is rethrown unchecked.
						try {
							return new GuildResourceUseScene(activity, "加入同盟需要花费如下资源",
									getAllyAcceptResourceCost(),
									new IParamCallback<Boolean>() {
										@Override
										public void onCallback(final Boolean confirmed) {
											if (confirmed) {
												acceptWarAlly(id);
											}
										}
									});
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		});

		// Reject sends its request directly, with no confirmation. It always leaves the scene, and
		// only status 0 runs the callback.
		LomCommonAsyncButton<WarAlly> rejectButton =
				this.createACLomCommonAsyncButton(700,	130, "拒绝");
		this.attachChild(rejectButton);
		this.registerTouchArea(rejectButton);

		rejectButton.setAsyncButtonListener(
				new LomCommonAsyncButton.AsyncButtonListener<WarAlly>() {
					@Override
					public LomResponse<WarAlly> execute() throws LomServerCommunicateException {
						return WarUtils.rejectAllyInvitation(id);
					}

					@Override
					public void onCallback(final LomResponse<WarAlly> response) {
						back();

						final int status = response.getStatus();
						if (status == 0) {
							if (callback != null) {
								callback.onCallback();
							}
							alert("已拒绝！");
						} else if (status == 1) {
							alert("权限不足！");
						} else if (status == 2) {
							alert("此请求已失效！");
						} else {
							alert("错误！");
						}
					}
				});
	}

	/**
	 * Builds the acceptance cost from four config ints. Each key is the prefix plus the enum
	 * constant's name; for example, Wood gives the key war.allyAccept.Wood.
	 */
	private GuildStoreroom getAllyAcceptResourceCost() {
		final GuildStoreroom costPack = new GuildStoreroom();
		final int wood = ConfigUtils.getInt(
				String.format("war.allyAccept.%s", QuestTile.TileItem.Wood.name()));
		final int mineral = ConfigUtils.getInt(
				String.format("war.allyAccept.%s", QuestTile.TileItem.Mineral.name()));
		final int crystal = ConfigUtils.getInt(
				String.format("war.allyAccept.%s", QuestTile.TileItem.Crystal.name()));
		final int diamond = ConfigUtils.getInt(
				String.format("war.allyAccept.%s", QuestTile.TileItem.Diamond.name()));

		costPack.setWood(wood);
		costPack.setMineral(mineral);
		costPack.setCrystal(crystal);
		costPack.setDiamond(diamond);

		return costPack;
	}

	/**
	 * Each update asks the game hub to hide the small chat room while this scene is showing.
	 */
	@Override
	public void updateScene() {
		this.activity.getGameHub().needSmallChatRoom(false);
	}

	/**
	 * This scene has no entry animation.
	 */
	@Override
	protected void playAnimation() {

	}

	/**
	 * Nothing to release on leaving; button handlers leave the scene themselves through back().
	 */
	@Override
	public void leaveScene() {

	}
}
