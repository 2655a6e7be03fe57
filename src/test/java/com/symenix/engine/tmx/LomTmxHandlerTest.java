/*
 * Tests LomTmxHandler on bundled and downloaded maps: its grid and segment sizes, path finding on
 * the collision layer, segment caching, and how segments are placed in the map container. Each
 * test starts a GameDriver with no sign-in token on a fresh temporary folder, then builds a
 * handler from a LomMap that Gson parses out of a short JSON string. A map with only a tag reads
 * the sliced assets. A map with a url reads a file that the test wrote into the data folder.
 * tearDown clears LomTmxHandler's static state and then stops the driver.
 */
package com.symenix.engine.tmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.symenix.GameDriver;
import com.symenix.entity.quest.LomMap;
import com.symenix.util.DungeonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.andengine.entity.modifier.PathModifier;
import org.andengine.extension.tmx.TMXTiledMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dungeon map as DungeonScene uses it: the bundled sliced map or a map downloaded from the
 * server, its collision layer, the walking path, the camp and strongholds, and the segments the
 * container shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LomTmxHandlerTest {

	/**
	 * Every test gets a new empty folder as the game's data root, so the map file written by one
	 * test cannot be seen by another.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;

	@Before
	public void setUp() throws IOException {
		// Without a sign-in token the game stays on its loading scene.
		driver = GameDriver.start(data.getRoot(), null);
	}

	@After
	public void tearDown() {
		// reset is static, so anything LomTmxHandler keeps across instances would otherwise carry
		// into the next test's handler.
		LomTmxHandler.reset();
		driver.stop();
	}

	private static LomMap map(String json) {
		// Gson fills only the fields named in the JSON, so every other LomMap field keeps its
		// default.
		return new Gson().fromJson(json, LomMap.class);
	}

	@Test
	public void theBundledMapIsSlicedAndThePathGoesAroundBlockedTiles() throws Exception {
		LomTmxHandler handler = new LomTmxHandler(driver.getActivity(), map("{\"tag\":\"main\"}"));

		LomTmxConfig config = handler.getLomTmxConfig();
		// 36 columns over two segments gives 18 columns per segment. At 32 pixels a tile that is
		// 576, so the container is as wide as one segment, not the whole map.
		assertEquals(36, config.getTileCols());
		assertEquals(20, config.getTileRows());
		assertEquals(2, config.getMapSegXSize());
		assertEquals(2, config.getMapSegYSize());
		assertEquals(576f, config.getMapContainerWidth(), 0f);

		// Tiles (8..10, 6..7) are blocked, so the way from (7, 6) to (11, 6) bends over them.
		LomTMXLayer collision = handler.getCollisionLayer();
		// findPath returns the waypoints as a PathModifier.Path and also records the tiles it
		// walked, which getPathTiles returns afterwards.
		PathModifier.Path path = handler.findPath(collision.getTMXTile(7, 6), collision.getTMXTile(11, 6));
		// Five tiles span columns 7 to 11, one tile per column, so the climb to row 5 and the drop
		// back to row 6 each take a single step.
		assertEquals(5, path.getSize());
		assertSame(collision.getTMXTile(11, 6), handler.getPathTiles().get(4));
		for (LomTMXTile tile : handler.getPathTiles()) {
			// Every tile on the found path is rewritten to ROAD_GID, so finding a path changes the
			// collision layer itself.
			assertEquals(TmxConstant.ROAD_GID, tile.getGid());
		}
		assertEquals(5, handler.getPathTiles().get(1).getTileRow());
		// Waypoints stand where the hero stands on the tile, in container coordinates.
		assertEquals(handler.mapX(7 * 32 + TmxConstant.HERO_OFFSET_X), path.getCoordinatesX()[0], 0f);
		// Rows count down from the top, but y counts up from the bottom. Row 6 of 20 therefore has
		// 13 rows under it, which puts its bottom at 13 * 32 = 416 before the hero offset and mapY
		// are applied.
		assertEquals(handler.mapY((20 - 6 - 1) * 32 + TmxConstant.HERO_OFFSET_Y), path.getCoordinatesY()[0], 0f);

		// Segment (1, 0) is the top-right slice "tmx/lom2-0.tmx", kept once loaded.
		TMXTiledMap segment = handler.getTmxTiledMap(1, 0);
		// Segment x is column index times segment width (1 * 576). Segment row 0 is the top slice,
		// so it sits one segment height (320) above the bottom slice.
		assertEquals(576f, segment.getX(), 0f);
		assertEquals(320f, segment.getY(), 0f);
		assertEquals(9900, segment.getZIndex());
		// A second request for the same segment returns the instance already loaded, not a fresh
		// parse of the slice.
		assertSame(segment, handler.getTmxTiledMap(1, 0));

		// The camp and stronghold positions are read from the handler's map, so these numbers
		// change if the bundled map does.
		assertEquals(12, DungeonUtils.findMercenaryCamp(handler).getTileColumn());
		assertEquals(2, DungeonUtils.findFirstStronghold(handler).getTileRow());
		assertEquals(8, DungeonUtils.findLastStronghold(handler).getTileRow());
	}

	@Test
	public void theContainerShowsTheSegmentsAroundThePoint() throws Exception {
		LomTmxHandler handler = new LomTmxHandler(driver.getActivity(), map("{\"tag\":\"main\"}"));
		LomQuestMapContainer container = handler.getMapContainer();

		// The child counts below are read only after the engine has run for a tenth of a second.
		container.loadMinorMap(false);
		driver.advance(0.1f);

		// All four segments are near the point; each shows its layers but not its collision layer,
		// and a layer with no tile (the tree tops of the two bottom slices) is left out.
		assertEquals(4, container.getBackground().getChildCount());
		assertEquals(4, container.getTreeBottom().getChildCount());
		assertEquals(4, container.getHill().getChildCount());
		assertEquals(2, container.getTreeTop().getChildCount());
		TMXTiledMap topLeft = handler.getTmxTiledMap(0, 0);
		// Layer 0 of the top-left slice is reparented from its TMXTiledMap into the container's
		// background group. The container's group counts therefore tally layers taken out of the
		// loaded segments.
		assertEquals("background", topLeft.getTMXLayers().get(0).getName());
		assertSame(container.getBackground(), topLeft.getTMXLayers().get(0).getParent());
	}

	@Test
	public void aDownloadedMapIsOneSegment() throws Exception {
		String tmx;
		// The bundled top-left slice is reused as the downloaded map, so its 18 by 10 tiles form a
		// single segment.
		try (InputStream in = driver.getActivity().getAssets().open("tmx/lom1-0.tmx")) {
			tmx = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Loaded from a stream, a tileset image is named by its asset path.
		tmx = tmx.replace("source=\"", "source=\"tmx/");
		// The map's url "/maps/d1.tmx" names this file's path under the data root that the driver
		// was started with.
		File file = new File(data.getRoot(), "maps/d1.tmx");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), tmx.getBytes(StandardCharsets.UTF_8));

		LomTmxHandler handler = new LomTmxHandler(driver.getActivity(), map("{\"tag\":\"d1\",\"url\":\"/maps/d1.tmx\"}"));

		LomTmxConfig config = handler.getLomTmxConfig();
		assertEquals(18, config.getTileCols());
		assertEquals(1, config.getMapSegXSize());
		assertEquals(1, config.getMapSegYSize());
		// One segment of 10 rows at 32 pixels gives the same 320 height as a slice of the bundled
		// map.
		assertEquals(320f, config.getMapContainerHeight(), 0f);
		// No path has been searched on this handler, so tile (8, 6) still carries its own gid
		// rather than ROAD_GID.
		assertNotEquals(TmxConstant.ROAD_GID, handler.getCollisionLayer().getTMXTile(8, 6).getGid());
		assertEquals(4, DungeonUtils.findMercenaryCamp(handler).getTileRow());
	}
}
