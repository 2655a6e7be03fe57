/*
 * Builds a player profile screen showing the top currency and stamina bars, a back button, a
 * scaled frame of equipment grids with the gear placed in them, and an info frame with the leader
 * card's avatar and summed gear bonus percentages. A null user in the constructor means the
 * session's own player, and only that player gets the gear button, music and sound toggles, and an
 * editable name. Grids are created once and indexed by grid number. refreshGears removes the old
 * gear sprites on the update thread, fetches the user's gear grids asynchronously, then rebuilds
 * the sprites and bonus texts from the result. Renaming is confirmed with a diamond cost only
 * after a first change, and a successful save updates the session and the chat room.
 */
package com.symenix.scene;

import static com.symenix.constant.SoundEnum.BUTTON_CLICK;
import static com.symenix.constant.SoundEnum.BUTTON_CLICK2;
import static com.symenix.constant.TextureEnum.CARDINFO_FRAME;
import static com.symenix.constant.TextureEnum.COMMON_ATK_ICON;
import static com.symenix.constant.TextureEnum.COMMON_BACK_BUTTON_NORMAL;
import static com.symenix.constant.TextureEnum.COMMON_BG;
import static com.symenix.constant.TextureEnum.COMMON_COIN_BOX;
import static com.symenix.constant.TextureEnum.COMMON_DEFENCE_ICON;
import static com.symenix.constant.TextureEnum.COMMON_GUILD_CONTRIB_BAR;
import static com.symenix.constant.TextureEnum.COMMON_HP_ICON;
import static com.symenix.constant.TextureEnum.COMMON_STAMINA_BOX;
import static com.symenix.constant.TextureEnum.COMMON_STAMINA_STICK;
import static com.symenix.constant.TextureEnum.COMMON_STAMINA_STICK_RIGHT;
import static com.symenix.constant.TextureEnum.GEAR_BUTTON;
import static com.symenix.constant.TextureEnum.GEAR_FRAME;
import static com.symenix.constant.TextureEnum.GEAR_FRAME_SILHOUETTE;
import static com.symenix.entity.gear.GearEffect.GearApplyParty.Self;

import android.util.SparseArray;

import com.google.common.collect.Lists;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.User;
import com.symenix.entity.UserProperties;
import com.symenix.entity.engine.CardAvatar;
import com.symenix.entity.engine.CommonStick;
import com.symenix.entity.engine.InputText;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.engine.gear.GearGrid;
import com.symenix.entity.engine.gear.GearSprite;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.gear.Gear.GearType;
import com.symenix.entity.gear.GearEffect;
import com.symenix.entity.gear.GearEffect.GearApplyParty;
import com.symenix.entity.gear.UserGearGrid;
import com.symenix.util.AccountUtils;
import com.symenix.util.ChatRoomUtils;
import com.symenix.util.ConfigUtils;
import com.symenix.util.GearUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.JobUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomMusicManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.UserVarUtils;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

public class PlayerInfoScene extends BaseScene {

	/**
	 * Font for the guild contribution and coin values inside the top bars.
	 */
	private final Font font = LomFontManager.getInstance().getFont(FontEnum.Default, 24);
	/**
	 * Shared by the name title, the name input, and the music and sound labels.
	 */
	private final Font nameFont = LomFontManager.getInstance().newFont(FontEnum.Default, 30, 256);
	private final static int FRAME_BOTTOM = 80;
	/**
	 * Like the other field initializers, this runs after super(game), so BaseScene must already
	 * have set session, vbom and simulatedLeftX by then.
	 */
	private final UserProperties userProps = session.getUserProps();
	/**
	 * Effects of every equipped gear from the last successful fetch. refreshGears clears and
	 * refills it, and refreshGearEffectTexts reads it.
	 */
	private final List<GearEffect> allGearEffect = Lists.newArrayList();
	/**
	 * Created here at y = 5. Its x is set in createGearFrame once the frame has been scaled.
	 */
	private final Sprite gearFrame = this.createALBImageSprite(GEAR_FRAME, simulatedLeftX, 5);
	/**
	 * Maps each grid number to its GearGrid so that fetched gear can be placed over the matching
	 * grid.
	 */
	private final SparseArray<GearGrid> allGearGrids = new SparseArray<>();
	/**
	 * Assigned in createGearEffectTexts during init and rewritten by refreshGearEffectTexts.
	 */
	private Text hpText,atkText,defenceText;
	/**
	 * Kept as a field so the gear-screen callback can change its full value after equipment
	 * changes.
	 */
	private CommonStick staminaStick;
	private final User user;
	/**
	 * True only when the constructor received a null user. It gates the gear button, the sound
	 * controls and whether the name input is editable.
	 */
	private final boolean isSessionUser;
	private final Text nameTitleText;
	/**
	 * Kept so a paid rename can refresh the diamond count it shows.
	 */
	private final RechargeButton rechargeSprite;
	
