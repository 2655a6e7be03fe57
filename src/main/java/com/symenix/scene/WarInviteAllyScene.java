/*
 * Shows a dimmed overlay with a framed panel that has two tabs. One tab lists guilds that can be
 * invited as war allies, fetched through WarUtils a page at a time as the list is scrolled to its
 * bottom. The other lists guilds already invited, with each invitation's status. updateScene must
 * run before any tab works: it builds the tab sprites, then focuses the remembered tab, whose
 * board is built in an async task and swapped in on the update thread. Touch-area registration is
 * pushed onto the update thread, and every board swap sweeps out areas no longer under this scene.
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
import com.symenix.entity.Guild;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.war.WarAlly;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;
import com.symenix.util.WarUtils;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.adt.color.Color;

public class WarInviteAllyScene extends BaseScene {

	/**
	 * Board size in pixels; the derived scroll zone is 795 × 323 and its touch area 790 × 280.
	 */
	private static int BOARD_WIDTH = 805;
	private static int BOARD_HEIGHT = 370;
	private static int SCROLL_ZONE_WIDTH = BOARD_WIDTH - 10;
	private static int SCROLL_ZONE_HEIGHT = BOARD_HEIGHT - 47;
	private static int TOUCH_AREA_WIDTH = SCROLL_ZONE_WIDTH - 5;
	private static int TOUCH_AREA_HEIGHT = 280;

	/**
	 * The order here fixes tab indices: 0 is the candidate list and 1 the invited list, and
	 * focusedIndex and both button arrays use the same index.
	 */
	private static final WarInviteAllyTapEnum[] TAP_ENUMS = { WarInviteAllyTapEnum.GuildList, WarInviteAllyTapEnum.InvitedGuildList };

	private IEntity currentBoard;
	private WarInviteAllyTapEnum currentTapEnum;

	/**
	 * Seven slots per array, but createButtons fills only the first TAP_ENUMS.length (two); the
	 * rest stay null.
	 */
	private final Sprite[] focusedButtons = new Sprite[7];
	private final Sprite[] unfocusedButtons = new Sprite[7];
	/**
	 * Kept across updateScene calls, so showing the scene again reopens the last tab; starts on
	 * tab 0.
	 */
	private int focusedIndex = 0;
	/**
	 * Count of candidate rows shown so far. It is reset to 0 when the candidate board is built,
	 * raised once per row in populateGuilds, and sent as the offset of the next page request.
	 * After a first page of 10 rows it is 10, so the next request asks from 10 and its rows are
	 * numbered from 11.
	 */
	private int rowStart = 0;
	
	private final Font buttonFont = fontFactory.newFont(FontEnum.Default, 24);
	private final Font headBarFont = fontFactory.newFont(FontEnum.Default, 24);
	private final LomFont infoFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);
	private final Font rankingFont = LomFontManager.getInstance().getFont(FontEnum.Default, 26);
	private final LomFont guildNameFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);

	/**
	 * Column titles and their shares of the bar width, which add to 1. The same fractions place
	 * row contents: number 0.1, name 0.5, button or status 0.4. Both boards use this head bar.
	 */
	private static final String[] HEADBAR_GUILD_LIST = {"NO.", "公会名", ""};
	private static final float[] HEADBAR_WIDTHS_GUILD_LIST = { 0.1f, 0.5f, 0.4f };
	
	private final Sprite frame;
	private final Text headTitleText;
	private final LomFont headTitleFont = fontFactory.newLomFont(FontEnum.Default, 30);

	/**
	 * The frame and title must exist before init, which attaches the frame; the title starts on
	 * the first tab's label, so it matches the tab focused by default.
	 */
	public WarInviteAllyScene(GameActivity activity)
			throws IOException, LomServerCommunicateException {
		super(activity);
		frame = createACImageSprite(TextureEnum.GUILD_FRAME, cameraCenterX, cameraCenterY);
		headTitleText = new LomText(frame.getWidth() * 0.5f, frame.getHeight() - 25, "未邀请", 15, headTitleFont);
		
    	headTitleText.setColor(0xff390800);
		frame.attachChild(headTitleText);
		init();
	}

	/**
	 * Builds the parts kept for the scene's life. A full-screen black rectangle at 40% alpha dims
	 * what lies behind, since the scene's own background is off. The frame sits above it, and the
	 * close button goes back a scene. Touch binding keeps a touch that started on an area going to
	 * that area as the finger moves.
	 */
	@Override
	protected void init() throws IOException {
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.4f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		attachChild(frame);

		final Sprite closeButton = createALBImageSprite(TextureEnum.COMMON_CLOSE_BUTTON, frame.getWidth() - 87, frame.getHeight() - 87, new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
                ResourceManager.getInstance().sceneBack();
			}
		});
		frame.attachChild(closeButton);

		registerTouchArea(closeButton);
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * The boards are built off the update thread (see switchBoard), so their touch areas join the
	 * scene's list on the update thread, which reads and changes it while it handles touches.
	 */
	@Override
	public void registerTouchArea(final ITouchArea pTouchArea) {
		activity.runOnUpdateThreadNonNested(new Runnable() {
			@Override
			public void run() {
				WarInviteAllyScene.super.registerTouchArea(pTouchArea);
			}
		});
	}

	/**
	 * Swaps visibility so only the chosen tab shows its focused sprite, retitles the frame,
	 * remembers the index and asks for that tab's board. createButtons must already have filled
	 * both arrays; on the first call focusedIndex and index are both 0, so the same tab is hidden
	 * and then shown again.
	 */
	private void focusButton(int index) {
		final WarInviteAllyTapEnum[] guildTapEnums = TAP_ENUMS;
		focusedButtons[focusedIndex].setVisible(false);
		unfocusedButtons[focusedIndex].setVisible(true);

		focusedButtons[index].setVisible(true);
		headTitleText.setText(guildTapEnums[index].getName());
		unfocusedButtons[index].setVisible(false);

		focusedIndex = index;

		switchBoard(guildTapEnums[index]);
	}

	/**
	 * Centres the sprite at x + width/2, y + height/2, so (x, y) becomes its lower-left corner:
	 * with x = 20 and a 100-wide texture, the centre x is 70.
	 */
	public Sprite createButton(TextureEnum textureEnum,
			float x, float y, final int index) {
		TextureFactory textureFactory = TextureFactory.getInstance();
		ITextureRegion texture = textureFactory.getAssetTextureRegion(textureEnum);
		final float width = textureEnum.getWidth();
		final float height = textureEnum.getHeight();
		float pX = x + 0.5f * width;
		float pY = y + 0.5f * height;
		Sprite button = new Sprite(pX, pY, width, height, texture, vbom);
		// Invisible hit box as wide as the sprite and 20 taller, so it reaches 10 past the top and
		// bottom edges. It reacts only on finger up. It is the sprite's first child, which
		// createButtons relies on when unregistering it.
		IEntity touchArea = new Rectangle(0.5f * button.getWidth(), 0.5f * button.getHeight(), button.getWidth(), button.getHeight() + 20, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionUp()) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_SMALL);
					focusButton(index);
					return true;
				}
				return false;
			}
		};
		touchArea.setAlpha(0);
		button.attachChild(touchArea);
		registerTouchArea(touchArea);
		return button;
	}

	/**
	 * Rebuilds the tab row on the frame. Each tab gets a hidden focused sprite with no hit box and
	 * a visible unfocused sprite with one, both labelled with the tab name.
	 */
	private void createButtons() {
		// Old tab sprites are detached, and their hit boxes unregistered, first because updateScene
		// can run again; slots never filled stay null and are skipped.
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
						// Its first child is the hit box that createButton registered.
						unregisterTouchArea(unfocusedButton.getChildByIndex(0));
					}
				});
			}
		}
		float buttonWidth = TextureEnum.GUILD_FRAME_BUTTON.getWidth();
		float buttonHeight = TextureEnum.GUILD_FRAME_BUTTON.getHeight();
		float xOffset = 0;
		int i = 0;
		WarInviteAllyTapEnum[] guildTapEnums = TAP_ENUMS;

		for (i = 0; i < guildTapEnums.length; i++) {
			// Tabs sit side by side at y = 11, starting from x = 20; tab 1 starts at 20 +
			// buttonWidth.
			float x = xOffset + i * (buttonWidth + 0) + 20;
			final Sprite focusedButton = createALBImageSprite(TextureEnum.GUILD_FRAME_BUTTON_FCS, x, 11);
			frame.attachChild(focusedButton);
			focusedButton.setVisible(false);
			focusedButtons[i] = focusedButton;

			Sprite unfocusedButton =
					createButton(TextureEnum.GUILD_FRAME_BUTTON, x, 11, i);
			frame.attachChild(unfocusedButton);
			unfocusedButtons[i] = unfocusedButton;

			Text focusedText = new Text(buttonWidth * 0.5f, 0.5f * buttonHeight, buttonFont, guildTapEnums[i].name, vbom);
			focusedButton.attachChild(focusedText);
			Text unfocusedText = new Text(0.5f * buttonWidth, 0.5f * buttonHeight, buttonFont, guildTapEnums[i].name, vbom);
			unfocusedText.setColor(0xfff8b551);
			unfocusedButton.attachChild(unfocusedText);
		}
	}

	private void switchBoard(final WarInviteAllyTapEnum guildTapEnum) {
		// The tab is recorded before the load finishes, so tapping the same tab again while its
		// board is loading starts no second load; a failed load clears it, so the next tap loads
		// again.
		if (currentTapEnum != guildTapEnum) {
			currentTapEnum = guildTapEnum;
			// workToDo builds the whole board, including its network fetch, inside the task;
			// onComplete then decides whether to show it.
			exeAsyncTask(new IAsyncCallback() {
				private IEntity board;
				private LomServerCommunicateException exception;

				@Override
				public void workToDo() {
					try {
						switch (guildTapEnum) {
						case GuildList:
							board = createGuildListBoard();
							break;
						case InvitedGuildList:
							board = createAlliesBoard();
							break;
						}
					} catch (LomServerCommunicateException e) {
						exception = e;
					}
				}

				@Override
				public void onComplete() {
					// On failure the previous board stays attached and nothing is swapped.
					if (exception != null) {
						currentTapEnum = null;
						alertNetworkError(exception);
					} else if (board != null) {
						// currentBoard changes at once, so the next swap detaches this board,
						// while the scene graph itself is changed only on the update thread.
						final IEntity oldBoard = currentBoard;
						currentBoard = board;
						activity.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (oldBoard != null){
									oldBoard.detachSelf();
								}
								// The new board is attached before the sweep below; otherwise any
								// of its areas already registered would lack a path to this scene
								// and be dropped along with the old board's.
								frame.attachChild(board);

								// Drop touch areas whose entities are no longer attached to this scene
								unregisterTouchAreas(new ITouchArea.ITouchAreaMatcher() {
                                    @Override
                                    public boolean matches(ITouchArea touchArea) {
                                        // Walks up the parent chain. An entity area matches, and
                                        // is removed, when the chain ends without reaching this
                                        // scene, as happens for everything under the detached old
                                        // board. Areas that are not entities never match.
                                        boolean matches = false;
                                        if (touchArea instanceof IEntity) {
                                            boolean areaInScene = false;
                                            IEntity entityTouchArea = (IEntity) touchArea;
                                            IEntity entityTouchAreaParent = entityTouchArea.getParent();
                                            while (entityTouchAreaParent != null) {
                                                if (entityTouchAreaParent == WarInviteAllyScene.this) {
                                                    areaInScene = true;
                                                    break;
                                                }
                                                entityTouchAreaParent = entityTouchAreaParent.getParent();
                                            }
                                            if (!areaInScene) {
                                                matches = true;
                                            }
                                        }
                                        return matches;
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
	 * Splits the bar by the width fractions, centres each title in its column and puts a separator
	 * at each column edge except the last. With widths 0.1, 0.5 and 0.4 and bar width W, titles
	 * sit at 0.05W, 0.35W and 0.8W and separators at 0.1W and 0.6W.
	 */
	private void createHeadBar(String[] headBarStrings, float[] headBarWidths, IEntity board) {
		Sprite optionBackgroud = createALBImageSprite(TextureEnum.GUILD_OPTION_BG, 0, board.getHeight() - TextureEnum.GUILD_OPTION_BG.getHeight());
		board.attachChild(optionBackgroud);
		float optionBarWidth = optionBackgroud.getWidth();
		float optionY = 0.5f * optionBackgroud.getHeight();
		float optionX = 0;
		for (int i = 0; i < headBarStrings.length; i++) {
			float optionWidth = optionBarWidth * headBarWidths[i];
			String title = headBarStrings[i];
			Text titleText = new Text(0.5f * optionWidth + optionX, optionY, headBarFont, title, vbom);
			titleText.setColor(0xfff8b551);
			optionBackgroud.attachChild(titleText);

			optionX = optionX + optionWidth;
			if (i < headBarStrings.length - 1) {
				Sprite optionSeparator = createACImageSprite(TextureEnum.GUILD_OPTION_LINE, optionX, 2 + optionY);
				optionBackgroud.attachChild(optionSeparator);
			}
		}
	}

	/**
	 * Runs inside the switchBoard task. It fetches the first page from offset 0 and fills it, then
	 * hooks paging so reaching the bottom fetches from rowStart. A first-page failure propagates
	 * to that task.
	 */
	private IEntity createGuildListBoard() throws LomServerCommunicateException {
		IEntity board = createBoardBox();
		createHeadBar(HEADBAR_GUILD_LIST, HEADBAR_WIDTHS_GUILD_LIST, board);
        
        final ScrollZone scrollZone = new ScrollZone(0.5f * board.getWidth(), 5 + 0.5f * SCROLL_ZONE_HEIGHT, SCROLL_ZONE_WIDTH, SCROLL_ZONE_HEIGHT, vbom);
        final IEntity touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_WIDTH, 0.5f * SCROLL_ZONE_HEIGHT, TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);
        board.attachChild(scrollZone);
        
        rowStart = 0;
        List<Guild> guilds = WarUtils.getAllyCandidates(rowStart).getData();
        populateGuilds(guilds, scrollZone, touchArea);

        scrollZone.setBottomReachListener(new ScrollZone.ScrollListener(){

			@Override
			public void onUpdate() {
        		exeAsyncTask(new IAsyncCallback() {
                    private LomServerCommunicateException exception;
                    private List<Guild> guilds;
					
					@Override
					public void workToDo() {
						try {
							guilds = WarUtils.getAllyCandidates(rowStart).getData();
						} catch (LomServerCommunicateException e) {
							exception = e;
						}
					}

					@Override
					public void onComplete() {
						if (exception == null) {
							populateGuilds(guilds, scrollZone, touchArea);
							// The unregister takes effect at once while the register is queued, so
							// the area ends up after the new page's invite buttons in the list.
							// This is the same order the first page has, where the area is
							// registered after populateGuilds.
							unregisterTouchArea(touchArea);
							registerTouchArea(touchArea);
						} else {
							alertNetworkError(exception);
						}
					}
        		});
			}
        	
        });
		registerTouchArea(touchArea);

		return board;
	}
	
	private void populateGuilds(List<Guild> guilds, final ScrollZone scrollZone, final IEntity touchArea) {
        // Each candidate gets a transparent 64-high row with a separator, running number, name and
        // invite button. Numbers continue from rowStart, so appended pages carry on the count.
        for (final Guild guild : guilds) {
        	final IEntity row = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 64, vbom);
        	row.setAlpha(0);
            
        	Sprite line = createACImageSprite(TextureEnum.GUILD_SCROLL_ROW_SEPARATOR, 0.5f * SCROLL_ZONE_WIDTH, 1);
        	row.attachChild(line);
        	
        	final float rowY = 0.5f * row.getHeight();
        	
        	Text number = new Text(25, rowY, rankingFont, String.valueOf(rowStart + 1), vbom);
        	row.attachChild(number);
        	
        	Text guildName = new LomText(100, rowY, guild.getName(), guildNameFont);
        	row.attachChild(guildName);
        	// Passes 0.1 × 795 + 25 = 104.5, just past the number column's edge at 79.5.
        	leftAlignEntity(guildName, HEADBAR_WIDTHS_GUILD_LIST[0] * SCROLL_ZONE_WIDTH + 25);
        	
        	// Centre of the third column: (0.1 + 0.5 + 0.2) × 795 = 636; the status text that
        	// replaces the button uses the same x.
        	final LomCommonButton inviteGuildButton =  createACLomCommonButton((HEADBAR_WIDTHS_GUILD_LIST[0] + HEADBAR_WIDTHS_GUILD_LIST[1] + 0.5f * HEADBAR_WIDTHS_GUILD_LIST[2]) * SCROLL_ZONE_WIDTH, rowY, "邀请");
        	row.attachChild(inviteGuildButton);
        	registerTouchArea(inviteGuildButton);
        	// The predicate tests the button against the scroll zone's touch area, which is 280
        	// high inside the 323-high zone.
        	inviteGuildButton.setPredicate(new Predicate<Sprite>(){
				@Override
				public boolean apply(Sprite buttonSprite) {
					return touchArea.collidesWith(buttonSprite);
				}});
        	
        	inviteGuildButton.setOnClickListener(new LomButtonSprite.LomOnClickListener(){
				@Override
				public void onClick(Sprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
                                        LomSoundManager  
                                        .getInstance()  
                                        .play(SoundEnum.BUTTON_CLICK2);
                    // Opens the gift scene for this guild as a child scene. On a true confirmation
                    // the button is removed on the update thread and a status text takes its
                    // place; the row's other parts stay.
                    ResourceManager
                        .getInstance()
                        .setChildScene(
                            WarInviteAllyScene.this,
                            new ICreateSceneCallback<BaseScene>() {
                                @Override
                                public BaseScene onCallback()
                                        throws LomServerCommunicateException {
                                    try {
                                        final BaseScene baseScene = new WarInviteAllyGiftScene(
                                                activity, guild.getId(), new IParamCallback<Boolean>(){
                								@Override
                                                public void onCallback(final Boolean confirmed) {
														if (confirmed) {
															activity.runOnUpdateThread(new Runnable() {
					
																@Override
																public void run() {
																	inviteGuildButton.detachSelf();
																	unregisterTouchArea(inviteGuildButton);
																}
																
															});
															
				                        					Text requestStatusText = new LomText((HEADBAR_WIDTHS_GUILD_LIST[0] + HEADBAR_WIDTHS_GUILD_LIST[1] + 0.5f * HEADBAR_WIDTHS_GUILD_LIST[2]) * SCROLL_ZONE_WIDTH, rowY, "等待回应", infoFont);
				                        					row.attachChild(requestStatusText);
														}
												}
                                        });
                                        return baseScene;
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
				}});
        	
            scrollZone.attachRow(row);
            
            rowStart++;
        }
	}

	/**
	 * Built from a single fetch with no paging. A failure propagates to the switchBoard task,
	 * which shows the error and keeps the old board.
	 */
	private IEntity createAlliesBoard() throws LomServerCommunicateException {
		IEntity board = createBoardBox();
		createHeadBar(HEADBAR_GUILD_LIST, HEADBAR_WIDTHS_GUILD_LIST, board);
        
        ScrollZone scrollZone = new ScrollZone(0.5f * board.getWidth(), 5 + 0.5f * SCROLL_ZONE_HEIGHT, SCROLL_ZONE_WIDTH, SCROLL_ZONE_HEIGHT, vbom);
        final IEntity touchArea = scrollZone.createTouchArea(0.5f * SCROLL_ZONE_WIDTH, 0.5f * SCROLL_ZONE_HEIGHT, TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);
        board.attachChild(scrollZone);
        
        final List<WarAlly> allies = WarUtils.getAllies().getData();
        populateAllies(allies, scrollZone, touchArea);
		registerTouchArea(touchArea);

		return board;
	}
	
	/**
	 * Numbers rows by list position (index + 1) and shows each invitation's status description at
	 * x = 636. Rows have no buttons, so only the scroll touch area gets registered.
	 */
	private void populateAllies(final List<WarAlly> allies, final ScrollZone scrollZone, final IEntity touchArea) {
        for (int index = 0; index < allies.size(); index++) {
        	WarAlly ally = allies.get(index);
        	IEntity row = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 64, vbom);
        	row.setAlpha(0);
        	
        	Sprite line = createACImageSprite(TextureEnum.GUILD_SCROLL_ROW_SEPARATOR, 0.5f * SCROLL_ZONE_WIDTH, 1);
        	row.attachChild(line);
        	
        	Guild guild = ally.getGuild();
        	WarAlly.AllyInvitationStatus invitationStatus = ally.getInvitationStatus();
        	
        	final float rowY = 0.5f * row.getHeight();
        	
        	Text number = new Text(25, rowY, rankingFont, String.valueOf(index + 1), vbom);
        	row.attachChild(number);
        	
        	Text guildName = new LomText(100, rowY, guild.getName(), guildNameFont);
        	row.attachChild(guildName);
        	leftAlignEntity(guildName, HEADBAR_WIDTHS_GUILD_LIST[0] * SCROLL_ZONE_WIDTH + 25);
        	
        	Text requestStatusText = new LomText((HEADBAR_WIDTHS_GUILD_LIST[0] + HEADBAR_WIDTHS_GUILD_LIST[1] + 0.5f * HEADBAR_WIDTHS_GUILD_LIST[2]) * SCROLL_ZONE_WIDTH, rowY, invitationStatus.getDesc(), infoFont);
        	row.attachChild(requestStatusText);
        	
            scrollZone.attachRow(row);
        }
	}

	/**
	 * Transparent container whose lower-left corner is at (23, 55) in the frame: its centre is 23
	 * + 805/2 = 425.5 and 55 + 370/2 = 240.
	 */
	private IEntity createBoardBox() {
		IEntity board = new Rectangle(23 + BOARD_WIDTH * 0.5f, 55 + BOARD_HEIGHT * 0.5f, BOARD_WIDTH, BOARD_HEIGHT, vbom);
		board.setAlpha(0);

		return board;
	}

	@Override
	public void updateScene() throws LomServerCommunicateException {
        activity.getGameHub().needSmallChatRoom(true);

		createButtons();

		focusButton(focusedIndex);
	}

	@Override
	public void leaveScene() {
	}

	/**
	 * Tab label, shown on both tab sprites and as the frame title while that tab is focused.
	 */
	private enum WarInviteAllyTapEnum {
		GuildList("未邀请"), InvitedGuildList("已邀请");

		private final String name;

		WarInviteAllyTapEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

}
