/*
 * Shared factory with one eager instance that looks textures up in TextureFactory and builds
 * Sprites, LomButtonSprites, LomCommonButtons and LomIronButtons from them. The ALB methods build
 * the entity at (0, 0) and then move it with alb, since the offset needs the entity's own size.
 * The overloads that take a BaseScene use that scene's buffer manager instead of the activity's.
 */
package com.symenix.util;

import com.symenix.constant.TextureEnum;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.scene.BaseScene;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Makes the image sprites and buttons of the screens from their textures. An "AC" method places
 * the entity by its centre, an "ALB" method by its bottom-left corner: a 200x50 image asked for
 * at (10, 20) gets its centre at (110, 45). An image given a click listener is a button whose
 * pressed image is the same texture. Without a scene, the activity's buffer manager is used.
 */
public class EntityFactory {

	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static final EntityFactory INSTANCE = new EntityFactory();

	private EntityFactory() {
	}

	public static EntityFactory getInstance() {
		return INSTANCE;
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y) {
		// x and y go straight to the Sprite, which is what makes them the centre.
		return new Sprite(x, y, region(textureEnum), vbom());
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y, BaseScene scene) {
		return new Sprite(x, y, region(textureEnum), scene.getVbom());
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y, float width, float height) {
		// The given width and height are used in place of the texture's size.
		return new Sprite(x, y, width, height, region(textureEnum), vbom());
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y, float width, float height,
			BaseScene scene) {
		return new Sprite(x, y, width, height, region(textureEnum), scene.getVbom());
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y, LomOnClickListener listener) {
		// The normal and pressed images are the same texture, so pressing swaps in the same image.
		LomButtonSprite sprite = createACLomButtonSprite(textureEnum, textureEnum, x, y);
		sprite.setOnClickListener(listener);
		return sprite;
	}

	public Sprite createALBImageSprite(TextureEnum textureEnum, float x, float y) {
		// Built at (0, 0) first because alb needs the sprite's width and height to move it.
		return alb(createACImageSprite(textureEnum, 0, 0), x, y);
	}

	public Sprite createALBImageSprite(TextureEnum textureEnum, float x, float y, LomOnClickListener listener) {
		return alb(createACImageSprite(textureEnum, 0, 0, listener), x, y);
	}

	public Sprite createALBImageSprite(TextureEnum textureEnum, float x, float y, float width, float height,
			BaseScene scene, LomOnClickListener listener) {
		ITextureRegion textureRegion = region(textureEnum);
		// The given size is the button's size, and alb uses it for the offset.
		LomButtonSprite sprite = new LomButtonSprite(0, 0, width, height, textureRegion, textureRegion,
				scene.getVbom());
		sprite.setOnClickListener(listener);
		return alb(sprite, x, y);
	}

	public LomButtonSprite createACLomButtonSprite(TextureEnum normal, TextureEnum pressed, float x, float y) {
		return new LomButtonSprite(x, y, region(normal), region(pressed), vbom());
	}

	public LomButtonSprite createALBLomButtonSprite(TextureEnum normal, TextureEnum pressed, float x, float y) {
		return alb(createACLomButtonSprite(normal, pressed, 0, 0), x, y);
	}

	public LomButtonSprite createALBLomButtonSprite(TextureEnum normal, TextureEnum pressed, float x, float y,
			BaseScene scene) {
		return alb(new LomButtonSprite(0, 0, region(normal), region(pressed), scene.getVbom()), x, y);
	}

	public LomButtonSprite createALBLomButtonSprite(TextureEnum textureEnum, float x, float y, BaseScene scene) {
		// One texture serves as both the normal and the pressed image.
		return createALBLomButtonSprite(textureEnum, textureEnum, x, y, scene);
	}

	public LomCommonButton createACLomCommonButton(float x, float y, CharSequence text) {
		return new LomCommonButton(x, y, text, vbom());
	}

	public LomCommonButton createACLomCommonButton(float x, float y, CharSequence text, BaseScene scene) {
		// The scene itself goes to LomCommonButton, not just its buffer manager.
		return new LomCommonButton(x, y, text, scene);
	}

	public LomCommonButton createALBLomCommonButton(float x, float y, CharSequence text, BaseScene scene) {
		return alb(new LomCommonButton(0, 0, text, scene), x, y);
	}

	public LomIronButton createALBLomIronButton(TextureEnum textureEnum, float x, float y, BaseScene scene) {
		return alb(new LomIronButton(0, 0, region(textureEnum), scene), x, y);
	}

	/**
	 * Moves the entity so that its bottom-left corner is at (x, y).
	 */
	private static <E extends IEntity> E alb(E entity, float x, float y) {
		// The shift uses the entity's current size, so the size must be set before this call; a
		// later resize moves the corner.
		entity.setPosition(x + entity.getWidth() * 0.5f, y + entity.getHeight() * 0.5f);
		return entity;
	}

	private static ITextureRegion region(TextureEnum textureEnum) {
		return TextureFactory.getInstance().getAssetTextureRegion(textureEnum);
	}

	private static VertexBufferObjectManager vbom() {
		// Fetched from the activity at each call, so an activity must be held by then.
		return LomActivityHolder.getActivity().getVertexBufferObjectManager();
	}
}
