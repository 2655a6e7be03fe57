/*
 * A LomCommonFont bound to a scene, whose texture size starts at the font size rather than 256.
 */
package com.symenix.engine.entity.text;

import com.symenix.constant.FontEnum;
import com.symenix.scene.BaseScene;

import org.andengine.opengl.font.Font;

public class LomFont extends LomCommonFont {
	private final BaseScene scene;

	public LomFont(Font font, FontEnum fontEnum, int size, BaseScene scene) {
		super(font, fontEnum, size, size);
		
		this.scene = scene;
	}

	public BaseScene getScene() {
		return scene;
	}
	
}