	/**
	 * The title text and recharge button must exist before init runs, because init attaches the
	 * recharge button. createGearFrame runs first so the grids exist before any gear is placed.
	 */
	public PlayerInfoScene(GameActivity game,User user)  throws IOException, LomServerCommunicateException {
		super(game);
		if(user == null){
			// For the session player a User is built from session data instead of being fetched.
			user = new User();
			user.setId(session.getId());
			user.setName(session.getName());
			// The leader shown is the first card of the first party.
			Card leader = session.getPartyInfo().getParties()[0].getCards()[0];
			user.setLeader(leader);
			isSessionUser = true;
		}else{
			isSessionUser = false;
		}
		this.user = user;
		nameTitleText = new Text(80, 200, nameFont, "名称：", vbom);
		// Placed 8 units in from simulatedRightX and 4 below cameraHeight, each measured past the
		// button texture's own size.
		rechargeSprite = new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8, cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, PlayerInfoScene.this);
		createGearFrame();
		this.init();
	}
	
	/**
	 * Shortcut that shows the session player's own profile.
	 */
	public PlayerInfoScene(GameActivity game) throws IOException, LomServerCommunicateException {
		this(game,null);
	}
	
	/**
	 * The grids and the gear sprites share this size, so a placed gear exactly covers its grid.
	 */
	private static final float GEAR_GRID_WIDTH = 90;
	private static final float GEAR_GRID_HEIGHT = 90;

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = this.createALBImageSprite(COMMON_BG, 0, 0);
		Background bg = new SpriteBackground(bgSprite);
		this.setBackground(bg);
		// The three bars sit on the top edge at offsets 150, 425 and 700 from simulatedLeftX. Each
		// y is simulatedHeight minus the bar's height.
		Sprite guildContribBox = this.createALBImageSprite(COMMON_GUILD_CONTRIB_BAR, simulatedLeftX + 150, simulatedHeight - COMMON_GUILD_CONTRIB_BAR.getHeight());
		this.attachChild(guildContribBox);
		// The final int before vbom is the Text's character capacity, so it holds at most 8
		// characters.
		Text guildContribText = new Text(123, 24, font, String.valueOf(userProps.getGuildContrib()), 8, vbom);
		guildContribBox.attachChild(guildContribText);
		
		Sprite staminaBox = this.createALBImageSprite(COMMON_STAMINA_BOX, simulatedLeftX + 425, simulatedHeight - COMMON_STAMINA_BOX.getHeight());;
		this.attachChild(staminaBox);
		// The stick's maximum comes from the user variable quest.staminaLimit, and the current
		// stamina from the user properties.
		int staminaLimit = UserVarUtils.getInt("quest.staminaLimit");
		staminaStick = new CommonStick(127, 24, COMMON_STAMINA_STICK, COMMON_STAMINA_STICK_RIGHT, this.activity,staminaLimit);
		staminaStick.setValue(userProps.getStamina(), true);
		staminaBox.attachChild(staminaStick);
		
		Text coinText = new Text(123, 26, font, String.valueOf(userProps.getCoin()), 8, vbom);
		Sprite coinBox = this.createALBImageSprite(COMMON_COIN_BOX, simulatedLeftX + 700, simulatedHeight - COMMON_COIN_BOX.getHeight());
		this.attachChild(coinBox);
		coinBox.attachChild(coinText);
	
		this.attachChild(rechargeSprite);
		this.registerTouchArea(rechargeSprite);

		LomIronButton backBtn = this.createALBLomIronButton(COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 50);
		backBtn.setOnClickListener(new LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(BUTTON_CLICK);
				ResourceManager.getInstance().sceneBack();
			}
		});
		this.attachChild(backBtn);
		this.registerTouchArea(backBtn);
		
		if(isSessionUser){
			LomIronButton gearBtn = this.createALBLomIronButton(GEAR_BUTTON, simulatedRightX - 135, 220);
			gearBtn.setOnClickListener(new LomOnClickListener() {
				
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(BUTTON_CLICK);
					// The child scene is built lazily through the callback. When GearEquipScene
					// reports back, gears and bonuses are reloaded, and the stamina limit is
					// reread and applied as the stick's new full value.
					ResourceManager.getInstance().setChildScene(PlayerInfoScene.this, new ICreateSceneCallback<BaseScene>() {
						
						@Override
						public BaseScene onCallback() throws LomServerCommunicateException {
							try {
								return new GearEquipScene(PlayerInfoScene.this.activity,new IParamCallback<Boolean>() {

									@Override
									public void onCallback(Boolean param) {
										refreshGears();
										int staminaLimit = UserVarUtils.getInt("quest.staminaLimit");
										staminaStick.setFullValue(staminaLimit);
										staminaStick.refreshValue();
									}
								});
							} catch (IOException e) {
								// Wrapped because the factory callback may only throw
								// LomServerCommunicateException.
								throw new RuntimeException(e);
							}
						}
					});
				}
			});
			this.attachChild(gearBtn);
			this.registerTouchArea(gearBtn);
		}
		
		Sprite infoFrame = this.createALBImageSprite(CARDINFO_FRAME, simulatedLeftX + 355, FRAME_BOTTOM);
		this.attachChild(infoFrame);
		createNameText(infoFrame);
		createGearEffectTexts(infoFrame);
		if(isSessionUser){
			createMusicSoundControl(infoFrame);
		}
		// Lets touch areas keep tracking a pointer after action-down and while it moves.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	private void createNameText(Sprite infoFrame) {
		infoFrame.attachChild(nameTitleText);
		// The last argument is isSessionUser, which ties editing to the session player. The input
		// starts and resets to the shown user's name and is limited to 6.
		final InputText nameInputText = new InputText(265, 200, 210, 40, user.getName(), user.getName(), 6, 1, nameFont, this, true,false,0,isSessionUser);
		infoFrame.attachChild(nameInputText);
		nameInputText.setConfirmListener(new InputText.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				// The typed text is compared with the session name, so confirming an unchanged
				// name does nothing.
				if( !session.getName().equals(nameInputText.getText().toString())){
					// Once a name has been changed, each further change needs confirmation of the
					// cost.cost.nameChange diamond price. A first change goes straight to the
					// save.
					if(session.isNameChanged()){
						confirm("修改名字", String.format("改名将会花费%s钻石",ConfigUtils.getInt("cost.nameChange")), new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean param) {
								if(param){
									changeName(nameInputText);
								}else{
									// On a declined confirmation the input reverts to the current
									// session name.
									nameInputText.setText(session.getName());
								}
							}
						});
					}else{
						changeName(nameInputText);
					}
				}
			}
		});
	}

	private void createGearEffectTexts(Sprite infoFrame) {
		// Avatar of the leader card, at 170 by 170 inside the info frame.
		CardAvatar cardAvatarSprite = new CardAvatar(130, 350,
				170, 170, user.getLeader(), PlayerInfoScene.this);
		infoFrame.attachChild(cardAvatarSprite);
		// This local bold font shadows the field font for the three bonus rows.
		final Font font = LomFontManager.getInstance().getFont(FontEnum.Bold, 30);
		Sprite hpIcon = this.createACImageSprite(COMMON_HP_ICON, 255, 405);
		// Rows sit at y 405, 350 and 295 with "+ 0 %" until gear is loaded. The doubled percent
		// sign prints a literal percent.
		hpText = new Text(350, 405, font, String.format("+ %s %%", 0), 8, vbom);
		hpText.setColor(-5321215);
		infoFrame.attachChild(hpIcon);
		infoFrame.attachChild(hpText);
		
		Sprite atkIcon = this.createACImageSprite(COMMON_ATK_ICON, 255, 350);
		atkText = new Text(350, 350, font, String.format("+ %s %%", 0), 8, vbom);
		atkText.setColor(-5321215);
		infoFrame.attachChild(atkIcon);
		infoFrame.attachChild(atkText);
		
		Sprite defenceIcon = this.createACImageSprite(COMMON_DEFENCE_ICON, 255, 295);
		defenceText = new Text(350, 295, font, String.format("+ %s %%", 0), 8, vbom);
		defenceText.setColor(-5321215);
		infoFrame.attachChild(defenceIcon);
		infoFrame.attachChild(defenceText);
	}

	/**
	 * Only effects whose apply party is Self count, and each adds sign times point to its stat.
	 * For example, HP effects (1, 10) and (-1, 3) with ATK (1, 5) produce "+ 7 %", "+ 5 %" and "+
	 * 0 %". Other effect types are ignored.
	 */
	private void refreshGearEffectTexts() {
		int hpPercent =0, atkPercent = 0, defencePercent = 0;
		for (GearEffect effect : allGearEffect) {
			int sign = effect.getSign();
			int point = effect.getPoint();
			GearApplyParty applyParty = effect.getApplyParty();
			if (applyParty == Self) {
				switch (effect.getEffectType()) {
				case HP:
					hpPercent += sign * point;
					break;
				case ATK:
					atkPercent += sign * point;
					break;
				case Defence:
					defencePercent += sign * point;
					break;
				default:
					break;
				}
			}
		}
		hpText.setText(String.format("+ %s %%", hpPercent));
		atkText.setText(String.format("+ %s %%", atkPercent));
		defenceText.setText(String.format("+ %s %%", defencePercent));
	}
	
	private void createGearFrame() throws LomServerCommunicateException{
		gearFrame.setZIndex(1);
		this.attachChild(gearFrame);
		// Ring gets two grids and every other type gets one. The second ring grid is fixed at (92,
		// 454) with number 10. All others take their position and number from the GearType. A
		// repeated number would replace the earlier map entry.
		for (GearType gearType : GearType.values()) {
			int gridCount;
			if(gearType == GearType.Ring){
				gridCount = 2;
			}else{
				gridCount = 1;
			}
			GearGrid[] gearGrids = new GearGrid[gridCount];
			for(int i=0;i<gridCount;++i){
				int gridNumber;
				float x,y;
				if(gearType == GearType.Ring && i == 1){
					x = 92;
					y = 454;
					gridNumber = 10;
				}else{
					x = gearType.getGridX();
					y = gearType.getGridY();
					gridNumber = gearType.getGridNumber();
				}
				GearGrid gearGrid = new GearGrid(x, y, GEAR_GRID_WIDTH,
						GEAR_GRID_HEIGHT, PlayerInfoScene.this);
				gearGrid.setNumber(gridNumber);
				allGearGrids.put(gridNumber, gearGrid);
				gearGrids[i] = gearGrid;
				gearFrame.attachChild(gearGrid);
			}
		}
		// The silhouette is attached after the grids.
		Sprite silhouetteImage = this.createALBImageSprite(GEAR_FRAME_SILHOUETTE, 0, 0);
		gearFrame.attachChild(silhouetteImage);
		refreshGears();
		// The x assumes centered positioning. The half-width of the frame scaled by 0.75 is added,
		// so the left edge lands 15 past simulatedLeftX. A width of 400 gives simulatedLeftX +
		// 165.
		gearFrame.setScale(0.75f);
		gearFrame.setX(simulatedLeftX  + 15 + gearFrame.getWidth()* 0.5f * 0.75f);
	}

	private void refreshGears() {
		// Existing gear sprites are snapshotted before the fetch, so the removal below targets
		// only the sprites from the previous load.
		final List<GearSprite> gearSprites = Lists.newArrayList();
		for(int i=0 ;i < gearFrame.getChildCount() ; ++i){
			IEntity entity = gearFrame.getChildByIndex(i);
			if(entity instanceof GearSprite){
				gearSprites.add((GearSprite)entity);
			}
		}
		// Detaching and unregistering go through the update thread so the children list is not
		// changed while the engine iterates it.
		activity.runOnUpdateThreadNonNested(new Runnable() {
			@Override
			public void run() {
				for (GearSprite gearSprite : gearSprites) {
					unregisterTouchArea(gearSprite);
					gearSprite.detachSelf();
				}
			}
		});
	
		this.exeAsyncTask(new IAsyncCallback() {
			
			private List<UserGearGrid> userGearGrids;
			@Override
			public void workToDo() {
				try {
					userGearGrids = GearUtils.getUserGearGrids(user.getId());
				} catch (LomServerCommunicateException e) {
					alertNetworkError(e);
				}			}
			
			@Override
			public void onComplete() {
				if(userGearGrids != null){
					// Cleared before refilling so effects from an earlier load are not counted
					// twice.
					allGearEffect.clear();
					for (UserGearGrid gearGrid : userGearGrids) {
						Gear gear = gearGrid.getGear();
						// A grid without gear adds no sprite and no effects.
						if(gear!=null){
							allGearEffect.addAll(gear.getEffects());
							GearSprite gearSprite = new GearSprite(0, 0,
									GEAR_GRID_WIDTH, GEAR_GRID_HEIGHT, gear,
									PlayerInfoScene.this);
							// The sprite takes its grid's coordinates, both being children of
							// gearFrame, so it lands over that grid.
							GearGrid gearGridEntity = allGearGrids.get(gearGrid
									.getGridNumber());
							gearSprite.setX(gearGridEntity.getX());
							gearSprite.setY(gearGridEntity.getY());
							gearFrame.attachChild(gearSprite);
							registerTouchArea(gearSprite);
						}
					}
				}
				refreshGearEffectTexts();
			}
		});
	}
	

	/**
	 * Each on/off pair reflects the manager's disabled flag. The button for the current state is
	 * pressed and disabled, so only the other one reacts.
	 */
	private void createMusicSoundControl(Sprite infoFrame) {
		Text musicText = new Text(80, 130, nameFont, "音乐：", vbom);
		infoFrame.attachChild(musicText);
		final LomButtonSprite musicOnBtn = this.createACLomCommonButton(210, 130, "开启");
		infoFrame.attachChild(musicOnBtn);
		this.registerTouchArea(musicOnBtn);
		final LomButtonSprite musicOffBtn = this.createACLomCommonButton(360, 130, "关闭");
		infoFrame.attachChild(musicOffBtn);
		this.registerTouchArea(musicOffBtn);
		final LomMusicManager lomMusicManager = LomMusicManager.getInstance();
		musicOnBtn.setOnClickListener(new LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(BUTTON_CLICK2);
				lomMusicManager.setDisable(false);
				musicOnBtn.setPressedAndDisabled(true);
				musicOffBtn.setPressedAndDisabled(false);
			}
		});
		musicOnBtn.setPressedAndDisabled(!lomMusicManager.isDisable());
		musicOffBtn.setOnClickListener(new LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(BUTTON_CLICK2);
				// Music is stopped before being disabled so that switching off takes effect
				// immediately.
				lomMusicManager.stopMusic();
				lomMusicManager.setDisable(true);
				musicOffBtn.setPressedAndDisabled(true);
				musicOnBtn.setPressedAndDisabled(false);
			}
		});
		musicOffBtn.setPressedAndDisabled(lomMusicManager.isDisable());
		
		Text soundText = new Text(80, 70, nameFont, "音效：", vbom);
		infoFrame.attachChild(soundText);
		final LomButtonSprite soundOnBtn = this.createACLomCommonButton(210, 70, "开启");
		infoFrame.attachChild(soundOnBtn);
		this.registerTouchArea(soundOnBtn);
		final LomButtonSprite soundOffBtn = this.createACLomCommonButton(360, 70, "关闭");
		infoFrame.attachChild(soundOffBtn);
		this.registerTouchArea(soundOffBtn);
		final LomSoundManager lomSoundManager = LomSoundManager.getInstance();
		soundOnBtn.setOnClickListener(new LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Sound is enabled before the click plays so this click is heard. The off button
				// plays no click.
				lomSoundManager.setDisable(false);
				lomSoundManager.play(BUTTON_CLICK2);
				soundOnBtn.setPressedAndDisabled(true);
				soundOffBtn.setPressedAndDisabled(false);
			}
		});
		soundOnBtn.setPressedAndDisabled(!lomSoundManager.isDisable());
		soundOffBtn.setOnClickListener(new LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				lomSoundManager.setDisable(true);
				soundOffBtn.setPressedAndDisabled(true);
				soundOnBtn.setPressedAndDisabled(false);
			}
		});
		soundOffBtn.setPressedAndDisabled(lomSoundManager.isDisable());
	}

	private void changeName(final InputText nameInputText) {
		// Read once before the request, so later typing does not change what is saved.
		final String name = nameInputText.getText().toString();
		JobUtils.asyncTask(activity, new IAsyncCallback() {
			
			private int status = -1;
			@Override
			public void workToDo() {
				status = AccountUtils.saveName(name);
			}
			
			@Override
			public void onComplete() {
				// Status 0 is success and 2 means the name is taken. Every other status, including
				// -1 if none is set, is reported as too few diamonds.
				if(status == 0){
					// The name sent is the one stored, whatever is typed while the request runs.
					session.setName(name);
					// The chat room is told the new name after the session is updated.
					ChatRoomUtils.changeUserName(session.getName());
					// Diamonds are deducted locally by the configured cost only for changes after
					// the first. A first successful change just sets the flag.
					if(session.isNameChanged()){
						userProps.setDiamond(userProps.getDiamond() - ConfigUtils.getInt("cost.nameChange"));
						rechargeSprite.refreshDiamond();
					}else{
						session.setNameChanged(true);
					}
				}else if(status == 2){
					alert("此名字已被占用！");
					nameInputText.setText(session.getName());
				}else{
					alert("钻石不足！");
					nameInputText.setText(session.getName());
				}
			}
		});
	}

	@Override
	public boolean sceneBack() {
		return true;
	}

	@Override
	public void updateScene() throws LomServerCommunicateException {
		// Whenever the scene is updated, the game hub is asked to turn the small chat room off.
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
	}
}
