/*
 * Creates AndEngine fonts by style and size, keeps cached copies, and records which scene each
 * auto-saved font belongs to so it can be unloaded once that scene is gone. prepare must run
 * first: it takes the texture and font managers from the activity, sets the font asset path and
 * gives every FontEnum an empty size-keyed cache. newFont with autoSave queues fonts in
 * uncommitedFonts until commitFonts binds them to a scene. Until clearScene, newFont then adds
 * fonts straight to that scene's list. cleanExpiredFonts unloads the lists of scenes outside the
 * current scene's parent chain, plus the outdated fonts of cached LomCommonFonts.
 */
package com.symenix.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.engine.entity.text.LomCommonFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/**
 * <b>LomFontManager</b> responsible for managing fonts<br/>
 * 
 */
public class LomFontManager {
	/**
	 * Created lazily by getInstance, which uses no locking.
	 */
	private static LomFontManager INSTANCE;

	private GameActivity activity;

	private TextureManager textureManager;

	private FontManager fontManager;

	/**
	 * Font cache per style, keyed by point size, for getFont; these fonts are never put in a scene
	 * list, so cleanExpiredFonts does not unload them.
	 */
	private final Map<FontEnum, SparseArray<Font>> numberFontMap = new HashMap<>();

	/**
	 * LomCommonFont cache per style, keyed by size; cleanExpiredFonts unloads only the fonts each
	 * entry reports as outdated.
	 */
	private final Map<FontEnum, SparseArray<LomCommonFont>> lomCommonFontMap = new HashMap<FontEnum, SparseArray<LomCommonFont>>();

	/**
	 * Each scene maps to the fonts auto-saved for it; cleanExpiredFonts removes an entry and
	 * unloads its fonts when the scene is no longer on the current chain.
	 */
	private final Map<Scene, List<Font>> sceneFontMap = new HashMap<Scene, List<Font>>();

	/**
	 * Scene that newFont adds auto-saved fonts to directly; commitFonts sets it and clearScene
	 * clears it.
	 */
	private Scene savedScene;

	/**
	 * Auto-saved fonts made while no scene is saved; null until the first one, and set back to
	 * null when commitFonts hands the list to a scene.
	 */
	private List<Font> uncommitedFonts;

	private LomFontManager() {
	}

