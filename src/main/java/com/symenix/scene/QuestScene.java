/*
 * Runs the quest map: it loads the map into a container through LomTmxHandler, places the hero,
 * treasures, dungeon gate and task flag on it, and reads touches either as drags that move the
 * container or as taps that plan a route. planRoute fills pathShow with the whole route and path
 * with the part the stamina covers. A tap on the end tag starts go(), which moves the hero point
 * by point with a PathModifier while sendToServer asks the server about each segment. Each reply
 * becomes the hero's status through changeQuestStatus, and handleResult then either asks for the
 * next segment or halts the walk and opens the screen for what was met. heroStatus is the state
 * all of this shares (Stopped, Ready, Started, possibly Waiting, a result status, then Stopped
 * again), and a one-second timer runs the stamina countdown alongside.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.QuestConstants;
import com.symenix.constant.QuestMode;
import com.symenix.constant.QuestZIndex;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.tmx.LomQuestMapContainer;
import com.symenix.engine.tmx.LomTMXLayer;
import com.symenix.engine.tmx.LomTMXTile;
import com.symenix.engine.tmx.LomTmxConfig;
import com.symenix.engine.tmx.LomTmxHandler;
import com.symenix.engine.tmx.TmxConstant;
import com.symenix.entity.GameMine;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Hero8;
import com.symenix.entity.UserProperties;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.CommonStick;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.quest.QuestGoStatus;
import com.symenix.entity.quest.QuestHeroStatus;
import com.symenix.entity.quest.QuestResult;
import com.symenix.entity.quest.QuestTask;
import com.symenix.entity.quest.QuestTile;
import com.symenix.entity.quest.QuestTreasureData;
import com.symenix.entity.quest.Teleporter;
import com.symenix.scene.quest.BuildingAreaHandler;
import com.symenix.util.AsyncTaskLoader;
import com.symenix.util.BattleUtils;
import com.symenix.util.ConfigUtils;
import com.symenix.util.DungeonUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestTaskUtils;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.TeleporterUtils;
import com.symenix.util.TiledTextureFactory;
import com.symenix.util.TmxUtils;
import com.symenix.util.UserVarUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;

/**
 * 探险地图: the quest map, walked as the dungeon is. A tap plans the route, a tap on its end tag
 * walks it segment by segment, each step answered by the server; what the hero meets opens its
 * screen. The dungeon gate leads into the dungeon, the mines, the blacksmith, the teleporters and
 * the building areas to theirs; the task box routes to the task point and the town button goes
 * home. While the map is open the player is on the quest (QuestStatus.Quest) with
 * the main cards and parties (QuestMode.Main).
 */
public class QuestScene extends BaseScene implements SurfaceScrollDetector.IScrollDetectorListener {

	/**
	 * Everything placed on the map (hero, treasures, tags, flag, tap area) lives in this
	 * container's coordinates, and offsetMap and setMapPosition scroll the map by moving it.
	 */
	private final LomQuestMapContainer mapContainer;
	/**
	 * A transparent 100×100 tap target that createPathEndTag moves onto the end tag; in Ready, a
	 * tap inside it starts the walk or the potion offer.
	 */
	private final IEntity destTouchArea;
	/**
	 * Shown and registered as a touch area only while a route is planned or being walked; see
	 * switchCancelButton.
	 */
	private final LomIronButton cancelButton;
	private final LomTmxHandler lomTmxHandler;
	private final LomTmxConfig tmxConfig;
	private final Hero8 hero;
	private final QuestTreasureData questData;
	private final QuestTask task;
	private final Font font;
	private final LomFont markFont;
	/**
	 * Steps per server segment, read once from config. go() uses it as a divisor and a modulus, so
	 * it must be positive.
	 */
	private final int pathIntervalSize;
	/**
	 * Path tag sprites in route order, with the end tag last; go() polls the head as the hero
	 * passes each one, and clearPathTags empties the queue on the update thread.
	 */
	private final Queue<Sprite> pathTags = new LinkedList<Sprite>();
	/** One sprite for each quest tile, in the order of the quest tiles. */
	private final List<Sprite> treasureSprites = new ArrayList<Sprite>();
	/**
	 * Maps each treasure sprite to its collision-layer tile, for tap hit tests and for the end
	 * tag's treasure look; it is filled and cleared together with treasureSprites.
	 */
	private final Map<Sprite, LomTMXTile> treasureSpriteMap = new HashMap<Sprite, LomTMXTile>();
	private final Text coinText;
	private final Text guildContribText;
	private final Text countdownText;
	/**
	 * Two digits, so 5 seconds shows as "05" after the fixed "00:" label.
	 */
	private final DecimalFormat countdownDecimalFormat = new DecimalFormat("00");
	private final RechargeButton rechargeSprite;
	private final LomButtonSprite townButton;

	private final SurfaceScrollDetector mScrollDetector;
	/**
	 * Set by onScrollStarted and cleared by the touch listener when the finger lifts, so the lift
	 * that ends a drag is not read as a tap.
	 */
	private boolean isScrolling;
	/**
	 * Container position bounds, set in init from the map size and applied by both offsetMap and
	 * setMapPosition.
	 */
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private Sprite staminaCountdownBox;
	private CommonStick staminaStick;
	/**
	 * Seconds left before the next +2. It starts at 0, so the first tick below full stamina
	 * refills at once.
	 */
	private int staminaRecoverTime;

	/**
	 * The latest segment reply. sendToServer writes it on the loader's background thread, and it
	 * is read at the segment's end or in onComplete.
	 */
	private QuestResult questResult;
	/**
	 * End of the planned route; after a refill, useStaminaBottle replans to it from the hero's
	 * tile.
	 */
	private LomTMXTile destTile;
	/**
	 * The walkable prefix of pathShow, cut to the stamina by createPathGo; this is what the hero
	 * actually follows.
	 */
	private PathModifier.Path path;
	/**
	 * The whole route, drawn with tags. endWalk compares its size with path's to tell a walk cut
	 * short by stamina from a finished one.
	 */
	private PathModifier.Path pathShow;
	private QuestHeroStatus heroStatus = QuestHeroStatus.Stopped;
	/**
	 * Set when cancel is tapped mid-walk. The next segment end that arrives cleanly consumes it
	 * through ongoingCancel instead of asking for the next segment.
	 */
	private boolean cancelOngoing;
	/** Set when the walk halts on a result, so that the path's remaining waypoints do nothing. */
	private boolean walkHalted;
	/** Set once the hero leaves the map (into the dungeon, through a teleporter), so that taps stop. */
	private boolean questQuited;

