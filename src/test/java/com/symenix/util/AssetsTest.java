/*
 * Checks that every declared texture, tiled sheet, sound and music loads from assets at its
 * declared size. It also checks that the images the game picks by name at run time exist: guild
 * buildings per level, gear-making images per gear type, and dungeon path marks per turn. The game
 * is started without a sign-in token, so its loading scene supplies the activity and scene that
 * the loaders need. A missing asset shows up as an exception or a size mismatch.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.symenix.GameDriver;
import com.symenix.constant.MusicEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.gear.Gear;
import com.symenix.scene.BaseScene;
import com.symenix.scene.GearMakeScene;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.andengine.entity.modifier.PathModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every screen's images, sheets, sounds and music load from assets/ through the game's own
 * loaders, at the sizes the screens lay them out with.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;
	/**
	 * The loading scene, passed to the tiled factory and to createPathTag.
	 */
	private BaseScene scene;

	@Before
	public void startGame() throws Exception {
		// With a max level of 5, the building loop checks levels 1 to 5.
		write("config/game-config.json", "[{'key':'guildBuildingCost.maxLevel','value':'5'},{'key':'cost.gearMake','value':'3'}]");
		// No sign-in token: the game stays on its loading scene.
		driver = GameDriver.start(data.getRoot(), null);
		scene = (BaseScene) driver.getTopScene();
	}

	@After
	public void stopGame() {
		driver.stop();
		// Clears the server address property so it doesn't carry over into the next test class.
		System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
	}

	@Test
	public void everyImageSheetSoundAndMusicLoadsFromAssets() {
		for (TextureEnum textureEnum : TextureEnum.values()) {
			ITextureRegion region = TextureFactory.getInstance().getAssetTextureRegion(textureEnum);
			// A delta of 0 demands exact sizes.
			assertEquals(textureEnum.name(), textureEnum.getWidth(), region.getWidth(), 0);
			assertEquals(textureEnum.name(), textureEnum.getHeight(), region.getHeight(), 0);
		}
		for (TiledTextureEnum tiledEnum : TiledTextureEnum.values()) {
			ITiledTextureRegion region = TiledTextureFactory.getInstance().getTextureRegion(tiledEnum, scene);
			// A sheet of 4 columns and 2 rows must yield 8 tiles.
			assertEquals(tiledEnum.name(), tiledEnum.getTileColumns() * tiledEnum.getTileRows(), region.getTileCount());
			// The sheet divides into whole tiles.
			assertEquals(tiledEnum.name(), region.getTexture().getWidth(), region.getWidth() * tiledEnum.getTileColumns(), 0);
			assertEquals(tiledEnum.name(), region.getTexture().getHeight(), region.getHeight() * tiledEnum.getTileRows(), 0);
		}
		// A missing sound or music file fails here as a RuntimeException.
		assertFalse(LomSoundManager.getInstance().isDisable());
		for (SoundEnum soundEnum : SoundEnum.values()) {
			LomSoundManager.getInstance().play(soundEnum);
		}
		assertFalse(LomMusicManager.getInstance().isDisable());
		for (MusicEnum musicEnum : MusicEnum.values()) {
			LomMusicManager.getInstance().playMusic(musicEnum);
		}
	}

	@Test
	public void imagesNamedAtRunTimeExist() throws Exception {
		// Guild buildings at every level up to the configured highest one.
		ConfigUtils.loadConfigs();
		// Configs must be loaded first, or the key would not be found.
		int maxLevel = ConfigUtils.getInt("guildBuildingCost.maxLevel");
		for (GuildBuildingType buildingType : GuildBuildingType.values()) {
			for (int level = 1; level <= maxLevel; level++) {
				// Both the plain and the Fcs image for every type and level. A missing one throws.
				TextureFactory.getInstance().getAssetTextureRegion(GuildBuildingUtils.getBuildingEnum(buildingType, level));
				TextureFactory.getInstance().getAssetTextureRegion(GuildBuildingUtils.getBuildingFcsEnum(buildingType, level));
			}
		}

		// The gear-making screen names one image per gear type.
		for (Gear.GearType gearType : Gear.GearType.values()) {
			// Building the scene loads its image for that gear type. The other arguments are null
			// because the constructor needs nothing more to find the image.
			new GearMakeScene(driver.getActivity(), gearType, null, null);
		}

		// Dungeon path marks for every turn between two steps, both with and without the stamina
		// for it; only opposite diagonals have none.
		int[][] steps = { { 0, 1 }, { 1, 1 }, { 1, 0 }, { 1, -1 }, { 0, -1 }, { -1, -1 }, { -1, 0 }, { -1, 1 } };
		for (int[] in : steps) {
			for (int[] out : steps) {
				// Skips only a diagonal followed by its exact reverse. For example, in {1,1} with
				// out {-1,-1} is skipped, but {0,1} with {0,-1} is kept. That leaves 60 of the 64
				// pairs.
				if (in[0] != 0 && in[1] != 0 && in[0] == -out[0] && in[1] == -out[1]) {
					continue;
				}
				// Five points through (100,100). For in {1,0} and out {0,1} the points are
				// (98,100), (99,100), (100,100), (100,101), (100,102).
				PathModifier.Path path = new PathModifier.Path(5).to(100 - 2 * in[0], 100 - 2 * in[1])
						.to(100 - in[0], 100 - in[1]).to(100, 100).to(100 + out[0], 100 + out[1])
						.to(100 + 2 * out[0], 100 + 2 * out[1]);
				// Index 2 is the middle point, where the turn happens.
				TmxUtils.createPathTag(2, path, scene, false);
				TmxUtils.createPathTag(2, path, scene, true);
			}
		}
	}

	private void write(String path, String json) throws Exception {
		File file = new File(data.getRoot(), path);
		// Creates missing folders such as config/ before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}
}