	public static LomFontManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LomFontManager();
		}

		return INSTANCE;
	}

	/**
	 * Must run before getFont or getLomCommonFont, because the per-style caches those methods read
	 * are only created here.
	 */
	public void prepare(GameActivity activity) throws IOException {
		this.activity = activity;
		this.textureManager = this.activity.getTextureManager();
		this.fontManager = this.activity.getFontManager();

		/*-- 设置字体资源路径 --*/
		FontFactory.setAssetBasePath("font/");
		for (FontEnum e : FontEnum.values()) {
			numberFontMap.put(e, new SparseArray<Font>());
		}
		for (FontEnum e : FontEnum.values()) {
			lomCommonFontMap.put(e, new SparseArray<LomCommonFont>());
		}
	}

	/**
	 * Chooses the texture side by style (512 for Chat and Battle, 256 for Bold and Default) and
	 * auto-saves through the three-argument overload, which still never saves Chat fonts; a style
	 * not in the switch returns null.
	 */
	public Font newFont(FontEnum fontEnum, int fontSize) {
		Font result = null;
		switch (fontEnum) {
		case Chat:
			result = this.newFont(FontEnum.Chat, fontSize, 512);
			break;
		case Battle:
			result = this.newFont(fontEnum, fontSize, 512);
			break;
		case Bold:
		case Default:
			result = this.newFont(fontEnum, fontSize, 256);
			break;
		}
		return result;
	}

	/**
	 * Example: the first getFont(Bold, 20) builds a font on a 256 texture and stores it under key
	 * 20, and later calls with the same pair return that object. autoSave is false, so the font
	 * stays out of scene tracking.
	 */
	public Font getFont(FontEnum fontEnum, int fontSize) {
		SparseArray<Font> sparseArray = numberFontMap.get(fontEnum);
		Font result = sparseArray.get(fontSize);
		if (result == null) {
			result = this.newFont(fontEnum, fontSize, 256, false);
			sparseArray.put(fontSize, result);
		}
		return result;
	}

	public LomCommonFont getLomCommonFont(FontEnum fontEnum, int fontSize) {
		SparseArray<LomCommonFont> sparseArray = lomCommonFontMap.get(fontEnum);
		LomCommonFont result = sparseArray.get(fontSize);
		if (result == null) {
			// Built with createFont directly, so this font is never queued for a scene either.
			Font font = this.createFont(fontEnum, fontSize, 256);
			result = new LomCommonFont(font, fontEnum, fontSize);
			sparseArray.put(fontSize, result);
		}
		return result;
	}

	public Font newFont(FontEnum fontEnum, int fontSize, int textureSize) {
		return this.newFont(fontEnum, fontSize, textureSize, true);
	}

	/**
	 * With autoSave, a non-Chat font goes into the saved scene's list once commitFonts has set a
	 * scene, and otherwise into uncommitedFonts to wait for commitFonts.
	 */
	public Font newFont(FontEnum fontEnum, int fontSize, int textureSize, boolean autoSave) {
		Font font = this.createFont(fontEnum, fontSize, textureSize);
		if (autoSave) {
			if (fontEnum != FontEnum.Chat) {
				if (savedScene != null) {
					List<Font> fonts = sceneFontMap.get(savedScene);
					fonts.add(font);
				} else {
					if (uncommitedFonts == null) {
						uncommitedFonts = new ArrayList<Font>();
					}
					uncommitedFonts.add(font);
				}
			}
		}
		return font;
	}

	/**
	 * Default and Chat share the plain typeface and Bold uses the bold one, all with bilinear
	 * filtering and the antialias flag true. Battle uses the shorter factory overload and reads
	 * its managers from the activity. Every font is loaded before it is returned, and an unmatched
	 * style gives null.
	 */
	public Font createFont(FontEnum fontEnum, int fontSize, int textureSize) {
		Font font = null;
		switch (fontEnum) {
		case Default:
		case Chat:
			font = FontFactory.create(fontManager, textureManager, textureSize, textureSize, TextureOptions.BILINEAR,
					Typeface.DEFAULT, fontSize, true, Color.WHITE);
			font.load();
			break;
		case Bold:
			font = FontFactory.create(fontManager, textureManager, textureSize, textureSize, TextureOptions.BILINEAR,
					Typeface.DEFAULT_BOLD, fontSize, true, Color.WHITE);
			font.load();
			break;
		case Battle:
			font = FontFactory.create(this.activity.getFontManager(), this.activity.getTextureManager(), textureSize,
					textureSize, Typeface.DEFAULT, fontSize, Color.WHITE);
			font.load();
			break;
		default:
			break;
		}
		return font;
	}

	/**
	 * 绑定自动保存的字体到场景
	 * 
	 * @param scene
	 */
	public void commitFonts(Scene scene) {
		// With nothing pending this does nothing, so savedScene keeps its old value. Otherwise the
		// pending list becomes the scene's list, replacing any list it already had.
		if (uncommitedFonts != null) {
			sceneFontMap.put(scene, uncommitedFonts);
			uncommitedFonts = null;
			this.savedScene = scene;
		}
	}

	public void clearScene() {
		// From here on, auto-saved fonts queue in uncommitedFonts again until the next
		// commitFonts.
		this.savedScene = null;
	}

	/**
	 * 根据场景释放不需要的字体
	 * 
	 * @param currentScene
	 */
	public void cleanExpiredFonts(Scene currentScene) {
		// For each tracked scene, walks from currentScene up through its parents. A scene found on
		// that chain is kept, and any other has its entry removed and its fonts unloaded. Example:
		// for current C with parent B and grandparent A, the lists of A, B and C stay and a list
		// kept for D is unloaded.
		Iterator<Entry<Scene, List<Font>>> it = sceneFontMap.entrySet().iterator();
		boolean needClear = true;
		while (it.hasNext()) {
			needClear = true;
			Entry<Scene, List<Font>> entry = it.next();
			Scene scene = entry.getKey();
			Scene currentCheckScene = currentScene;
			do {
				if (scene == currentCheckScene) {
					needClear = false;
					break;
				}
				if (currentCheckScene.getParentScene() != null) {
					currentCheckScene = currentCheckScene.getParentScene();
				} else {
					break;
				}
			} while (true);

			if (needClear) {
				List<Font> fonts = entry.getValue();

				// Removing through the iterator lets the map change during the loop without a
				// concurrent-modification failure.
				it.remove();

				for (Font font : fonts) {
					font.unload();
				}
			}
		}

		// This part does not depend on scenes: each cached LomCommonFont stays cached, while the
		// fonts it lists as outdated are unloaded and the list is emptied.
		for (SparseArray<LomCommonFont> sparseArray : lomCommonFontMap.values()) {
			for (int i = 0; i < sparseArray.size(); i++) {
				LomCommonFont lomCommonFont =  sparseArray.valueAt(i);
				List<Font> outdatedFonts = lomCommonFont.getOutdatedFonts();
				for (Font font : outdatedFonts) {
					font.unload();
				}
				outdatedFonts.clear();
			}
		}
	}

	public Map<Scene, List<Font>> getSceneFontMap() {
		// Returns the live map, so callers' changes affect what cleanExpiredFonts sees.
		return sceneFontMap;
	}
}