	/**
	 * Null when the map has no stronghold; taps and end tags then skip the gate.
	 */
	private IEntity gate;
	private LomTMXTile gateTile;
	/**
	 * taskBox is null when the task has no story. taskTile is null when the task has no map, or
	 * when no teleporter on this map leads towards it.
	 */
	private IEntity taskBox;
	private LomTMXTile taskTile;
	/** The guide step reached when the guide last closed, shown on from there when its walk ends. */
	private int guideStep;

	/**
	 * Order matters: the session is put on the quest first, then the quest data and task are read
	 * before the handler (which needs the data's map), and TeleporterUtils is initialised before
	 * init() runs createTaskFlag.
	 */
	public QuestScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity);
		session.setQuestMode(QuestMode.Main);
		session.setQuestStatus(GameUserSession.QuestStatus.Quest);
		// A placeholder position; init puts the hero on his start tile.
		hero = new Hero8(0, 0, this);
		destTouchArea = new Rectangle(0, 0, 100, 100, vbom);
		cancelButton = createCancelButton();
		font = LomFontManager.getInstance().getFont(FontEnum.Default, 24);
		markFont = fontFactory.newLomFont(FontEnum.Bold, 20, 512);
		countdownText = new Text(92, TextureEnum.COMMON_STAMINA_COUNTDOWN.getHeight() * 0.5f, font, "59", vbom);
		// AndEngine Text with room for at most 8 characters; guildContribText below is the same.
		coinText = new Text(123, 26, font, "", 8, vbom);
		guildContribText = new Text(123, 24, font, "", 8, vbom);
		pathIntervalSize = ConfigUtils.getInt(QuestConstants.PATH_INTERVAL_SIZE);

		questData = QuestUtils.getQuestData();
		task = QuestTaskUtils.getTask();
		TeleporterUtils.init();
		lomTmxHandler = new LomTmxHandler(activity, questData.getMap());
		mapContainer = lomTmxHandler.getMapContainer();
		tmxConfig = lomTmxHandler.getLomTmxConfig();

		setBackground(new SpriteBackground(createALBImageSprite(TextureEnum.COMMON_BG, 0, 0)));
		mScrollDetector = new SurfaceScrollDetector(this);

		// init() builds the map and the top bar. The recharge and town buttons are only created
		// after it, so nothing in init may call changeHeroStatus, which enables them.
		init();

		rechargeSprite = new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8,
				cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
		attachChild(rechargeSprite);
		registerTouchArea(rechargeSprite);

		townButton = createALBLomButtonSprite(TextureEnum.QUEST_TOWN_BUTTON, TextureEnum.QUEST_TOWN_BUTTON,
				simulatedLeftX + 2, cameraHeight - TextureEnum.QUEST_TOWN_BUTTON.getHeight());
		// changeHeroStatus keeps this button disabled in every state but Stopped.
		townButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				ResourceManager.getInstance().sceneBack(QuestScene.this);
			}
		});
		attachChild(townButton);
		registerTouchArea(townButton);

		// Resetting the timer inside its own callback makes it fire again every second.
		registerEngineUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler timerHandler) {
				recoverStamina();
				timerHandler.reset();
			}
		}));
	}

	/**
	 * Resets the TMX layers and attaches the container, then places treasures, hero, gate and flag
	 * and sorts them by z. It then wires the touch listener and finally builds the guild, stamina
	 * and coin bars, the task box and the hidden cancel button.
	 */
	@Override
	protected void init() throws IOException, LomServerCommunicateException {
		lomTmxHandler.resetTmxLayers();
		attachChild(mapContainer);

		// Every camera move keeps the container within these bounds.
		minY = simulatedHeight - 0.5f * tmxConfig.getMapHeight();
		maxY = 0.5f * tmxConfig.getMapHeight();
		// With a 2000-wide map and simulatedRightX 800, minX = 800 - 1000 = -200 and maxX = 1000,
		// so the container's x stays within [-200, 1000].
		minX = simulatedRightX - 0.5f * tmxConfig.getMapWidth();
		maxX = 0.5f * tmxConfig.getMapWidth();

		mapContainer.attachChild(destTouchArea);
		// Transparent rather than removed: contains() is still used on it as the tap test for the
		// end tag.
		destTouchArea.setAlpha(0.0f);

		final LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
		// Posted to the update thread, so the treasures attach on a later frame.
		refreshTreasureSprites();
		// Tile origin plus the hero offset; currentTile subtracts the same offset to find the
		// hero's tile again.
		hero.setPosition(tmxLayer.getTileX(questData.getCol()) + TmxConstant.HERO_OFFSET_X,
				tmxLayer.getTileY(questData.getRow()) + TmxConstant.HERO_OFFSET_Y);
		lomTmxHandler.repositionFromMapToContainer(hero);
		hero.setCurrentTileIndex(79);
		hero.setZIndex(QuestZIndex.HERO);
		hero.setScale(0.85f);
		hero.stop();
		// Synchronous loading, so the first frame already shows the area around the hero.
		setMapPosition(hero, false);

		createDungeonGate();
		createTaskFlag();
		mapContainer.attachChild(hero);
		// Applies the z indexes of everything just attached.
		mapContainer.sortChildren();

		setOnSceneTouchListener(new IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// A drag swallows all touches until the finger lifts, so a swipe never doubles as a
				// tap.
				mScrollDetector.onTouchEvent(pSceneTouchEvent);
				if (isScrolling) {
					if (pSceneTouchEvent.isActionUp()) {
						isScrolling = false;
					}
					return true;
				}
				// Only the lift of a tap acts, and once the hero has left the map every tap is
				// ignored.
				if (!pSceneTouchEvent.isActionUp() || questQuited) {
					return false;
				}
				final float sceneX = pSceneTouchEvent.getX();
				final float sceneY = pSceneTouchEvent.getY();
				if (heroStatus == QuestHeroStatus.Stopped) {
					// The task box is checked first because it sits over the map; it routes with
					// focus, so the camera jumps to the far end. A null taskTile makes planRoute
					// return false.
					if (taskBox != null && taskBox.contains(sceneX, sceneY)) {
						return planRoute(taskTile, true);
					}
					// A tap on a treasure or on the gate walks to its tile, any other to the tile
					// tapped.
					LomTMXTile tile = getTreasureTileIfTouch(sceneX, sceneY);
					if (tile == null && gate != null && gate.contains(sceneX, sceneY)) {
						tile = gateTile;
					}
					if (tile == null) {
						// planRoute rejects a null or non-road tile, so a tap on scenery is not
						// consumed.
						tile = tmxLayer.getTMXTileAt(sceneX, sceneY);
					}
					return planRoute(tile, false);
				} else if (heroStatus == QuestHeroStatus.Ready && destTouchArea.contains(sceneX, sceneY)) {
					// In Ready only the end tag is tapped; stamina then decides between the walk and
					// the potion.
					if (staminaEnough(path)) {
						go(lomTmxHandler.getPathTiles(), path);
					} else {
						useStaminaBottle();
					}
					return true;
				}
				// Any other state, or a tap outside the end tag while Ready, is left unconsumed.
				return false;
			}
		});

		Sprite guildContribBox = createALBImageSprite(TextureEnum.COMMON_GUILD_CONTRIB_BAR, simulatedLeftX + 145,
				simulatedHeight - TextureEnum.COMMON_GUILD_CONTRIB_BAR.getHeight());
		attachChild(guildContribBox);
		guildContribBox.attachChild(guildContribText);

		Sprite staminaBox = createALBImageSprite(TextureEnum.COMMON_STAMINA_BOX, simulatedLeftX + 400,
				simulatedHeight - TextureEnum.COMMON_STAMINA_BOX.getHeight());
		attachChild(staminaBox);
		staminaStick = new CommonStick(127, 24, TextureEnum.COMMON_STAMINA_STICK, TextureEnum.COMMON_STAMINA_STICK_RIGHT,
				activity, UserVarUtils.getInt(QuestConstants.STAMINA_LIMIT));
		staminaBox.attachChild(staminaStick);

		staminaCountdownBox = createALBImageSprite(TextureEnum.COMMON_STAMINA_COUNTDOWN, simulatedLeftX + 453,
				simulatedHeight - TextureEnum.COMMON_STAMINA_BOX.getHeight() - 24);
		staminaCountdownBox.setVisible(false);
		attachChild(staminaCountdownBox);
		Font countdownFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24, 32);
		staminaCountdownBox.attachChild(new Text(63, TextureEnum.COMMON_STAMINA_COUNTDOWN.getHeight() * 0.5f,
				countdownFont, "00:", vbom));
		staminaCountdownBox.attachChild(countdownText);

		Sprite coinBox = createALBImageSprite(TextureEnum.COMMON_COIN_BOX, simulatedLeftX + 655,
				simulatedHeight - TextureEnum.COMMON_COIN_BOX.getHeight());
		attachChild(coinBox);
		coinBox.attachChild(coinText);

		createTaskBox();

		cancelButton.setVisible(false);
		attachChild(cancelButton);
	}

	/**
	 * While stamina is below the stick's full value, the countdown runs from 59 to 0 and then adds
	 * 2 stamina, up to that value, as in the dungeon; at full stamina it is hidden.
	 */
	private void recoverStamina() {
		UserProperties userProps = session.getUserProps();
		// With no user properties loaded yet, the countdown stays hidden.
		if (userProps != null && userProps.getStamina() < staminaStick.getFullValue()) {
			staminaCountdownBox.setVisible(true);
			// Example: with full 30 and stamina 29, the tick at 0 sets min(31, 30) = 30. A cycle
			// takes 60 ticks: the refill at 0, then 59 down to 0 again.
			if (staminaRecoverTime == 0) {
				userProps.setStamina(Math.min(userProps.getStamina() + 2, staminaStick.getFullValue()));
				staminaStick.setValue(userProps.getStamina(), true);
				staminaRecoverTime = 59;
			} else {
				staminaRecoverTime--;
			}
			countdownText.setText(countdownDecimalFormat.format(staminaRecoverTime));
		} else {
			// At full stamina the count restarts from 59, so the first refill after stamina drops
			// comes about a minute later.
			staminaRecoverTime = 59;
			staminaCountdownBox.setVisible(false);
		}
	}

	/**
	 * 地牢入口: the map's stronghold that leads down (as a dungeon floor's last one does), marked; the
	 * hero walks to the tile three columns right of it.
	 */
	private void createDungeonGate() throws LomServerCommunicateException {
		// With no stronghold, gate and gateTile stay null.
		LomTMXTile gateOrigTile = DungeonUtils.findLastStronghold(lomTmxHandler);
		if (gateOrigTile == null) {
			return;
		}
		// A 250×220 touch box that draws nothing of its own; only its mark shows.
		gate = new Entity(0, 0, 250, 220);
		gate.setZIndex(QuestZIndex.STRONGHOLD);
		setMapElementPosition(gate, gateOrigTile.getTileColumn(), gateOrigTile.getTileRow());
		mapContainer.getHill().attachChild(gate);
		gate.attachChild(createMark("地牢入口", gate.getWidth() * 0.5f, 150));
		// This road tile, three columns right of the stronghold, is the walk target for gate taps
		// and makes the end tag show as a place.
		gateTile = lomTmxHandler.getCollisionLayer().getTMXTile(gateOrigTile.getTileColumn() + 3,
				gateOrigTile.getTileRow());
	}

	private Sprite createMark(String text, float x, float y) {
		// A tips image at (x, y) with the text centred on it, at 70% opacity; callers may raise
		// the alpha, as createTaskBox does.
		Sprite mark = createACImageSprite(TextureEnum.MAIN_TIPS, x, y);
		Text markText = new LomText(mark.getWidth() * 0.5f, mark.getHeight() * 0.5f, text, markFont);
		markText.setColor(0xFFDFDCD7);
		mark.attachChild(markText);
		mark.setAlpha(0.7f);
		return mark;
	}

	/**
	 * 任务点: the task's flag when the task is played on this map, where the task box routes to; for
	 * a task on another map the box routes to this map's teleporter towards that map.
	 */
	private void createTaskFlag() {
		// A task with no map gets neither a flag nor a task tile, so the task box routes nowhere.
		if (task.getMap() == null) {
			return;
		}
		LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
		if (task.getMap().getId() != questData.getMap().getId()) {
			// The teleporter on this map that leads towards the task's map; without one, taskTile
			// stays null.
			Teleporter teleporter = TeleporterUtils.getMapTeleporter(task.getMap(), questData.getMap());
			if (teleporter != null) {
				taskTile = tmxLayer.getTMXTile(teleporter.getCol(), teleporter.getRow());
			}
			return;
		}
		taskTile = tmxLayer.getTMXTile(task.getCol(), task.getRow());
		AnimatedSprite flag = new AnimatedSprite(lomTmxHandler.mapX(tmxLayer.getTileX(task.getCol()) + 16f),
				lomTmxHandler.mapY(tmxLayer.getTileY(task.getRow()) + 40f), TiledTextureFactory.getInstance()
						.getTextureRegion(TiledTextureEnum.QUEST_FLAG, this), vbom);
		// Loops at 150 ms per frame.
		flag.animate(150, true);
		flag.setZIndex(QuestZIndex.TASK_FLAG);
		mapContainer.attachChild(flag);
	}

	/**
	 * 任务框: the task in hand; a tap routes to its task point.
	 */
	private void createTaskBox() {
		// No story means no box: taskBox stays null and the touch listener skips it.
		if (task.getStory() == null) {
			return;
		}
		taskBox = createMark(String.format("任务：%s", task.getStory().getTitle()), simulatedRightX - 115,
				cameraHeight - 115);
		taskBox.setAlpha(1f);
		attachChild(taskBox);
	}

	/**
	 * Places the entity's centre half its size from the tile origin, in container coordinates.
	 */
	private void setMapElementPosition(IEntity entity, int tileX, int tileY) {
		LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
		// A 250×220 gate on a tile whose layer origin is (x, y) is centred at (x + 125, y + 110)
		// before mapX and mapY convert it.
		entity.setPosition(lomTmxHandler.mapX(tmxLayer.getTileX(tileX) + entity.getWidth() * 0.5f),
				lomTmxHandler.mapY(tmxLayer.getTileY(tileY) + entity.getHeight() * 0.5f));
	}

	private LomTMXTile getTreasureTileIfTouch(float x, float y) {
		// Checked in list order, so where sprites overlap, the first one attached wins.
		for (Sprite treasureSprite : treasureSprites) {
			if (treasureSprite.contains(x, y)) {
				return treasureSpriteMap.get(treasureSprite);
			}
		}
		return null;
	}

	private LomTMXTile currentTile() {
		// Undoes the hero offset added in init, so the lookup lands on the hero's own tile.
		return lomTmxHandler.getCollisionLayer().getTMXTileAtContainerLocal(hero.getX() - TmxConstant.HERO_OFFSET_X,
				hero.getY() - TmxConstant.HERO_OFFSET_Y);
	}

	/**
	 * Plans the route to a road tile other than the hero's and shows it; with focus the camera
	 * centres on its end. False when there is no such route.
	 */
	private boolean planRoute(LomTMXTile tile, boolean focus) {
		LomTMXTile currentTile = currentTile();
		// Non-road tiles, the hero's own tile and a null tap are ignored, leaving the touch
		// unconsumed.
		if (tile == null || tile.getGid() != TmxConstant.ROAD_GID || tile == currentTile) {
			return false;
		}
		PathModifier.Path route = lomTmxHandler.findPath(currentTile, tile);
		// A one-point route has no step to take.
		if (route.getSize() < 2) {
			return false;
		}
		destTile = tile;
		pathShow = route;
		// path is pathShow cut to the current stamina; the tags show the whole route.
		path = createPathGo(pathShow);
		showPathTags(pathShow, destTile);
		switchCancelButton(true);
		changeHeroStatus(QuestHeroStatus.Ready);
		if (focus) {
			int end = pathShow.getSize() - 1;
			// Centres on the last route point through a throwaway entity, since setMapPosition
			// reads only a position.
			setMapPosition(new Entity(pathShow.getCoordinatesX()[end], pathShow.getCoordinatesY()[end]), false);
		}
		return true;
	}

	private void switchCancelButton(boolean isShow) {
		// Registered only while visible, so a hidden button never takes a tap.
		cancelButton.setVisible(isShow);
		if (isShow) {
			registerTouchArea(cancelButton);
		} else {
			unregisterTouchArea(cancelButton);
		}
	}

	/**
	 * Only Stopped enables chat, the town button and recharge.
	 */
	private void changeHeroStatus(QuestHeroStatus heroStatus) {
		this.heroStatus = heroStatus;
		boolean stopped = heroStatus == QuestHeroStatus.Stopped;
		activity.getGameHub().setSmallChatRoomEnabled(stopped);
		townButton.setEnabled(stopped);
		rechargeSprite.setEnabled(stopped);
	}

	private LomIronButton createCancelButton() {
		final LomIronButton cancelButton = createALBLomIronButton(TextureEnum.QUEST_CANCEL_BUTTON,
				simulatedRightX - 135, 220);
		cancelButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// In Ready the walk has not begun and stops at once; while walking the cancel takes
				// effect when the current segment's result is handled.
				if (heroStatus == QuestHeroStatus.Ready) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
					clearPathTags();
					changeHeroStatus(QuestHeroStatus.Stopped);
				} else {
					// Setting pathShow equal to path makes endWalk stop outright instead of going
					// back to Ready with the rest of the route shown.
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
	 * Ends a walk cancelled mid-way, at a segment end. The path modifier is cleared on the update
	 * thread, where AndEngine runs modifiers, and cancelOngoing is reset so the next walk starts
	 * clean.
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
		changeHeroStatus(QuestHeroStatus.Stopped);
		cancelOngoing = false;
	}

	/**
	 * On a refill, stamina is full and the route from the hero's tile to destTile is walked at once.
	 */
	private void useStaminaBottle() {
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new UseStaminaScene(activity, rechargeSprite, new IParamCallback<Boolean>() {
						@Override
						public void onCallback(Boolean isOk) {
							if (isOk) {
								session.getUserProps().setStamina(UserVarUtils.getInt(QuestConstants.STAMINA_LIMIT));
								staminaStick.setValue(staminaStick.getFullValue());
								rechargeSprite.refreshDiamond();
								clearPathTags();
								// Replans from currentTile because the hero may stand part-way
								// along the old route, and the new stamina covers the whole route.
								pathShow = lomTmxHandler.findPath(currentTile(), destTile);
								path = createPathGo(pathShow);
								showPathTags(pathShow, destTile);
								go(lomTmxHandler.getPathTiles(), path);
							}
							// Chat is enabled again whether or not the refill went through.
							activity.getGameHub().setSmallChatRoomEnabled(true);
						}
					});
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Each step costs one stamina: with too little, the walk stops where the stamina ends while
	 * pathShow keeps the whole route.
	 */
	private PathModifier.Path createPathGo(PathModifier.Path pathShow) {
		int stamina = session.getUserProps().getStamina();
		// Each step costs one point: a route of 8 points (7 steps) is copied whole when stamina is
		// 7 or more.
		if (stamina >= pathShow.getSize() - 1) {
			return new PathModifier.Path(pathShow);
		}
		// With 8 points and stamina 4, pathGo gets points 0 to 4, i.e. 4 steps; with stamina 0
		// only the start point is kept.
		PathModifier.Path pathGo = new PathModifier.Path(stamina + 1);
		for (int i = 0; i <= stamina; i++) {
			pathGo.to(pathShow.getCoordinatesX()[i], pathShow.getCoordinatesY()[i]);
		}
		return pathGo;
	}

	/**
	 * Tags on every second point and the end tag, queued in route order; points past the stamina
	 * get the not-enough look.
	 */
	private void showPathTags(final PathModifier.Path path, final LomTMXTile destTile) {
		// Runs on the update thread, so the container's children change only there.
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				int stamina = session.getUserProps().getStamina();
				int pathSize = path.getSize();
				for (int i = 1; i < pathSize; i++) {
					Sprite tag = null;
					if (i == pathSize - 1) {
						tag = createPathEndTag(path, destTile);
					} else if (i % 2 == 0 && i < pathSize - 2) {
						tag = TmxUtils.createPathTag(i, path, QuestScene.this, stamina < i);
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
	 * Detaches and forgets every queued tag on the update thread; tags go() has already polled are
	 * no longer in the queue.
	 */
	private void clearPathTags() {
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (Sprite tag : pathTags) {
					tag.detachSelf();
				}
				pathTags.clear();
			}
		});
	}

	/**
	 * The end tag shows a treasure when the route ends on a treasure, the gate or the task point,
	 * and faces the last step. The tap area that starts the walk follows it.
	 */
	private Sprite createPathEndTag(PathModifier.Path path, LomTMXTile destTile) {
		float[] xs = path.getCoordinatesX();
		float[] ys = path.getCoordinatesY();
		int end = path.getSize() - 1;
		boolean isPlace = destTile == gateTile || destTile == taskTile || treasureSpriteMap.containsValue(destTile);
		Sprite tag = createACImageSprite(isPlace ? TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE
				: TextureEnum.QUEST_PATH_TAG_LEFT_END, xs[end], ys[end] - 22);
		// Flipped when the last step goes right or is vertical: from (100, 50) to (132, 50) it
		// flips, from (132, 50) to (100, 50) it does not.
		tag.setFlippedHorizontal(xs[end - 1] < xs[end] || (xs[end - 1] == xs[end] && ys[end - 1] != ys[end]));
		destTouchArea.setPosition(tag);
		return tag;
	}

	/**
	 * Removes the result's treasure sprite on the update thread. questResult is read when the
	 * runnable runs, so the field must still hold the same reply by then.
	 */
	private void removeTreasureSprite() {
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The treasure index is a position among the quest tiles, which the sprites follow.
				Sprite treasureSprite = treasureSprites.remove(questResult.getTreasureIndex());
				treasureSprite.detachSelf();
				treasureSpriteMap.remove(treasureSprite);
			}
		});
	}

	/**
	 * Rebuilds every treasure sprite from questData's quest tiles on the update thread, keeping
	 * treasureSprites in quest-tile order and filling treasureSpriteMap alongside.
	 */
	private void refreshTreasureSprites() {
		final LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (Sprite treasureSprite : treasureSprites) {
					treasureSprite.detachSelf();
				}
				treasureSprites.clear();
				treasureSpriteMap.clear();
				for (QuestTile treasure : questData.getQuestTiles()) {
					Sprite treasureSprite = createTreasureSprite(treasure.getItem(),
							lomTmxHandler.mapX(tmxLayer.getTileX(treasure.getCol()) + 16f),
							lomTmxHandler.mapY(tmxLayer.getTileY(treasure.getRow())));
					// Lifted by half its scaled height so that it stands on the tile.
					treasureSprite.setY(treasureSprite.getY() + treasureSprite.getHeight() * 0.5f
							* treasureSprite.getScaleY());
					treasureSprite.setZIndex(QuestZIndex.TREASURE);
					mapContainer.attachChild(treasureSprite);
					treasureSprites.add(treasureSprite);
					treasureSpriteMap.put(treasureSprite, tmxLayer.getTMXTile(treasure.getCol(), treasure.getRow()));
				}
				mapContainer.sortChildren();
			}
		});
	}

	/**
	 * Monsters, the guild's resources by their look, any other treasure as a treasure tag.
	 */
	private Sprite createTreasureSprite(QuestTile.TileItem item, float x, float y) {
		switch (item) {
		// Monsters draw at 0.45 scale and crystals at 0.5; the lift in refreshTreasureSprites uses
		// the scaled height, so they still stand on their tiles.
		case DungeonNPC:
			AnimatedSprite monster = new AnimatedSprite(x, y, TiledTextureFactory.getInstance().getTextureRegion(
					TiledTextureEnum.MONSTER, this), vbom);
			monster.animate(400, true);
			monster.setScale(0.45f);
			return monster;
		case Crystal:
			AnimatedSprite crystal = new AnimatedSprite(x, y, TiledTextureFactory.getInstance().getTextureRegion(
					TiledTextureEnum.TREASURE_CRYSTAL, this), vbom);
			crystal.animate(500, true);
			crystal.setScale(0.5f);
			return crystal;
		case Wood:
			return createACImageSprite(TextureEnum.QUEST_TREASURE_WOOD, x, y);
		case Mineral:
			return createACImageSprite(TextureEnum.QUEST_TREASURE_MINERAL, x, y);
		case PileOfDiamond:
			return createACImageSprite(TextureEnum.QUEST_TREASURE_PILE_DIAMOND, x, y);
		default:
			return createACImageSprite(TextureEnum.QUEST_PATH_TAG_LEFT_TREASURE, x, y);
		}
	}

	/**
	 * True when the path has at least one step and stamina covers all of them: 5 points need
	 * stamina 4 or more.
	 */
	private boolean staminaEnough(PathModifier.Path path) {
		return path.getSize() >= 2 && path.getSize() - 1 <= session.getUserProps().getStamina();
	}

	/**
	 * The walk: the hero follows the path at 0.29 s a point while the server is asked for each
	 * segment of at most pathIntervalSize steps (flag 0 for the segment that ends the path). At a
	 * segment's end the hero waits for a reply still pending, else its result is handled and the
	 * next segment asked for.
	 */
	private void go(final List<LomTMXTile> pathTiles, final PathModifier.Path path) {
		setMapPosition(hero, false);
		walkHalted = false;
		final float[] xs = path.getCoordinatesX();
		final float[] ys = path.getCoordinatesY();
		// The duration is 0.29 s per point, so 10 points take 2.9 s.
		hero.registerEntityModifier(new PathModifier(path.getSize() * 0.29f, path, null,
				new PathModifier.IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
						LomSoundManager.getInstance().play(SoundEnum.HORSE, true);
						// With interval 5 and a 12-point path, the first request covers points 0
						// to 5 with flag 1; on a 4-point path it covers 0 to 3 with flag 0.
						int target = Math.min(pathIntervalSize, path.getSize() - 1);
						changeHeroStatus(QuestHeroStatus.Started);
						sendToServer(0, target, target == path.getSize() - 1 ? 0 : 1, pathTiles);
					}

					@Override
					public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity,
							final int waypointIndex) {
						// The final point, or a halted walk, animates and removes nothing further.
						if (waypointIndex + 1 >= path.getSize() || walkHalted) {
							return;
						}
						hero.onGoing(path, waypointIndex);
						activity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								// The nearest remaining tag goes as the hero passes it.
								if ((waypointIndex % 2 == 0 || waypointIndex == path.getSize() - 2)
										&& !pathTags.isEmpty()) {
									pathTags.poll().detachSelf();
								}
							}
						});
					}

					@Override
					public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity,
							final int waypointIndex) {
						// With interval 5 and 12 points, segment ends fall on waypoints 4, 9 and
						// 10, i.e. on reaching points 5, 10 and 11.
						if ((waypointIndex + 1) % pathIntervalSize == 0 || waypointIndex == path.getSize() - 2) {
							// The reply is not back yet: the hero halts, and sendToServer's
							// onComplete takes over.
							if (heroStatus == QuestHeroStatus.Started) {
								handleWait();
							} else {
								// A failed segment puts the hero back on the segment's first point; an
								// arrival goes on with the next segment.
								int back = waypointIndex > pathIntervalSize - 1 ? waypointIndex / pathIntervalSize * pathIntervalSize : 0;
								// Only an Arrived result runs this callback; any other result
								// halts the walk inside handleResult.
								handleResult(xs[back], ys[back], questResult, new ICallback() {
									@Override
									public void onCallback() {
										if (cancelOngoing) {
											ongoingCancel();
											return;
										}
										// Waypoint 4 gives start 5 and target min(10, 11) = 10;
										// waypoint 9 gives start 10, target 11 and flag 0.
										int start = waypointIndex + 1;
										int target = Math.min(start + pathIntervalSize, path.getSize() - 1);
										// Nothing more is asked after the last segment, or while
										// the hero is Waiting.
										if (waypointIndex != path.getSize() - 2 && heroStatus != QuestHeroStatus.Waiting) {
											changeHeroStatus(QuestHeroStatus.Started);
											sendToServer(start, target, target == path.getSize() - 1 ? 0 : 1, pathTiles);
										}
									}
								});
							}
						}
						// A waiting hero is settled when the reply comes, a halted one by its result.
						if (waypointIndex == path.getSize() - 2 && heroStatus != QuestHeroStatus.Waiting && !walkHalted) {
							// The last segment end reached with no halt and no wait closes the
							// walk here.
							endWalk(path);
						}
					}

					@Override
					public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
					}
				}));
	}

	/**
	 * A walk cut short by stamina goes back to Ready with the rest of the route shown.
	 */
	private void endWalk(PathModifier.Path path) {
		// Stopped first, so chat and buttons come back and the hero and horse sound stop.
		changeHeroStatus(QuestHeroStatus.Stopped);
		hero.stop();
		LomSoundManager.getInstance().stop();
		// Equal sizes mean the whole route was walked, or cancel set pathShow to path; otherwise
		// the walk was cut short and Ready lets the end tag answer taps again.
		if (path.getSize() == pathShow.getSize()) {
			switchCancelButton(false);
		} else {
			changeHeroStatus(QuestHeroStatus.Ready);
		}
		resumeUserGuide();
	}

	/**
	 * The hero halts behind a loading scene until the segment's reply comes.
	 */
	private void handleWait() {
		changeHeroStatus(QuestHeroStatus.Waiting);
		// The cancel button is hidden, so no cancel is left pending while the reply is awaited.
		switchCancelButton(false);
		try {
			setChildScene(new LoadingScene(activity), false, false, true);
		} catch (IOException | LomServerCommunicateException e) {
			throw new RuntimeException(e);
		}
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Clearing the modifier drops the rest of the route; the reply decides what
				// happens next.
				hero.clearEntityModifiers();
			}
		});
	}

	private void sendToServer(final int startTileIndex, final int targetTileIndex, final int endTargetFlag,
			final List<LomTMXTile> pathTiles) {
		new AsyncTaskLoader().execute(new IAsyncCallback() {
			@Override
			public void workToDo() {
				// targetTileIndex counts points along the route, matching the path's coordinate
				// arrays.
				LomTMXTile targetTile = pathTiles.get(targetTileIndex);
				questResult = QuestUtils.go(targetTile.getTileRow(), targetTile.getTileColumn(), endTargetFlag);
				questResult.setTargetTile(targetTile);
			}

			@Override
			public void onComplete() {
				// Still walking: the segment's end handles the result. Waiting: the reply is handled
				// here, with the segment's start as the point to go back to, and the walk ends.
				if (heroStatus == QuestHeroStatus.Started) {
					changeQuestStatus(questResult);
				} else if (heroStatus == QuestHeroStatus.Waiting) {
					switchCancelButton(false);
					hero.stop();
					clearPathTags();
					LomSoundManager.getInstance().stop();
					// Closes the LoadingScene that handleWait opened.
					getChildScene().back();
					changeQuestStatus(questResult);
					LomTMXLayer tmxLayer = lomTmxHandler.getCollisionLayer();
					LomTMXTile startTile = pathTiles.get(startTileIndex);
					// The back position is built like the hero's start in init: tile origin plus
					// hero offset, mapped into the container.
					handleResult(lomTmxHandler.mapX(tmxLayer.getTileX(startTile.getTileColumn()) + TmxConstant.HERO_OFFSET_X),
							lomTmxHandler.mapY(tmxLayer.getTileY(startTile.getTileRow()) + TmxConstant.HERO_OFFSET_Y),
							questResult, new ICallback() {
								@Override
								public void onCallback() {
								}
							});
					// Stopped is set after handleResult, whatever screen it has opened.
					changeHeroStatus(QuestHeroStatus.Stopped);
					resumeUserGuide();
				}
			}
		});
	}

	/**
	 * The two enums share the names of what the hero meets; a lack of stamina fails the step.
	 */
	private void changeQuestStatus(QuestResult questResult) {
		// Every QuestGoStatus other than StaminaNotEnough needs a QuestHeroStatus with the same
		// name; otherwise valueOf throws IllegalArgumentException.
		QuestGoStatus goStatus = questResult.getStatus();
		changeHeroStatus(goStatus == QuestGoStatus.StaminaNotEnough ? QuestHeroStatus.Failed
				: QuestHeroStatus.valueOf(goStatus.name()));
	}

	/**
	 * Stamina follows the server first. A failed step puts the hero back (and, wanting stamina,
	 * offers the potion); an arrival goes on. Anything met ends the walk where the hero stands, with
	 * its screen over the map; the map is back in hand when that closes.
	 */
	private void handleResult(final float playerBackX, final float playerBackY, final QuestResult questResult,
			final ICallback iCallback) {
		staminaStick.setValue(questResult.getStamina());
		session.getUserProps().setStamina(questResult.getStamina());

		// Arrived means nothing was met: the caller's callback asks for the next segment, or stops
		// for a pending cancel.
		if (heroStatus == QuestHeroStatus.Arrived) {
			iCallback.onCallback();
			return;
		}
		// Set before the modifier is cleared on the update thread, since waypoint callbacks can
		// still come until then.
		walkHalted = true;
		switchCancelButton(false);
		hero.stop();
		LomSoundManager.getInstance().stop();
		pathShow = path;
		clearPathTags();
		// SessionExpired counts as a failure: the hero is put back and the session error is shown.
		final boolean failed = heroStatus == QuestHeroStatus.Failed || heroStatus == QuestHeroStatus.SessionExpired;
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				hero.clearEntityModifiers();
				if (failed) {
					// Moved inside the same runnable that clears the modifier, so the path cannot
					// pull him forward again.
					hero.setPosition(playerBackX, playerBackY);
				}
			}
		});
		if (failed) {
			if (heroStatus == QuestHeroStatus.SessionExpired) {
				alertNetworkError(new LomServerCommunicateException(
						LomServerCommunicateException.LomServerCommunicateExceptionType.SessionExpired));
			} else if (questResult.getStatus() == QuestGoStatus.StaminaNotEnough) {
				useStaminaBottle();
			}
			// A failed step gives the map back at once; the potion offer, if any, opens over it.
			changeHeroStatus(QuestHeroStatus.Stopped);
			return;
		}
		// Handed to each result screen to run when it closes: the top bar refreshes and the hero
		// is Stopped again.
		final IParamCallback<Boolean> goOn = new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				refreshQuestResource();
				changeHeroStatus(QuestHeroStatus.Stopped);
			}
		};
		switch (heroStatus) {
		case Treasure:
			// The treasure is credited and its sprite removed before the screen showing it opens.
			DungeonScene.receiveQuestTreasure(questResult);
			removeTreasureSprite();
			// fall through: both show what the treasure held
		case InvalidTreasure:
			// Only the InvalidTreasure case sets this; both cases open the same screen.
			final boolean invalid = heroStatus == QuestHeroStatus.InvalidTreasure;
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new QuestTreasureScene(questResult, invalid, activity, goOn);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
			break;
		case Enemy:
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new QuestEnemyScene(activity, questResult, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean won) {
								// Quest music restarts before the map is given back.
								playQuestMusic();
								goOn.onCallback(won);
								// A won fight clears the monster's sprite; a lost one leaves it on
								// the map.
								if (won) {
									removeTreasureSprite();
								}
							}
						});
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}, true);
			break;
		case Story:
			// Story and Task stop the quest music; their close callbacks start it again.
			LomMusicPlayListManager.getInstance().stopMusic();
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new QuestStoryScene(activity, questResult, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean isOk) {
								playQuestMusic();
								goOn.onCallback(isOk);
							}
						});
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}, true);
			break;
		case Task:
			LomMusicPlayListManager.getInstance().stopMusic();
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new QuestTaskScene(activity, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean isOk) {
								playQuestMusic();
								goOn.onCallback(isOk);
								// The guide's last step, the town button, follows the task.
								if (guideStep == 9) {
									showUserGuide(guideStep);
								}
							}
						});
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}, true);
			break;
		case DungeonGate:
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new EnterDungeonScene(activity, questData, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean isConfirmed) {
								// Confirmed: entry is tried. Declined: the map is back in hand.
								if (isConfirmed) {
									enterDungeon();
								} else {
									changeHeroStatus(QuestHeroStatus.Stopped);
								}
							}
						});
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
			break;
		case Mine:
			openMine(questResult.getRefId(), goOn);
			break;
		case Blacksmith:
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new GearMakeListScene(activity, goOn);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}, true);
			break;
		case Teleporter:
			// The server has put the hero on the map on the other side, which opens anew.
			questQuited = true;
			// questQuited is set first, so taps and sceneBack are refused during the teleport
			// animation.
			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					hero.teleport(new ICallback() {
						@Override
						public void onCallback() {
							ResourceManager.getInstance().setCurrentScene(SceneEnum.Quest);
						}
					});
				}
			});
			break;
		case BuildingArea:
			// The handler calls back only after an offer to occupy, so the map is in hand at once.
			changeHeroStatus(QuestHeroStatus.Stopped);
			new BuildingAreaHandler(this).handle(questResult.getBuildingArea(), new ICallback() {
				@Override
				public void onCallback() {
					refreshQuestResource();
				}
			});
			break;
		default:
			changeHeroStatus(QuestHeroStatus.Stopped);
			break;
		}
	}

	/**
	 * 矿: the mine the hero reached. His own mine shows its details; another's is fought for
	 * against its owner (a mine battle), and the battle's result shows.
	 */
	private void openMine(final int mineId, final IParamCallback<Boolean> goOn) {
		exeAsyncTask(new IAsyncCallback() {
			// These fields carry the mine, any battle result and any failure from the background
			// work to onComplete.
			private GameMine mine;
			private BattleResult battleResult;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					mine = QuestUtils.getMine(mineId);
					// Owner id is compared with the session id: only another player's mine is
					// attacked.
					if (mine.getOwner().getId() != session.getId()) {
						battleResult = BattleUtils.attack(activity, mine.getOwner(), BattleType.Mine);
					}
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (exception != null) {
					alertNetworkError(exception);
					// On failure, goOn(false) still refreshes the bar and sets Stopped.
					goOn.onCallback(false);
					return;
				}
				ResourceManager.getInstance().setChildScene(QuestScene.this, new ICreateSceneCallback<BaseScene>() {
					@Override
					public BaseScene onCallback() throws LomServerCommunicateException {
						try {
							if (battleResult == null) {
								return new MineDetailsScene(mine, activity);
							}
							// goOn is passed on, so the map comes back when the battle result
							// screen calls it.
							return new MineBattleResultScene(battleResult, activity, goOn);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				});
				// The details only show, with nothing to wait for.
				if (battleResult == null) {
					goOn.onCallback(true);
				}
			}
		});
	}

	/**
	 * 进入地宫: the server lets the player in (free once a day, else for a dungeon key); refused for
	 * want of a key, one is bought and the entry tried again. Once in, the dungeon plays with its
	 * own cards and parties.
	 */
	private void enterDungeon() {
		exeAsyncTask(new IAsyncCallback() {
			private boolean entered;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					// Refusal without an error leads to the key offer; a bought key calls
					// enterDungeon again, so the loop ends on entry, on a declined purchase or on
					// an error.
					entered = DungeonUtils.enter(activity);
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				if (exception != null) {
					alertNetworkError(exception);
					changeHeroStatus(QuestHeroStatus.Stopped);
				} else if (entered) {
					// questQuited and the dungeon mode are set before the scene switch.
					questQuited = true;
					session.setQuestMode(QuestMode.Dungeon);
					LomMusicPlayListManager.getInstance().stopMusic();
					ResourceManager.getInstance().setCurrentScene(SceneEnum.Dungeon);
				} else {
					useDungeonKey();
				}
			}
		});
	}

	private void useDungeonKey() {
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new UseDungeonKeyScene(activity, rechargeSprite, new IParamCallback<Boolean>() {
						@Override
						public void onCallback(Boolean bought) {
							// The diamond count is refreshed whether or not a key was bought.
							rechargeSprite.refreshDiamond();
							if (bought) {
								enterDungeon();
							} else {
								changeHeroStatus(QuestHeroStatus.Stopped);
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
	 * 新手引导 on the quest map, opened over it at the given step; touches on its circle pass
	 * through to the map.
	 */
	private void showUserGuide(final int step) {
		// Reset before the guide opens, so endWalk and the reply handler do not reopen it until
		// the guide reports the step it reached.
		guideStep = 0;
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new UserGuideQuestScene(activity, step, new IParamCallback<Integer>() {
						@Override
						public void onCallback(Integer reached) {
							guideStep = reached;
						}
					});
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}, false, false);
	}

	/**
	 * The guide goes on once a walk that it asked for is done.
	 */
	private void resumeUserGuide() {
		// Only steps 3 and 6 wait on a walk; step 9 waits on the task screen instead.
		if (guideStep == 3 || guideStep == 6) {
			showUserGuide(guideStep);
		}
	}

	/**
	 * 回城: going back from the map goes home, when the hero stands still.
	 */
	@Override
	public boolean sceneBack() throws LomServerCommunicateException {
		// Any walk, planned route or result screen in progress keeps the player on the map.
		if (heroStatus != QuestHeroStatus.Stopped || questQuited) {
			return false;
		}
		// The server call comes first; if it throws, the session stays on Quest and the music is
		// left as it was.
		QuestUtils.home(activity);
		session.setQuestStatus(GameUserSession.QuestStatus.Home);
		LomMusicPlayListManager.getInstance().stopMusic();
		LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.MAIN);
		return true;
	}

	@Override
	public void updateScene() throws LomServerCommunicateException {
		activity.getGameHub().needSmallChatRoom(true);
		// Fresh properties from the server set the stamina stick, coin, guild contribution and
		// diamonds, then the quest music restarts.
		UserProperties userProps = QuestUtils.refreshUserProperties(activity);
		staminaStick.setValue(userProps.getStamina(), true);
		coinText.setText(String.valueOf(userProps.getCoin()));
		guildContribText.setText(String.valueOf(userProps.getGuildContrib()));
		rechargeSprite.refreshDiamond();
		LomMusicPlayListManager.getInstance().stopMusic();
		playQuestMusic();
	}

	@Override
	public void leaveScene() {
	}

	/**
	 * The guide starts once the map shows, at the player's quest guide (guide index 1).
	 */
	@Override
	protected void playAnimation() {
		if (session.getUserGuideIndex() == 1) {
			showUserGuide(0);
		}
	}

	private void playQuestMusic() {
		LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.Quest);
	}

	private void refreshQuestResource() {
		UserProperties userProps = session.getUserProps();
		coinText.setText(String.valueOf(userProps.getCoin()));
		guildContribText.setText(String.valueOf(userProps.getGuildContrib()));
		rechargeSprite.refreshDiamond();
		// The horse sound resumes if the hero is still moving.
		if (!hero.isStopped()) {
			LomSoundManager.getInstance().play(SoundEnum.HORSE, true);
		}
		// The stick's full value is reread from the stamina limit each time rather than kept from
		// init.
		staminaStick.setFullValue(UserVarUtils.getInt(QuestConstants.STAMINA_LIMIT));
		staminaStick.refreshValue();
		activity.getGameHub().needSmallChatRoom(true);
	}

	private void offsetMap(float pDistanceX, float pDistanceY) {
		// Scene y grows upward, so the drag's y is negated; the container stays within its bounds.
		float x = Math.max(minX, Math.min(maxX, mapContainer.getX() + pDistanceX));
		// With maxY 1000, container y 980 and a drag of -50, y = 980 + 50 = 1030, which is clamped
		// to 1000.
		float y = Math.max(minY, Math.min(maxY, mapContainer.getY() - pDistanceY));
		mapContainer.setPosition(x, y);
		mapContainer.loadMinorMap();
	}

	@Override
	public void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// While walking, the camera follows the hero.
		if (!hero.isStopped()) {
			// Loads asynchronously here, as this runs every frame while moving; init and go load
			// synchronously.
			setMapPosition(hero, true);
		}
	}

	/**
	 * Puts the map where the entity is at mid-screen, within the map's bounds.
	 */
	private void setMapPosition(IEntity entity, boolean isAsync) {
		// x is half the screen minus the entity's distance from the map centre: with a screen of
		// 800, a map of 2000 and revertX 1300, x = 400 - 300 = 100, then clamped.
		float x = simulatedWidth * 0.5f - (lomTmxHandler.revertX(entity.getX()) - tmxConfig.getMapWidth() * 0.5f);
		float y = simulatedHeight * 0.5f - (lomTmxHandler.revertY(entity.getY()) - tmxConfig.getMapHeight() * 0.5f);
		mapContainer.setPosition(Math.max(minX, Math.min(maxX, x)), Math.max(minY, Math.min(maxY, y)));
		mapContainer.loadMinorMap(isAsync);
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// Drags move the map only while the hero stands still; during a walk the camera follows
		// the hero each frame instead.
		if (hero.isStopped()) {
			isScrolling = true;
			offsetMap(pDistanceX, pDistanceY);
		}
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		if (hero.isStopped()) {
			offsetMap(pDistanceX, pDistanceY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		if (hero.isStopped()) {
			offsetMap(pDistanceX, pDistanceY);
		}
	}
}
