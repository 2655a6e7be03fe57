/*
 * Runs one dungeon floor as a scrollable tile map: a tap picks a road tile, a monster, the
 * mercenary camp or a stronghold, the scene draws a path, and a second tap on the end tag walks
 * the hero along it. The walk is reported to the server in segments of pathIntervalSize steps
 * through DungeonUtils.go on a background task. heroStatus is the shared state machine: touch
 * handlers, path-modifier callbacks and the async completion all read and change it, and each
 * QuestResult either lets the walk go on, parks the hero behind a loading scene, rolls him back,
 * or opens a child scene whose callback resumes the walk. Stamina moves between the local session,
 * the stamina stick, the one-second recovery timer and each server result. The constructor must
 * load the quest data and TMX handler before init() places the hero, markers, HUD and touch
 * listener.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.QuestMode;
import com.symenix.constant.QuestZIndex;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.tmx.LomQuestMapContainer;
import com.symenix.engine.tmx.LomTMXLayer;
import com.symenix.engine.tmx.LomTMXTile;
import com.symenix.engine.tmx.LomTmxConfig;
import com.symenix.engine.tmx.LomTmxHandler;
import com.symenix.engine.tmx.TmxConstant;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Hero8;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.dungeon.DungeonQuestData;
import com.symenix.entity.engine.CommonStick;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.quest.QuestGoStatus;
import com.symenix.entity.quest.QuestHeroStatus;
import com.symenix.entity.quest.QuestResult;
import com.symenix.entity.quest.QuestTile;
import com.symenix.util.AsyncTaskLoader;
import com.symenix.util.ConfigUtils;
import com.symenix.util.DungeonUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MercenaryUtils;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.TiledTextureFactory;
import com.symenix.util.TmxUtils;
import com.symenix.util.UserVarUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.debug.Debug;

public class DungeonScene extends BaseScene implements
		SurfaceScrollDetector.IScrollDetectorListener {
	/**
	 * Indexed by getSceneNumber() - 1 to build the entrance and exit labels, so scene numbers must
	 * lie from 1 to 6.
	 */
	private static final String[] NUM_CH = new String[] { "一", "二", "三", "四", "五",
			"六" };
	private final float SCALE = 1.0f;
	private final LomQuestMapContainer mapContainer;
	/**
	 * Invisible 100 by 100 hit box that createPathEndTag moves onto the end tag; a tap inside it
	 * while the hero is Ready starts the walk.
	 */
	private final IEntity destTouchArea;
	/**
	 * Visible and registered as a touch area only between switchCancelButton(true) and
	 * switchCancelButton(false), so a hidden button never takes taps.
	 */
	private final LomIronButton cancelButton;
	private final LomTmxHandler lomTmxHandler;
	/**
	 * Maps each monster sprite to the collision tile it stands on; refreshTreasureSprites and
	 * removeTreasureSprite keep it in step with treasureSprites.
	 */
	private final Map<Sprite, LomTMXTile> treasureSpriteMap;
	private final Hero8 hero;

	/**
	 * Latest server reply. It is written on the background thread by sendToServer and read by its
	 * completion handler and at segment boundaries in go().
	 */
	private QuestResult questResult;

	private SurfaceScrollDetector mScrollDetector;
	/**
	 * Set when a drag starts while the hero stands still; while true, the touch listener consumes
	 * every event until the finger lifts, so a drag never plans a path.
	 */
	private boolean isScrolling;
	/**
	 * Bounds for the map container position, computed in init() from the map size and screen size;
	 * offsetMap and getMapPointPosition clamp to them.
	 */
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private Sprite staminaCountdownBox;
	private Text countdownText;
	private DecimalFormat countdownDecimalFormat;

	private LomFont markFont;

	private CommonStick staminaStick;
	/**
	 * Seconds left before the next stamina recovery, kept from 0 to 59 by the timer in the
	 * constructor.
	 */
	private int staminaRecoverTime;

	/**
	 * Tile picked by the last planning tap. useStaminaBottle reuses it to plan again after a
	 * refill.
	 */
	private LomTMXTile destTile;
	/**
	 * Path the hero actually walks, which createPathGo may cut short to what stamina allows;
	 * pathShow keeps the full planned path.
	 */
	private PathModifier.Path path;
	/**
	 * Moves from Stopped to Ready when a path is planned, to Started while a segment request is
	 * pending, to Waiting if the hero reaches a segment end before the reply, to a result status
	 * when the reply arrives, and back to Stopped.
	 */
	private QuestHeroStatus heroStatus = QuestHeroStatus.Stopped;

	/**
	 * Set when cancel is tapped during a walk. The hero keeps moving to the next segment boundary,
	 * where the handleResult callback calls ongoingCancel instead of sending the next request.
	 */
	private boolean cancelOngoing;
	/**
	 * Path tag sprites in walking order; the head is polled and detached as the hero passes
	 * waypoints.
	 */
	private final Queue<Sprite> pathTags;
	private Text coinText;
	private Text guildContribText;

	/**
	 * Collision tile the hero walks to for the camp: one column right of the tile DungeonUtils
	 * reports.
	 */
	private LomTMXTile mercampTile;
	private IEntity mercamp;
	private IEntity mercampMarkTouch;
	private final Font font;
	private IEntity entrance;
	private IEntity entranceMarkTouch;
	private LomTMXTile entranceTile;
	/**
	 * Full path from the last findPath. Its points line up by index with
	 * lomTmxHandler.getPathTiles(), which go() and sendToServer use to turn waypoint indexes into
	 * tiles.
	 */
	private PathModifier.Path pathShow;

	private final List<Sprite> treasureSprites = new ArrayList<Sprite>();

	/**
	 * Set by handleResult on a failed result so later waypoint-start callbacks neither animate the
	 * hero nor drop tags; go() clears it for each new walk.
	 */
	private boolean handlingFailure;

	/**
	 * Steps per server request, read from config. It must be positive, since go() divides waypoint
	 * indexes by it.
	 */
	private final int pathIntervalSize;
	private IEntity exit;
	private IEntity exitMarkTouch;
	private LomTMXTile exitTile;

	/**
	 * True once the hero leaves the floor by stronghold, final victory or confirmed quit. It
	 * blocks planning taps and makes sceneBack return true.
	 */
	private boolean dungeonQuited;
	private final DungeonQuestData dungeonQuestData;
	private final LomTmxConfig tmxConfig;
	private final RechargeButton rechargeSprite;
	private final LomButtonSprite townButton;

	/**
	 * Builds the scene in a fixed order: fields that init() uses, then the server quest data and
	 * TMX handler, then init(), then the HUD buttons and the stamina timer. The server call can
	 * throw LomServerCommunicateException out of the constructor.
	 */
	public DungeonScene(GameActivity activity) throws IOException,
			LomServerCommunicateException {
		super(activity);
		hero = new Hero8(0, 0, this);

		destTouchArea = new Rectangle(0, 0, 100, 100, vbom);

		cancelButton = createCancelButton();
		cancelOngoing = false;
		font = LomFontManager.getInstance().getFont(FontEnum.Default, 24);
		this.treasureSpriteMap = new HashMap<Sprite, LomTMXTile>();
		// coinText, guildContribText and countdownText must exist before init(), which attaches
		// them. staminaStick is created in init() and must exist before the timer below first
		// fires.
		this.countdownText = new Text(92,
				TextureEnum.COMMON_STAMINA_COUNTDOWN.getHeight() * 0.5f, font,
				"59", vbom);
		// Pads the countdown to two digits, so 5 shows as "05" after the "00:" prefix.
		this.countdownDecimalFormat = new DecimalFormat("00");

		pathIntervalSize = ConfigUtils.getInt("quest.pathIntervalSize");
		pathTags = new LinkedList<Sprite>();

		markFont = fontFactory.newLomFont(FontEnum.Bold, 20, 512);

		dungeonQuited = false;

		MercenaryUtils.initPartyCards();

		// Fetched synchronously; the map, hero start tile, road tiles and scene number all come
		// from this one response.
		LomResponse<DungeonQuestData> lomResponse = DungeonUtils
				.getQuestData(activity);
		dungeonQuestData = lomResponse.getData();
		lomTmxHandler = new LomTmxHandler(activity, dungeonQuestData.getMap());
		this.mapContainer = lomTmxHandler.getMapContainer();
		this.tmxConfig = lomTmxHandler.getLomTmxConfig();

		final Sprite bgSprite = createALBImageSprite(TextureEnum.DUNGEON_BG, 0,
				0);
		final Background background = new SpriteBackground(bgSprite);
		this.setBackground(background);

		mScrollDetector = new SurfaceScrollDetector(this);

		// Both texts get room for 8 characters, which bounds how long the coin and guild
		// contribution strings can be.
		coinText = new Text(123, 26, font, "", 8, vbom);
		guildContribText = new Text(123, 24, font, "", 8, vbom);

		// Runs after mapContainer, tmxConfig and the HUD texts exist. rechargeSprite and
		// townButton are created afterwards, and changeHeroStatus needs them, but it is only
		// reached from touch handlers, which run after construction.
		init();

		// Placed 8 units in from the right edge and 4 below the camera height.
		rechargeSprite = new RechargeButton(simulatedRightX
				- TextureEnum.COMMON_RECHARGE.getWidth() - 8, cameraHeight
				- TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
		this.attachChild(rechargeSprite);
		this.registerTouchArea(rechargeSprite);

		townButton = createALBLomButtonSprite(TextureEnum.QUEST_TOWN_BUTTON,
				TextureEnum.QUEST_TOWN_BUTTON, simulatedLeftX + 2, cameraHeight
						- TextureEnum.QUEST_TOWN_BUTTON.getHeight());
		townButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				ResourceManager.getInstance().sceneBack(DungeonScene.this);
			}
		});
		this.attachChild(townButton);
		this.registerTouchArea(townButton);

		final TimerHandler staminaTimerHandler = new TimerHandler(1.0f,
				new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler timerHandler) {
						// Runs once a second, and reset re-arms it. While stamina is below the
						// stick's full value, the countdown goes from 59 to 0 and then adds 2
						// stamina, up to that value, so recovery is 2 points per 60 ticks. At full
						// stamina the countdown is held at 59 and hidden.
						UserProperties userProps = GameUserSession
								.getInstance().getUserProps();
						int staminaLimit = staminaStick.getFullValue();
						// With no user properties loaded, the timer acts as if stamina were full.
						if (userProps != null
								&& userProps.getStamina() < staminaLimit) {
							if (!staminaCountdownBox.isVisible()) {
								staminaCountdownBox.setVisible(true);
							}
							if (staminaRecoverTime == 0) {
								// With stamina 19 and a limit of 20, min(21, 20) gives 20, and the
								// box is then hidden.
								userProps.setStamina(Math.min(userProps.getStamina() + 2, staminaLimit));
								staminaStick.setValue(userProps.getStamina(),
										true);
								staminaRecoverTime = 59;
								if (userProps.getStamina() == staminaLimit) {
									staminaCountdownBox.setVisible(false);
								}
							} else {
								staminaRecoverTime--;
							}
							countdownText
									.setText(countdownDecimalFormat
											.format(DungeonScene.this.staminaRecoverTime));
						} else {
							staminaRecoverTime = 59;
							if (staminaCountdownBox.isVisible()) {
								staminaCountdownBox.setVisible(false);
							}
						}
						// TimerHandler fires once unless reset, so this reset is what keeps the
						// one-second tick going.
						timerHandler.reset();
					}
				});
		this.registerEngineUpdateHandler(staminaTimerHandler);
	}

	/**
	 * Lays out the map, hero, camp and stronghold markers, HUD boxes and the touch listener. It
	 * depends on the fields set in the constructor and creates staminaStick, which the stamina
	 * timer reads on its first tick.
	 */
	@Override
	protected void init() throws IOException, LomServerCommunicateException {
		// -- Clear TMX layers --
		lomTmxHandler.resetTmxLayers();

		// -- Attach map --
		this.attachChild(mapContainer);

		// -- Camera position relative to the map --
		float mapWidth = tmxConfig.getMapWidth();
		float mapHeight = tmxConfig.getMapHeight();
		// For a map 2000 wide and simulatedRightX of 800, the container x is kept from 800 - 1000
		// = -200 to 1000; the same rule applies to y with simulatedHeight.
		minY = this.simulatedHeight - 0.5f * mapHeight;
		maxY = 0.5f * mapHeight;
		minX = simulatedRightX - 0.5f * mapWidth;
		maxX = 0.5f * mapWidth;

		mapContainer.attachChild(destTouchArea);
		// Alpha 0 hides the rectangle, while contains() still works for the hit test.
		destTouchArea.setAlpha(0.0f);

		final LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();

		// Posted to the update thread, so the monster sprites appear on a later frame.
		refreshTreasureSprites(dungeonQuestData);
		// The hero stands at his tile plus HERO_OFFSET. Every later tile lookup from his position
		// subtracts the same offsets, so the two must stay paired.
		float playerX = tmxLayer
				.getTileX(dungeonQuestData.getCol())
				+ TmxConstant.HERO_OFFSET_X;
		float playerY = tmxLayer
				.getTileY(dungeonQuestData.getRow())
				+ TmxConstant.HERO_OFFSET_Y;
		hero.setPosition(playerX, playerY);
		lomTmxHandler.repositionFromMapToContainer(hero);
		hero.setCurrentTileIndex(79);
		hero.setZIndex(QuestZIndex.HERO);
		hero.setScale(0.85f);
		hero.stop();

		// -- Place camera at player position in the map: BEGIN --
		setMapPosition(hero, false);
		// -- Place camera at player position in the map: END --

		createMercamp();
		// These three set mercamp, entrance and exit and their tiles, which the touch listener and
		// createPathEndTag read without null checks, so they must run before any touch is handled.
		createEntrance();
		createExit();

		mapContainer.attachChild(hero);

		// Applies the z-indexes set above, so the hero, markers and monsters draw in layer order.
		mapContainer.sortChildren();

		setOnSceneTouchListener(new IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				// The detector always sees the event first, so onScrollStarted can set isScrolling
				// before the checks below.
				mScrollDetector.onTouchEvent(pSceneTouchEvent);

				// -- For Swipe Move --
				if (isScrolling) {
					if (pSceneTouchEvent.isActionUp()) {
						setScrolling(false);
					}
					return true;
				}

				if (pSceneTouchEvent.isActionUp()) {
					final float sceneX = pSceneTouchEvent.getX();
					final float sceneY = pSceneTouchEvent.getY();

					// Planning is allowed only when the hero stands still on a floor not yet left.
					// Marker labels are tested first, so tapping a label shows its alert and no
					// path is planned.
					if (heroStatus == QuestHeroStatus.Stopped
							&& !DungeonScene.this.dungeonQuited) {
						if (mercampMarkTouch(sceneX, sceneY)
								|| entranceMarkTouch(sceneX, sceneY)
								|| exitMarkTouch(sceneX, sceneY)) {
							return true;
						}

						LomTMXTile treasureTile = getTreasureTileIfTouch(sceneX,
								sceneY);
						LomTMXTile mercampTile = getMercampTileIfTouch(sceneX,
								sceneY);
						LomTMXTile entranceTile = getEntranceTileIfTouch(
								sceneX, sceneY);
						LomTMXTile exitTile = getExitTileIfTouch(
								sceneX, sceneY);
						// Precedence is monster, then camp, then entrance, then exit, then
						// whatever collision tile lies under the finger.
						if (treasureTile != null) {
							destTile = treasureTile;
						} else if (mercampTile != null) {
							destTile = mercampTile;
						} else if (entranceTile != null) {
							destTile = entranceTile;
						} else if (exitTile != null) {
							destTile = exitTile;
						} else {
							destTile = tmxLayer.getTMXTileAt(sceneX, sceneY);
						}

						// Only road tiles can be destinations; taps on other tiles fall through
						// and return false.
						if (destTile != null && destTile.getGid() == TmxConstant.ROAD_GID) {
							LomTMXTile currentTile = tmxLayer
									.getTMXTileAtContainerLocal(
											DungeonScene.this.hero.getX() - TmxConstant.HERO_OFFSET_X,
											DungeonScene.this.hero.getY() - TmxConstant.HERO_OFFSET_Y);
							// Tapping the hero's own tile plans nothing. Only the camp tile has an
							// action there: it enters the camp at once.
							if (destTile != currentTile) {
								pathShow = lomTmxHandler.findPath(currentTile,
										destTile);
								// A usable path holds at least the start and the destination
								// point.
								if (pathShow.getSize() < 2) {
									if (destTile != null) {
										throw new IllegalArgumentException(
												String.format(
														"Path size < 2! currentTile(%s,%s), destTile(%s,%s)",
														currentTile.getCol(),
														currentTile.getRow(),
														destTile.getCol(),
														destTile.getRow()));
									} else {
										throw new IllegalArgumentException(
												String.format(
														"Path size < 2! currentTile(%s,%s)",
														currentTile.getCol(),
														currentTile.getRow()));
									}
								}
								// The walkable path is cut to stamina first, tags are then drawn
								// over the full path, and the status goes to Ready to wait for a
								// tap on the end tag.
								path = createPathGo(pathShow);
								showPathTags(pathShow, destTile);
								switchCancelButton(true);
								changeHeroStatus(QuestHeroStatus.Ready);
								return true;
							} else {
								if (currentTile == mercampTile) {
									enterMercamp();
								}
							}
						}
					} else if (heroStatus == QuestHeroStatus.Ready) {
						// While Ready, only a tap on the end tag counts. A path cut to stamina
						// always passes staminaEnough, because its steps equal current stamina.
						// With stamina 0 the cut path has one point and fails, so the stamina
						// bottle scene opens instead.
						if (destTouchArea.contains(sceneX, sceneY)) {
							if (staminaEnough(path)) {
								go(lomTmxHandler.getPathTiles(), path);
							} else {
								useStaminaBottle();
							}
							return true;
						}
					}
				}
				return false;
			}
		});

		// The HUD boxes are attached to the scene rather than the map container, so they stay
		// fixed while the map scrolls.
		Sprite guildContribBox = createALBImageSprite(
				TextureEnum.COMMON_GUILD_CONTRIB_BAR, simulatedLeftX + 145,
				simulatedHeight - TextureEnum.COMMON_GUILD_CONTRIB_BAR.getHeight());
		this.attachChild(guildContribBox);
		guildContribBox.attachChild(guildContribText);

		// -- Stamina Box --
		Sprite staminaBox = createALBImageSprite(
				TextureEnum.COMMON_STAMINA_BOX, simulatedLeftX + 400,
				simulatedHeight - TextureEnum.COMMON_STAMINA_BOX.getHeight());
		this.attachChild(staminaBox);

		int staminaLimit = UserVarUtils.getInt("quest.staminaLimit");
		// The stick's full value is the configured stamina limit; the timer and handleResult read
		// and set it.
		staminaStick = new CommonStick(127, 24,
				TextureEnum.COMMON_STAMINA_STICK,
				TextureEnum.COMMON_STAMINA_STICK_RIGHT, activity, staminaLimit);
		staminaBox.attachChild(staminaStick);

		// Starts hidden; the stamina timer shows it only while stamina is below the limit.
		staminaCountdownBox = createALBImageSprite(
				TextureEnum.COMMON_STAMINA_COUNTDOWN, simulatedLeftX + 453,
				simulatedHeight - TextureEnum.COMMON_STAMINA_BOX.getHeight() - 24);
		staminaCountdownBox.setVisible(false);
		this.attachChild(staminaCountdownBox);

		Font countdownFont = LomFontManager.getInstance().newFont(
				FontEnum.Default, 24, 32);
		Text countdownTextPrefix = new Text(63,
				TextureEnum.COMMON_STAMINA_COUNTDOWN.getHeight() * 0.5f,
				countdownFont, "00:", vbom);
		staminaCountdownBox.attachChild(countdownTextPrefix);
		staminaCountdownBox.attachChild(countdownText);

		// -- Coin Box --
		Sprite coinBox = createALBImageSprite(TextureEnum.COMMON_COIN_BOX,
				simulatedLeftX + 655, simulatedHeight
						- TextureEnum.COMMON_COIN_BOX.getHeight());
		this.attachChild(coinBox);
		coinBox.attachChild(coinText);

		// Attached hidden and unregistered; switchCancelButton(true) makes it usable once a path
		// is planned.
		cancelButton.setVisible(false);
		this.attachChild(cancelButton);
	}

	/**
	 * Builds an invisible 100 by 123 hit box over the camp on the tree-top layer, with a
	 * semi-transparent label above it. It records the walk target one column right of the found
	 * tile.
	 */
	private void createMercamp() throws LomServerCommunicateException {
		LomTMXTile mercampOrigTile = DungeonUtils
				.findMercenaryCamp(lomTmxHandler);
		final int tileX = mercampOrigTile.getTileColumn();
		final int tileY = mercampOrigTile.getTileRow();
		IEntity treeTopTmxLayer = mapContainer.getTreeTop();

		final IEntity mercampSprite = new Entity(0, 0, 100, 123);
		mercampSprite.setZIndex(QuestZIndex.MERCAMP);
		setMapElementPosition(mercampSprite, tileX, tileY);
		treeTopTmxLayer.attachChild(mercampSprite);

		// -- MARK --
		Sprite mark = createACImageSprite(TextureEnum.MAIN_TIPS,
				mercampSprite.getWidth() * 0.5f, 110);
		Text markText = new LomText(mark.getWidth() * 0.5f,
				mark.getHeight() * 0.5f, "雇佣兵营地", markFont);
		markText.setColor(0xFFDFDCD7);
		mark.attachChild(markText);
		mark.setAlpha(0.7f);

		mercampSprite.attachChild(mark);

		// Hit box of 230 by 90 centred on the label; mercampMarkTouch tests it before any path
		// planning.
		IEntity markTouchEntity = new Entity(mark.getWidth() * 0.5f,
				mark.getHeight() * 0.5f, 230f, 90f);
		mark.attachChild(markTouchEntity);

		mercamp = mercampSprite;
		mercampMarkTouch = markTouchEntity;

		LomTMXLayer collisionLayer = lomTmxHandler.getCollisionLayer();
		mercampTile = collisionLayer.getTMXTile(tileX + 1, tileY);
	}

	/**
	 * Same pattern as the camp, with a 250 by 220 hit box on the hill layer. The walk target is
	 * three columns right of the first stronghold tile.
	 */
	private void createEntrance() throws LomServerCommunicateException {
		LomTMXTile entranceOrigTile = DungeonUtils
				.findFirstStronghold(lomTmxHandler);
		int tileX = entranceOrigTile.getTileColumn();
		int tileY = entranceOrigTile.getTileRow();
		IEntity hillTmxLayer = mapContainer.getHill();
		final IEntity entranceSprite = new Entity(0, 0, 250, 220);
		entranceSprite.setZIndex(QuestZIndex.STRONGHOLD);
		setMapElementPosition(entranceSprite, tileX, tileY);
		hillTmxLayer.attachChild(entranceSprite);

		// -- MARK --
		Sprite mark = createACImageSprite(TextureEnum.MAIN_TIPS,
				entranceSprite.getWidth() * 0.5f, 150);
		String markTextStr = String.format("地牢%s层入口",
				NUM_CH[dungeonQuestData.getSceneNumber() - 1]);
		Text markText = new LomText(mark.getWidth() * 0.5f,
				mark.getHeight() * 0.5f, markTextStr, markFont);
		markText.setColor(0xFFDFDCD7);
		mark.attachChild(markText);
		mark.setAlpha(0.7f);

		entranceSprite.attachChild(mark);

		IEntity markTouchEntity = new Entity(mark.getWidth() * 0.5f,
				mark.getHeight() * 0.5f, 230f, 90f);
		mark.attachChild(markTouchEntity);

		entrance = entranceSprite;
		entranceMarkTouch = markTouchEntity;

		LomTMXLayer collisionLayer = lomTmxHandler.getCollisionLayer();
		entranceTile = collisionLayer.getTMXTile(tileX + 3, tileY);
	}

	/**
	 * Mirrors createEntrance for the last stronghold, again targeting three columns right of it.
	 */
	private void createExit() throws LomServerCommunicateException {
		LomTMXTile exitOrigTile = DungeonUtils.findLastStronghold(lomTmxHandler);
		int tileX = exitOrigTile.getTileColumn();
		int tileY = exitOrigTile.getTileRow();
		IEntity hillTmxLayer = mapContainer.getHill();
		final IEntity exitSprite = new Entity(0, 0, 250, 220);
		exitSprite.setZIndex(QuestZIndex.STRONGHOLD);
		setMapElementPosition(exitSprite, tileX, tileY);
		hillTmxLayer.attachChild(exitSprite);

		// -- MARK --
		Sprite mark = createACImageSprite(TextureEnum.MAIN_TIPS,
				exitSprite.getWidth() * 0.5f, 150);
		String markTextStr = String.format("地牢%s层据点",
				NUM_CH[dungeonQuestData.getSceneNumber() - 1]);
		Text markText = new LomText(mark.getWidth() * 0.5f,
				mark.getHeight() * 0.5f, markTextStr, markFont);
		markText.setColor(0xFFDFDCD7);
		mark.attachChild(markText);
		mark.setAlpha(0.7f);

		exitSprite.attachChild(mark);

		IEntity markTouchEntity = new Entity(mark.getWidth() * 0.5f,
				mark.getHeight() * 0.5f, 230f, 90f);
		mark.attachChild(markTouchEntity);

		exit = exitSprite;
		exitMarkTouch = markTouchEntity;

		LomTMXLayer collisionLayer = lomTmxHandler.getCollisionLayer();
		exitTile = collisionLayer.getTMXTile(tileX + 3, tileY);
	}

	/**
	 * Takes the tile's layer position plus half the entity's size and converts it with mapX and
	 * mapY into container coordinates.
	 */
	private void setMapElementPosition(IEntity entity, int tileX, int tileY) {
		final LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
		float x = lomTmxHandler.mapX(tmxLayer
				.getTileX(tileX)
				+ entity.getWidth()
				* 0.5f);
		float y = lomTmxHandler.mapY(tmxLayer
				.getTileY(tileY)
				+ entity.getHeight()
				* 0.5f);
		entity.setPosition(x, y);
	}

	/**
	 * Returns the tile of the first monster sprite that contains the scene point, or null when
	 * none does.
	 */
	private LomTMXTile getTreasureTileIfTouch(float x, float y) {
		for (Sprite treasureSprite : treasureSprites) {
			if (treasureSprite.contains(x, y)) {
				return treasureSpriteMap.get(treasureSprite);
			}
		}
		return null;
	}

	private LomTMXTile getMercampTileIfTouch(float x, float y) {
		if (mercamp.contains(x, y)) {
			return mercampTile;
		}
		return null;
	}

	private LomTMXTile getEntranceTileIfTouch(float x, float y) {
		if (entrance.contains(x, y)) {
			return entranceTile;
		}
		return null;
	}

	private LomTMXTile getExitTileIfTouch(float x, float y) {
		if (exit.contains(x, y)) {
			return exitTile;
		}
		return null;
	}

	/**
	 * Returns true so the touch listener consumes the tap and plans no path.
	 */
	private boolean mercampMarkTouch(float x, float y) {
		if (mercampMarkTouch.contains(x, y)) {
			LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
			alert("你可以在雇佣兵营地扩充你的队伍！");
			return true;
		}
		return false;
	}

	private boolean entranceMarkTouch(float x, float y) {
		if (entranceMarkTouch.contains(x, y)) {
			LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
			// Floor 1 gets its own text, since its entrance leads out of the dungeon and not to a
			// floor above.
			if (dungeonQuestData.getSceneNumber() == 1) {
				alert("这个入口通往地面！");
			} else {
				alert("这个入口通往地牢上一层！");
			}
			return true;
		}
		return false;
	}

	private boolean exitMarkTouch(float x, float y) {
		if (exitMarkTouch.contains(x, y)) {
			LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
			// Floor 6 gets its own text; handleResult treats a victory at its exit as leaving the
			// dungeon.
			if (dungeonQuestData.getSceneNumber() == 6) {
				alert("这个据点有终极BOSS把守！");
			} else {
				alert("这个入口通往地牢下一层！");
			}
			return true;
		}
		return false;
	}

	/**
	 * Music is stopped before the scene switch, and updateScene starts it again on return.
	 */
	private void enterMercamp() {
		LomMusicPlayListManager.getInstance().stopMusic();
		ResourceManager.getInstance().setCurrentScene(SceneEnum.MercenaryCamp);
	}

	/**
	 * Registering and unregistering together with visibility keeps a hidden cancel button from
	 * catching taps.
	 */
	private void switchCancelButton(boolean isShow) {
		if (isShow) {
			cancelButton.setVisible(true);
			DungeonScene.this.registerTouchArea(cancelButton);
		} else {
			cancelButton.setVisible(false);
			DungeonScene.this.unregisterTouchArea(cancelButton);
		}
	}

	/**
	 * Only Stopped enables the small chat room, the town button and recharge; every other status
	 * disables all three, so none can be used mid-walk.
	 */
	private void changeHeroStatus(QuestHeroStatus heroStatus) {
		this.heroStatus = heroStatus;
		if (heroStatus == QuestHeroStatus.Stopped) {
			activity.getGameHub().setSmallChatRoomEnabled(true);
			townButton.setEnabled(true);
			rechargeSprite.setEnabled(true);
		} else {
			activity.getGameHub().setSmallChatRoomEnabled(false);
			townButton.setEnabled(false);
			rechargeSprite.setEnabled(false);
		}
	}

	/**
	 * While Ready, cancel just drops the plan. While walking, it clears the tags and sets
	 * cancelOngoing, so the stop happens at the next segment boundary. Copying path into pathShow
	 * makes the end-of-walk size check treat the walk as complete.
	 */
	private LomIronButton createCancelButton() {
		final LomIronButton cancelButton = createALBLomIronButton(
				TextureEnum.QUEST_CANCEL_BUTTON, simulatedRightX - 135, 220);
		cancelButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if (DungeonScene.this.heroStatus == QuestHeroStatus.Ready) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
					clearPathTags();
					changeHeroStatus(QuestHeroStatus.Stopped);
				} else {
					pathShow = path;
					clearPathTags();
					cancelOngoing = true;
				}
				switchCancelButton(false);
			}
		});
		return cancelButton;
	}

	/**
	 * Modifier clearing is posted to the update thread, where the engine runs entity modifiers.
	 */
	private void ongoingCancel() {
		switchCancelButton(false);
		LomSoundManager.getInstance().stop();
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				hero.clearEntityModifiers();
				hero.stop();
			}
		});
		activity.getGameHub().setSmallChatRoomEnabled(true);
		changeHeroStatus(QuestHeroStatus.Stopped);
		cancelOngoing = false;
	}

	/**
	 * Opens the stamina bottle child scene. On success it fills stamina to the limit locally,
	 * plans again from the hero's current tile to destTile and starts the walk at once. The chat
	 * room is enabled again whatever the answer.
	 */
	private void useStaminaBottle() {
		ResourceManager.getInstance().setChildScene(this,
				new ICreateSceneCallback<BaseScene>() {

					@Override
					public BaseScene onCallback()
							throws LomServerCommunicateException {
						BaseScene useStaminaScene;
						try {
							useStaminaScene = new UseStaminaScene(activity,
									rechargeSprite, new IParamCallback<Boolean>() {

										@Override
										public void onCallback(Boolean isOk) {
											if (isOk) {
												UserProperties userProps = GameUserSession
														.getInstance().getUserProps();
												int staminaLimit = UserVarUtils
														.getInt("quest.staminaLimit");
												userProps.setStamina((staminaLimit));
												staminaStick
														.setValue(staminaStick
																.getFullValue());
												rechargeSprite.refreshDiamond();

												clearPathTags();

												LomTMXLayer tmxLayer = lomTmxHandler
														.getCollisionLayer();
												LomTMXTile currentTile = tmxLayer
														.getTMXTileAtContainerLocal(
																hero.getX() - TmxConstant.HERO_OFFSET_X,
																hero.getY() - TmxConstant.HERO_OFFSET_Y);
												pathShow = lomTmxHandler.findPath(
														currentTile, destTile);
												path = createPathGo(pathShow);
												showPathTags(pathShow, destTile);
												go(lomTmxHandler.getPathTiles(),
														path);
											}
											activity.getGameHub()
											.setSmallChatRoomEnabled(true);
										}
									});
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						return useStaminaScene;
					}
				});
	}

	/**
	 * Each step costs one stamina. With stamina 3 and a planned path of 6 points, the walkable
	 * path keeps points 0 to 3, three steps; with stamina 5 or more, the whole path is copied.
	 */
	private PathModifier.Path createPathGo(PathModifier.Path pathShow) {
		PathModifier.Path pathGo;

		UserProperties userProps = GameUserSession.getInstance()
				.getUserProps();
		int currentStamina = userProps.getStamina();
		int pathSize = pathShow.getSize();
		if (currentStamina >= pathSize - 1) {
			pathGo = new PathModifier.Path(pathShow);
		} else {
			pathGo = new PathModifier.Path(currentStamina + 1);
			float[] coordinatesX = pathShow.getCoordinatesX();
			float[] coordinatesY = pathShow.getCoordinatesY();

			for (int i = 0; i <= currentStamina; i++) {
				pathGo.to(coordinatesX[i], coordinatesY[i]);
			}
		}

		return pathGo;
	}

	/**
	 * Posted to the update thread. For 7 points it puts tags at indexes 2 and 4 and the end tag at
	 * 6. With stamina 3, the tag at 4 and the end tag are marked as beyond reach.
	 */
	private void showPathTags(final PathModifier.Path path,
			final LomTMXTile destTile) {
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				Sprite tag;
				UserProperties userProps = GameUserSession.getInstance()
						.getUserProps();
				int currentStamina = userProps.getStamina();
				int pathSize = path.getSize();
				for (int i = 1; i < path.getSize(); i++) {
					boolean isStaminaNotEnough;
					if (currentStamina < i) {
						isStaminaNotEnough = true;
					} else {
						isStaminaNotEnough = false;
					}
					tag = null;
					if (i == pathSize - 1) {
						tag = createPathEndTag(path, destTile,
								isStaminaNotEnough);
					} else if (i % 2 == 0 && i < pathSize - 2) {
						tag = TmxUtils.createPathTag(i, path,
								DungeonScene.this, isStaminaNotEnough);
					}
					if (tag != null) {
						tag.setZIndex(QuestZIndex.PATH_TAG);
						mapContainer.attachChild(tag);
						pathTags.add(tag);
					}
				}
				mapContainer.sortChildren();
			}
		});

	}

	/**
	 * Detaching runs on the update thread so the engine is never iterating the container while
	 * tags leave it.
	 */
	private void clearPathTags() {
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				for (Iterator<Sprite> it = pathTags.iterator(); it.hasNext();) {
					final Sprite tag = it.next();
					tag.detachSelf();
				}
				pathTags.clear();
			}
		});
	}

	/**
	 * Every direction branch picks the same texture as isTreasure alone would, so the texture
	 * depends only on whether the destination is a road-tile entry, the camp, the entrance or the
	 * exit. The tag is flipped horizontally unless the last step moves toward smaller x.
	 */
	private Sprite createPathEndTag(PathModifier.Path path,
			LomTMXTile destTile, boolean isStaminaNotEnough) {
		final float[] xs = path.getCoordinatesX();
		final float[] ys = path.getCoordinatesY();
		final int endIndex = path.getSize() - 1;
		float x1 = xs[endIndex - 1];
		float y1 = ys[endIndex - 1];
		float x2 = xs[endIndex];
		float y2 = ys[endIndex];
		TextureEnum textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
		boolean isTreasure = false;
		boolean isRight = false;
		for (QuestTile treasure : dungeonQuestData.getRoadTiles()) {
			if (treasure.getCol() == destTile.getTileColumn()
					&& treasure.getRow() == destTile.getTileRow()) {
				isTreasure = true;
				break;
			}
		}
		if (!isTreasure) {
			if (mercampTile.getTileColumn() == destTile.getTileColumn()
					&& mercampTile.getTileRow() == destTile.getTileRow()) {
				isTreasure = true;
			} else if (entranceTile.getTileColumn() == destTile.getTileColumn()
					&& entranceTile.getTileRow() == destTile.getTileRow()) {
				isTreasure = true;
			} else if (exitTile.getTileColumn() == destTile.getTileColumn()
					&& exitTile.getTileRow() == destTile.getTileRow()) {
				isTreasure = true;
			}
		}
		if (x1 > x2 && y1 < y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
		} else if (x1 == x2 && y1 < y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
			isRight = true;
		} else if (x1 < x2 && y1 < y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
			isRight = true;
		} else if (x1 > x2 && y1 == y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
		} else if (x1 < x2 && y1 == y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
			isRight = true;
		} else if (x1 > x2 && y1 > y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
		} else if (x1 == x2 && y1 > y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
			isRight = true;
		} else if (x1 < x2 && y1 > y2) {
			if (isTreasure) {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE;
			} else {
				textureEnum = TextureEnum.QUEST_PATH_TAG_LEFT_END;
			}
			isRight = true;
		}

		Sprite tag = createACImageSprite(textureEnum, x2, y2 - 22);
		tag.setFlippedHorizontal(isRight);

		// Moving the hit box here makes the end tag the only place a tap confirms the walk.
		destTouchArea.setPosition(tag);

		return tag;
	}

	private synchronized void removeTreasureSprite(final QuestResult questResult) {
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				// getTreasureIndex is a position in treasureSprites, whose order follows the
				// DungeonNPC entries of getRoadTiles. This runs later on the update thread, with
				// the result handed in: the next segment's request may meanwhile have replaced
				// the questResult field.
				Sprite treasureSprite = treasureSprites.get(questResult
						.getTreasureIndex());
				treasureSprite.detachSelf();
				treasureSpriteMap.remove(treasureSprite);
				treasureSprites.remove(questResult.getTreasureIndex());
			}
		});
	}

	/**
	 * Posted to the update thread. It rebuilds every monster sprite from the quest data, and only
	 * DungeonNPC entries get a sprite, so list indexes count monsters alone.
	 */
	private synchronized void refreshTreasureSprites(
			final DungeonQuestData dungeonQuestData) {
		final LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				for (Sprite treasureSprite : treasureSprites) {
					treasureSprite.detachSelf();
				}
				treasureSprites.clear();
				treasureSpriteMap.clear();

				for (QuestTile treasure : dungeonQuestData.getRoadTiles()) {
					LomTMXTile tmxTile = tmxLayer.getTMXTile(treasure.getCol(),
							treasure.getRow());

					QuestTile.TileItem item = treasure.getItem();

					// Sprites sit 16 units right of the tile's left x.
					float treasureX = lomTmxHandler.mapX(tmxLayer
							.getTileX(treasure.getCol())
							+ 16f);
					float treasureY = lomTmxHandler.mapY(tmxLayer
							.getTileY(treasure.getRow()));

					if (item == QuestTile.TileItem.DungeonNPC) {
						ITiledTextureRegion tiledTextureRegion = TiledTextureFactory
								.getInstance().getTextureRegion(
										TiledTextureEnum.MONSTER,
										DungeonScene.this);
						AnimatedSprite treasureSprite = new AnimatedSprite(
								treasureX, treasureY, tiledTextureRegion, vbom);
						// Loops through the animation frames at 400 ms each.
						treasureSprite.animate(400, true);
						treasureSprite.setScale(0.45f);
						// After scaling to 0.45, the sprite is raised by half its scaled height so
						// it stands on the tile's y.
						treasureSprite.setY(treasureSprite.getY()
								+ treasureSprite.getHeight() * 0.5f
								* treasureSprite.getScaleY());

						treasureSprite.setCullingEnabled(true);
						treasureSprite.setZIndex(QuestZIndex.TREASURE);
						mapContainer.attachChild(treasureSprite);
						treasureSprites.add(treasureSprite);

						treasureSpriteMap.put(treasureSprite, tmxTile);
					}
				}
				mapContainer.sortChildren();
			}
		});
	}

	/**
	 * A path needs at least two points, and its steps (size - 1) must not exceed stamina: 6 points
	 * need 5 stamina.
	 */
	private boolean staminaEnough(PathModifier.Path path) {
		boolean enough = false;
		if (path.getSize() >= 2) {
			int availStamina = GameUserSession.getInstance().getUserProps()
					.getStamina();
			if (path.getSize() - 1 <= availStamina) {
				enough = true;
			}
		}
		return enough;
	}

	/**
	 * Walks the hero along path with a PathModifier lasting 0.29 seconds per point, so 8 points
	 * take 2.32 seconds. Its callbacks send one request per segment and check the reply at each
	 * segment end.
	 */
	private void go(final List<LomTMXTile> pathTiles,
			final PathModifier.Path path) {
		setMapPosition(hero, false);

		handlingFailure = false;

		final float[] xs = path.getCoordinatesX();
		final float[] ys = path.getCoordinatesY();
		hero.registerEntityModifier(new PathModifier(path.getSize() * 0.29f,
				path, null, new PathModifier.IPathModifierListener() {

					@Override
					public void onPathStarted(final PathModifier pPathModifier,
							final IEntity pEntity) {
						LomSoundManager.getInstance().play(SoundEnum.HORSE,
								true);
						int i;
						// The first request targets waypoint pathIntervalSize, or the last point
						// of a shorter path. endTargetFlag 0 marks a request that reaches the end
						// of the path.
						if (path.getSize() > pathIntervalSize + 1) {
							i = pathIntervalSize;
						} else {
							i = path.getSize() - 1;
						}
						int endTargetFlag = 1;
						if (i == path.getSize() - 1) {
							endTargetFlag = 0;
						} 
						changeHeroStatus(QuestHeroStatus.Started);
						sendToServer(0, i, endTargetFlag, pathTiles);
					}

					@Override
					public void onPathWaypointStarted(
							final PathModifier pPathModifier,
							final IEntity pEntity, final int waypointIndex) {
						// The start of the last point has no segment to walk.
						if (waypointIndex + 1 >= path.getSize()) {
							return;
						}
						if (handlingFailure) {
							return;
						}
						hero.onGoing(path, waypointIndex);

						activity.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								// The head tag goes at even waypoints and on the last segment. The
								// empty check guards against polling more often than there are
								// tags.
								if ((waypointIndex % 2 == 0 || waypointIndex == path
										.getSize() - 2)
										&& !pathTags.isEmpty()) {
									final Sprite tag = pathTags.poll();
									tag.detachSelf();
								}
							}
						});
					}

					@Override
					public void onPathWaypointFinished(
							PathModifier pPathModifier, final IEntity entity,
							final int waypointIndex) {
						// With pathIntervalSize 3 and 8 points, the boundaries are waypoint 2
						// (reaching point 3), waypoint 5 (reaching point 6) and waypoint 6 (the
						// last).
						if ((waypointIndex + 1) % pathIntervalSize == 0
								|| waypointIndex == path.getSize() - 2) {
							// Still Started means the reply for this segment has not arrived, so
							// the hero is parked and sendToServer's completion takes over.
							if (heroStatus == QuestHeroStatus.Started) {
								handleWait();
							} else {
								int i;
								// On failure the hero is rolled back to the first point of the
								// segment just walked, the last multiple of pathIntervalSize. With
								// pathIntervalSize 3, finishing waypoint 5 gives i = 3, finishing
								// waypoint 6 (the last of 8 points) gives 6, and waypoint 2 gives 0.
								if (waypointIndex > pathIntervalSize - 1) {
									i = waypointIndex / pathIntervalSize
											* pathIntervalSize;
								} else {
									i = 0;
								}
								handleResult(xs[i], ys[i], questResult,
										new ICallback() {

											@Override
											public void onCallback() {
												if (cancelOngoing) {
													ongoingCancel();
												} else {
													// Continuing the example, finishing waypoint 2 sends
													// 3 to 6. Finishing waypoint 5 sends 6 to 7 with
													// endTargetFlag 0, since 6 + 3 reaches size 8.
													int startTileIndex = waypointIndex + 1;
													int targetTileIndex;
													if (startTileIndex
															+ pathIntervalSize >= path
															.getSize()) {
														targetTileIndex = path
																.getSize() - 1;
													} else {
														targetTileIndex = startTileIndex
																+ pathIntervalSize;
													}
													int endTargetFlag = 1;
													if (targetTileIndex == path
															.getSize() - 1) {
														endTargetFlag = 0;
													} 

													// No request follows the last segment or a parked
													// hero.
													if (waypointIndex != path
															.getSize() - 2
															&& heroStatus != QuestHeroStatus.Waiting) {
														changeHeroStatus(QuestHeroStatus.Started);
														sendToServer(
																startTileIndex,
																targetTileIndex,
																endTargetFlag,
																pathTiles);
													}
												}
											}
										});
							}
						}

						// At the path end, the walk is over unless parked. When the walked path
						// was cut by stamina, the status returns to Ready so the next tap on the
						// end tag offers the stamina bottle.
						if (waypointIndex == path.getSize() - 2
								&& heroStatus != QuestHeroStatus.Waiting) {
							changeHeroStatus(QuestHeroStatus.Stopped);

							hero.stop();
							LomSoundManager.getInstance().stop();

							if (path.getSize() == pathShow.getSize()) {
								switchCancelButton(false);
							} else {
								changeHeroStatus(QuestHeroStatus.Ready);
							}
						}
					}

					@Override
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}));
	}

	/**
	 * Shows a loading child scene and clears the modifier so the hero halts at the boundary until
	 * sendToServer's completion runs handleCatchUp.
	 */
	private void handleWait() {
		changeHeroStatus(QuestHeroStatus.Waiting);
		switchCancelButton(false);
		try {
			LoadingScene loadingScene = new LoadingScene(activity);
			this.setChildScene(loadingScene, false, false, true);
			activity.getGameHub().setSmallChatRoomEnabled(false);
		} catch (IOException | LomServerCommunicateException e) {
			throw new RuntimeException(e);
		}

		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				hero.clearEntityModifiers();
			}
		});
	}

	/**
	 * Undoes handleWait: it closes the loading child scene, stops the hero and sound, and drops
	 * the remaining tags.
	 */
	private void handleCatchUp() {
		switchCancelButton(false);
		hero.stop();
		clearPathTags();
		LomSoundManager.getInstance().stop();
		getChildScene().back();
		activity.getGameHub().setSmallChatRoomEnabled(true);
	}

	/**
	 * Asks the server to move to pathTiles[targetTileIndex] on a background task and stores the
	 * reply in questResult.
	 */
	private void sendToServer(final int startTileIndex, final int targetTileIndex,
			final int endTargetFlag, final List<LomTMXTile> pathTiles) {

		IAsyncCallback callback = new IAsyncCallback() {

			@Override
			public void workToDo() {
				if (startTileIndex == targetTileIndex) {
					throw new RuntimeException("startTile equals targetTile:" + startTileIndex);
				}
				// targetTileIndex indexes pathTiles, the tiles of the last findPath, which start
				// at the hero's tile.
				LomTMXTile targetTile = pathTiles.get(targetTileIndex);
				questResult = DungeonUtils.go(targetTile.getTileRow(), targetTile
						.getTileColumn(), endTargetFlag);
				questResult.setTargetTile(targetTile);
			}

			@Override
			public void onComplete() {
				// While Started, only the status is recorded; the waypoint-finished handler reads
				// it when the hero reaches the boundary.
				if (heroStatus == QuestHeroStatus.Started) {
					changeQuestStatus(questResult);
				} else if (heroStatus == QuestHeroStatus.Waiting) {
					// While Waiting, the hero is already halted. The reply is handled here with
					// the segment's start tile as the rollback point and an empty callback, so no
					// further segment is sent, and the status ends at Stopped.
					handleCatchUp();
					changeQuestStatus(questResult);
					final LomTMXLayer tmxLayer = lomTmxHandler
							.getCollisionLayer();
					LomTMXTile startTile = pathTiles.get(startTileIndex);
					float playerBackX = lomTmxHandler.mapX(tmxLayer
							.getTileX(startTile.getTileColumn())
							+ TmxConstant.HERO_OFFSET_X);
					float playerBackY = lomTmxHandler.mapY(tmxLayer
							.getTileY(startTile.getTileRow())
							+ TmxConstant.HERO_OFFSET_Y);
					{
						Debug.e("Waitting!");
						handleResult(playerBackX, playerBackY, questResult,
								new ICallback() {

									@Override
									public void onCallback() {

									}
								});
					}
					changeHeroStatus(QuestHeroStatus.Stopped);
				}
			}
		};
		AsyncTaskLoader taskLoader = new AsyncTaskLoader();
		taskLoader.execute(callback);
	}

	/**
	 * Maps the server's move status onto heroStatus for handleResult. StaminaNotEnough and any
	 * status not listed become Failed.
	 */
	private void changeQuestStatus(QuestResult questResult) {
		QuestGoStatus goStatus = questResult.getStatus();
		switch (goStatus) {
		case Arrived:
			changeHeroStatus(QuestHeroStatus.Arrived);
			break;
		case StaminaNotEnough:
			changeHeroStatus(QuestHeroStatus.Failed);
			break;
		case Treasure:
			changeHeroStatus(QuestHeroStatus.Treasure);
			break;
		case InvalidTreasure:
			changeHeroStatus(QuestHeroStatus.InvalidTreasure);
			break;
		case Story:
			changeHeroStatus(QuestHeroStatus.Story);
			break;
		case Enemy:
			changeHeroStatus(QuestHeroStatus.Enemy);
			break;
		case Task:
			changeHeroStatus(QuestHeroStatus.Task);
			break;
		case Mine:
			changeHeroStatus(QuestHeroStatus.Mine);
			break;
		case Mercamp:
			changeHeroStatus(QuestHeroStatus.Mercamp);
			break;
		case SessionExpired:
			changeHeroStatus(QuestHeroStatus.SessionExpired);
			break;
		case Failed:
			changeHeroStatus(QuestHeroStatus.Failed);
			break;
		default:
			changeHeroStatus(QuestHeroStatus.Failed);
			break;
		}
	}

	/**
	 * Copies the server stamina into the stick and the session, then acts on heroStatus. A failure
	 * rolls the hero back to the given point and ends the walk. Arrived continues through
	 * iCallback. Treasure, enemy, story and task open a child scene whose callback resumes. Camp
	 * leaves for the camp scene.
	 */
	private void handleResult(final float playerBackX, final float playerBackY,
			final QuestResult questResult, final ICallback iCallback) {

		staminaStick.setValue(questResult.getStamina());
		GameUserSession.getInstance().getUserProps()
				.setStamina(questResult.getStamina());

		// The rollback runs on the update thread after the modifier is cleared, so the path
		// modifier cannot move the hero again.
		if (heroStatus == QuestHeroStatus.Failed
				|| heroStatus == QuestHeroStatus.SessionExpired) {
			switchCancelButton(false);
			handlingFailure = true;
			hero.stop();
			LomSoundManager.getInstance().stop();
			pathShow = path;
			clearPathTags();

			activity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					hero.clearEntityModifiers();
					hero.setPosition(playerBackX, playerBackY);
				}
			});
			if (heroStatus == QuestHeroStatus.SessionExpired) {
				alertNetworkError(new LomServerCommunicateException(
						LomServerCommunicateException.LomServerCommunicateExceptionType.SessionExpired));
			}
			changeHeroStatus(QuestHeroStatus.Stopped);
		} else if (heroStatus == QuestHeroStatus.Arrived) {
			iCallback.onCallback();

			// Tiles are compared by identity, which holds because both come from the same
			// collision layer.
			if (entranceTile == questResult.getTargetTile()
					|| exitTile == questResult.getTargetTile()) {
				LomSoundManager.getInstance().stop();
				// On floor 1 the entrance stays put with an alert; any other stronghold arrival
				// marks the floor as left and reloads the Dungeon scene after the teleport.
				if (dungeonQuestData.getSceneNumber() == 1
						&& entranceTile == questResult.getTargetTile()) {
					alert("这个据点已废弃！");
				} else {
					dungeonQuited = true;

					hero.teleport(new ICallback() {

						@Override
						public void onCallback() {

							ResourceManager.getInstance().setCurrentScene(SceneEnum.Dungeon);
						}
					});
				}
			}

		} else if (heroStatus == QuestHeroStatus.InvalidTreasure) {
			LomSoundManager.getInstance().stop();

			ResourceManager.getInstance().setChildScene(DungeonScene.this,
					new ICreateSceneCallback<BaseScene>() {

						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							BaseScene questTreasureScene;
							try {
								questTreasureScene = new QuestTreasureScene(
										questResult, true, activity,
										new IParamCallback<Boolean>() {

											@Override
											public void onCallback(
													Boolean param) {
												refreshQuestResource();

												iCallback.onCallback();
											}
										});
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							return questTreasureScene;
						}
					});

		} else if (heroStatus == QuestHeroStatus.Treasure) {
			LomSoundManager.getInstance().stop();
			// Credits the reward to the local session before the scene shows it, and the monster
			// sprite is then removed.
			receiveQuestTreasure(questResult);

			ResourceManager.getInstance().setChildScene(DungeonScene.this,
					new ICreateSceneCallback<BaseScene>() {

						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							BaseScene questTreasureScene;
							try {
								questTreasureScene = new QuestTreasureScene(
										questResult, false, activity,
										new IParamCallback<Boolean>() {

											@Override
											public void onCallback(
													Boolean param) {
												refreshQuestResource();

												iCallback.onCallback();
											}
										});
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							return questTreasureScene;
						}
					});

			removeTreasureSprite(questResult);
		} else if (heroStatus == QuestHeroStatus.Enemy) {
			LomSoundManager.getInstance().stop();

			ResourceManager.getInstance().setChildScene(DungeonScene.this,
					new ICreateSceneCallback<BaseScene>() {

						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							BaseScene questEnemyScene;
							try {
								questEnemyScene = new QuestEnemyScene(activity,
										questResult, new IParamCallback<Boolean>() {

											@Override
											public void onCallback(Boolean isOk) {
												refreshQuestResource();
												LomMusicPlayListManager.getInstance()
														.play(MusicPlayListEnum.DungeonBg);
												iCallback.onCallback();

												// A victory at the exit tile leaves the floor, going
												// back out on floor 6 and reloading the Dungeon
												// scene on other floors. A victory elsewhere removes
												// the beaten monster's sprite.
												if (isOk) {
													if (exitTile == questResult
															.getTargetTile()) {
														dungeonQuited = true;
														if (dungeonQuestData
																.getSceneNumber() == 6) {
															ResourceManager
															.getInstance()
															.sceneBack(
																	DungeonScene.this);
														} else {
															hero.teleport(new ICallback() {

																@Override
																public void onCallback() {
																	ResourceManager
																	.getInstance()
																	.setCurrentScene(
																			SceneEnum.Dungeon);
																}
															});
														}
													} else {
														removeTreasureSprite(questResult);
													}
												}
											}
										});
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							return questEnemyScene;
						}
					}, true);
		} else if (heroStatus == QuestHeroStatus.Story) {
			LomSoundManager.getInstance().stop();
			LomMusicPlayListManager.getInstance().stopMusic();

			ResourceManager.getInstance().setChildScene(DungeonScene.this,
					new ICreateSceneCallback<BaseScene>() {

						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							BaseScene questStoryScene;
							try {
								questStoryScene = new QuestStoryScene(activity,
										questResult, new IParamCallback<Boolean>() {

											@Override
											public void onCallback(Boolean isOk) {
												refreshQuestResource();
												LomMusicPlayListManager.getInstance()
														.play(MusicPlayListEnum.DungeonBg);
												iCallback.onCallback();
											}
										});
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							return questStoryScene;
						}
					}, true);
		} else if (heroStatus == QuestHeroStatus.Task) {
			LomSoundManager.getInstance().stop();
			LomMusicPlayListManager.getInstance().stopMusic();

			ResourceManager.getInstance().setChildScene(DungeonScene.this,
					new ICreateSceneCallback<BaseScene>() {

						@Override
						public BaseScene onCallback()
								throws LomServerCommunicateException {
							BaseScene questTaskScene;
							try {
								questTaskScene = new QuestTaskScene(activity,
										new IParamCallback<Boolean>() {

											@Override
											public void onCallback(Boolean isOk) {
												refreshQuestResource();
												LomMusicPlayListManager.getInstance()
														.play(MusicPlayListEnum.DungeonBg);
												iCallback.onCallback();
											}
										});
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							return questTaskScene;
						}
					}, true);
		} else if (heroStatus == QuestHeroStatus.Mercamp) {
			LomSoundManager.getInstance().stop();
			enterMercamp();
		}
	}

	/**
	 * Once the floor is left, it allows going back and resets the quest mode. Otherwise it returns
	 * false and, only while the hero stands still, asks to quit. A confirmed quit the server
	 * accepts sets dungeonQuited and teleports before going back, so any later call returns true.
	 */
	@Override
	public boolean sceneBack() throws LomServerCommunicateException {
		if (dungeonQuited) {
			GameUserSession.getInstance().setQuestMode(QuestMode.Main);
			LomMusicPlayListManager.getInstance().stopMusic();
			return true;
		} else {
			if (heroStatus == QuestHeroStatus.Stopped) {
				confirm("确定要回城吗？",
						"回城后当前的地牢探险进度将会丢失",
						new IParamCallback<Boolean>() {

							@Override
							public void onCallback(Boolean confirmed) {
								try {
									if (confirmed
											&& DungeonUtils.quit(activity)) {
										dungeonQuited = true;

										hero.teleport(new ICallback() {

											@Override
											public void onCallback() {
												ResourceManager.getInstance()
														.sceneBack();
											}
										});
									}
								} catch (LomServerCommunicateException e) {
									alertNetworkError(e);
								}
							}
						});
			}
			return false;
		}
	}

	/**
	 * Called when the scene is shown: refreshes user properties from the server, updates the HUD
	 * and restarts the dungeon music.
	 */
	@Override
	public void updateScene() throws LomServerCommunicateException {
		activity.getGameHub().needSmallChatRoom(true);
		UserProperties userProps = QuestUtils.refreshUserProperties(activity);
		staminaStick.setValue(userProps.getStamina(), true);
		coinText.setText(String.valueOf(userProps.getCoin()));
		guildContribText.setText(String.valueOf(userProps.getGuildContrib()));
		rechargeSprite.refreshDiamond();
		LomMusicPlayListManager.getInstance().stopMusic();
		LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.DungeonBg);
	}

	@Override
	public void leaveScene() {
	}

	@Override
	protected void playAnimation() {
	}

	/**
	 * Runs after a child scene closes. It updates the HUD from local values, resumes the hoof
	 * sound if the hero is still moving and applies a possibly changed stamina limit.
	 */
	private void refreshQuestResource() {
		UserProperties userProps = GameUserSession.getInstance().getUserProps();
		coinText.setText(String.valueOf(userProps.getCoin()));
		guildContribText.setText(String.valueOf(userProps.getGuildContrib()));
		rechargeSprite.refreshDiamond();
		if (!hero.isStopped()) {
			LomSoundManager.getInstance().play(SoundEnum.HORSE, true);
		}
		int staminaLimit = UserVarUtils.getInt("quest.staminaLimit");
		staminaStick.setFullValue(staminaLimit);
		staminaStick.refreshValue();

		activity.getGameHub().needSmallChatRoom(true);
	}

	/**
	 * Adds the reward amount to the storeroom or the user properties by item type. Cards change
	 * nothing here. Wood and Mineral add a fixed 5 guild contribution and Crystal and
	 * PileOfDiamond a fixed 10, whatever the amount.
	 */
	static void receiveQuestTreasure(QuestResult questResult) {
		QuestTile.TileItem tileItem = questResult.getItem();
		int itemAmount = questResult.getItemAmount();
		UserStoreroom storeroom = GameUserSession.getInstance().getStoreroom();
		UserProperties userProps = GameUserSession.getInstance().getUserProps();
		if (tileItem == QuestTile.TileItem.Card) {
			// Nothing to update locally for cards.
		} else if (tileItem == QuestTile.TileItem.Stamina) {
			storeroom.setStamina(storeroom.getStamina() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.Ticket) {
			storeroom.setTicket(storeroom.getTicket() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.ContinuousWin) {
			storeroom.setContinuousWin(storeroom.getContinuousWin() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.GearMaterial) {
			storeroom.setGearMaterial(storeroom.getGearMaterial() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.DungeonKey) {
			storeroom.setDungeonKey(storeroom.getDungeonKey() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.CoinBag) {
			userProps.setCoin(userProps.getCoin() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.SummonCharm) {
			userProps.setSummonCharm(userProps.getSummonCharm() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.SummonStone) {
			userProps.setSummonStone(userProps.getSummonStone() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.Diamond) {
			userProps.setDiamond(userProps.getDiamond() + itemAmount);
		} else if (tileItem == QuestTile.TileItem.Wood) {
			userProps.setGuildContrib(userProps.getGuildContrib() + 5);
		} else if (tileItem == QuestTile.TileItem.Mineral) {
			userProps.setGuildContrib(userProps.getGuildContrib() + 5);
		} else if (tileItem == QuestTile.TileItem.Crystal) {
			userProps.setGuildContrib(userProps.getGuildContrib() + 10);
		} else if (tileItem == QuestTile.TileItem.PileOfDiamond) {
			userProps.setGuildContrib(userProps.getGuildContrib() + 10);
		}
	}

	//-- 地图行为相关处理BEGIN --
	private void offsetMap(float pDistanceX, float pDistanceY) {
		// Move the map by the drag distance, clamped to the map bounds.
		float offSetX = pDistanceX;
		float tiledMapX = mapContainer.getX();
		float tiledMapY = mapContainer.getY();
		// With maxX 1000 and the map at 950, a drag of +80 is cut to 50.
		if (offSetX > 0 && tiledMapX + offSetX >= maxX) {
			offSetX = maxX - tiledMapX;
		}
		if (offSetX < 0 && tiledMapX + offSetX <= minX) {
			offSetX = minX - tiledMapX;
		}

		// The drag's y is negated before it is applied to the map position.
		float offSetY = -pDistanceY;
		if (offSetY > 0 && tiledMapY + offSetY >= maxY) {
			offSetY = maxY - tiledMapY;
		}
		if (offSetY < 0 && tiledMapY + offSetY <= minY) {
			offSetY = minY - tiledMapY;
		}

		// -- 改变地图位置 --
		mapContainer.setPosition(tiledMapX + offSetX, tiledMapY + offSetY);

		// Loads the map parts that came into view after the move.
		mapContainer.loadMinorMap();
	}

	@Override
	public void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// While the hero moves, the map follows him each frame with asynchronous loading.
		if (!hero.isStopped()) {
			setMapPosition(hero);
		}
	}

	private void setMapPosition(IEntity entity) {
		setMapPosition(entity, true);
	}

	private void setMapPosition(IEntity entity, boolean isAsync) {
		float x = getMapPointPositionX(entity);
		float y = getMapPointPositionY(entity);
		mapContainer.setPosition(x, y);
		// The synchronous form, used by init() and go(), loads the visible map before returning.
		mapContainer.loadMinorMap(isAsync);
	}

	// Map position that centres the entity on screen, clamped to the map bounds.
	private float getMapPointPositionX(IEntity entity) {
		float playerSceneX = lomTmxHandler.revertX(entity.getX())
				- tmxConfig.getMapWidth() * 0.5f;
		float xTmp = simulatedWidth * 0.5f - 1.0f * playerSceneX;
		float x = xTmp;
		if (xTmp >= maxX) {
			x = maxX;
		}
		if (xTmp <= minX) {
			x = minX;
		}
		return x;
	}

	/**
	 * Same as the x case, for the vertical axis with minY and maxY.
	 */
	private float getMapPointPositionY(IEntity entity) {
		float playerSceneY = lomTmxHandler.revertY(entity.getY())
				- tmxConfig.getMapHeight() * 0.5f;
		float yTmp = simulatedHeight * 0.5f - 1.0f * playerSceneY;
		float y = yTmp;
		if (yTmp >= maxY) {
			y = maxY;
		}
		if (yTmp <= minY) {
			y = minY;
		}
		return y;
	}

	//-- 地图行为相关处理END --

	private void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	//-- 滚动地图的默认方法 --
	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		// Drags move the map only while the hero stands still; setting isScrolling lets the touch
		// listener swallow the lift that ends the drag.
		if (hero.isStopped()) {
			setScrolling(true);
			offsetMap(pDistanceX, pDistanceY);
		}
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		// Follows the finger with the same clamping as the drag start.
		if (hero.isStopped()) {
			offsetMap(pDistanceX, pDistanceY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		// Applies the last drag distance; the touch listener clears isScrolling on the lift.
		if (hero.isStopped()) {
			offsetMap(pDistanceX, pDistanceY);
		}
	}
}
