/*
 * Creates fonts for one scene. Each font made through LomFontManager is recorded in the manager's
 * scene-to-font map under this factory's scene, and newLomFont wraps such a font in a LomFont tied
 * to that scene. The two-argument newFont picks a texture size from the font kind, then delegates
 * to the three-argument form.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.symenix.constant.FontEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.scene.BaseScene;

import java.util.List;
import java.util.Map;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;

public class LomFontFactory {
    private BaseScene                             scene;
    private final LomFontManager                    lomFontManager  = LomFontManager.getInstance();

    private LomFontFactory() {

    }

    /**
     * The scene set here keys every font this instance registers.
     */
    public static LomFontFactory newInstance(BaseScene scene) {
        final LomFontFactory inst = new LomFontFactory();
        inst.scene = scene;

        return inst;
    }

    public LomFont newLomFont(FontEnum fontEnum, int size) {
        final Font font = newFont(fontEnum, size);

        LomFont lomFont = new LomFont(font, fontEnum, size, scene);
        return lomFont;
    }

    public LomFont newLomFont(FontEnum fontEnum, int size, int textureSize) {
        final Font font = newFont(fontEnum, size, textureSize);

        LomFont lomFont = new LomFont(font, fontEnum, size, scene);
        return lomFont;
    }

    public Font newFont(FontEnum fontEnum, int size) {
        Font font;
        // Chat and Battle get a 512 texture size, Default and Bold get 256; any other constant
        // returns null and registers nothing.
        switch (fontEnum) {
            case Chat:
                font = newFont(fontEnum, size, 512);
                break;
            case Battle:
                font = newFont(fontEnum, size, 512);
                break;
            case Default:
                font = newFont(fontEnum, size, 256);
                break;
            case Bold:
                font = newFont(fontEnum, size, 256);
                break;
            default:
                font = null;
        }
        return font;
    }

    public Font newFont(FontEnum fontEnum, int size, int textureSize) {
        final Font font = lomFontManager.newFont(fontEnum, size, textureSize, false);

        final Map<Scene, List<Font>> sceneFontMap = lomFontManager.getSceneFontMap();
        // The scene's list is created on first use, so later fonts for the same scene are appended
        // to it.
        if (!sceneFontMap.containsKey(scene)) {
            final List<Font> sceneFonts = Lists.newArrayList();
            sceneFontMap.put(scene, sceneFonts);
        }
        List<Font> sceneFonts = sceneFontMap.get(scene);

        sceneFonts.add(font);

        return font;
    }
}
