/*
 * Draws one gear as a tile made of a grid background texture, the gear's image inset within it,
 * and optionally the gear's name. The image comes from the local cache when it is there; otherwise
 * it is downloaded and attached later on the update thread. Releasing a touch on the tile opens a
 * details scene for the gear on top of the innermost scene. That scene can ask, through
 * recycleCallback, for the tile to be recycled.
 */
package com.symenix.entity.engine.gear;

import com.symenix.GameActivity;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.gear.Gear;
import com.symenix.scene.BaseScene;
import com.symenix.scene.GearDetailsScene;
import com.symenix.util.GearUtils;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.ImageUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class GearSprite extends Sprite implements IGearSprite {
	/**
	 * Reference width for scaling: the inset and the name's Y position are fixed amounts
	 * multiplied by fWidth divided by this value.
	 */
	private static BigDecimal FACTOR_BASE = BigDecimal.valueOf(245);
	private final TextureFactory textureFactory = TextureFactory.getInstance();
	private final float width;
	private final float height;
	private final GameActivity activity;
	private final BaseScene scene;
	private final VertexBufferObjectManager vbom;
	private final Gear gear;
	/**
	 * When false, the details scene's answer never reaches recycleCallback, which is why the short
	 * constructor can pass null for it.
	 */
	private final boolean recyclable;
	private final IParamCallback<GearSprite> recycleCallback;

	public GearSprite(float x, float y, float fWidth, float fHeight, Gear gear, BaseScene scene, LomFont font, boolean recyclable, IParamCallback<GearSprite> recycleCallback) {
		super(x, y, fWidth, fHeight, TextureFactory.getInstance().getAssetTextureRegion(TextureEnum.GEAR_GRID), scene.getVbom());
		this.recyclable = recyclable;
		this.recycleCallback = recycleCallback;

		// Example: fWidth 245 gives a factor of 1.0000, an inset of 8 and an image 237 wide.
		// fWidth 122.5 gives 0.5000 and an inset of 4. The factor is rounded to four decimals, and
		// the height loses the same inset even though only the width sets it.
		BigDecimal factor = BigDecimal.valueOf(fWidth).divide(FACTOR_BASE, 4, RoundingMode.HALF_UP);
		float offSet = factor.multiply(BigDecimal.valueOf(8)).floatValue();
		this.width = fWidth - offSet;
		this.height = fHeight - offSet;
		this.activity = scene.getActivity();
		this.scene = scene;
		this.vbom = activity.getVertexBufferObjectManager();
		this.gear = gear;

		if (ImageUtils.isCached(gear.getImage())) {
			try {
				ITextureRegion texture = this.textureFactory.newTextureRegion(ImageUtils.getLocalUrl(gear.getImage(), activity), scene);
				// Centred in the tile. A z-index of -1 keeps the image ordered before the name
				// text, which uses 2.
				Sprite imageSprite = new Sprite(this.mWidth * 0.5f, this.mHeight * 0.5f, width, height, texture, this.vbom);
				imageSprite.setZIndex(-1);
				this.attachChild(imageSprite);
			} catch (IOException ioe) {
				// A cached image that cannot be loaded aborts construction with an unchecked
				// exception.
				throw new RuntimeException(ioe);
			}
		} else {
			downloadImage(gear.getImage());
		}

		if (font != null) {
			// Scaled like the inset: 36 at a width of 245.
			float textHeight = factor.multiply(BigDecimal.valueOf(36)).floatValue();
			Text text = new LomText(this.mWidth * 0.5f, textHeight, gear.getName(), font);
			text.setZIndex(2);
			this.attachChild(text);
		}
	}

	public GearSprite(float x, float y, float fWidth, float fHeight, Gear gear, BaseScene scene) {
		this(x, y, fWidth, fHeight, gear, scene, null, false, null);
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		// Only direct children are updated, which here are the image and the name text.
		for (int i = 0; i < this.getChildCount(); i++) {
			IEntity child = this.getChildByIndex(i);
			child.setAlpha(pAlpha);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (sceneTouchEvent.isActionUp()) {
			Scene scene = activity.getEngine().getScene();
			// Descends to the innermost child scene so the details scene opens over whatever is
			// currently on top.
			while (scene.getChildScene() != null) {
				scene = scene.getChildScene();
			}
			BaseScene currentChildScene = (BaseScene) scene;

			ResourceManager.getInstance().setChildScene(currentChildScene, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					// Load details page.
					try {
						LomResponse<Gear> lomResponse = GearUtils.getDetails(gear.getId());
						return new GearDetailsScene(activity, lomResponse.getData(), recyclable, new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean param) {
								// Recycling happens only when the details scene reports true and
								// this tile was built as recyclable.
								if (param && recyclable) {
									recycleCallback.onCallback(GearSprite.this);
								}
							}
						});
					} catch (IOException ioe) {
						throw new RuntimeException(ioe);
					}
				}
			});

			return true;
		}

		// Down and move events are left unhandled, so other touch areas can still receive them.
		return false;
	}

	private void downloadImage(String imageWebUrl) {
		// The callback receives the local path of the saved file, or null, in which case the tile
		// keeps only its background. The new sprite is attached on the update thread, and the
		// children are re-sorted because the name text may already be attached with a higher
		// z-index.
		ImageUtils.asyncDownloadAndSave(imageWebUrl, activity, new IParamCallback<String>() {
			@Override
			public void onCallback(String imageUrl) {
				if (imageUrl != null) {
					ITextureRegion texture = textureFactory.newTextureRegion(imageUrl, scene);
					final Sprite imageSprite = new Sprite(mWidth * 0.5f, mHeight * 0.5f, width, height, texture, vbom);
					imageSprite.setZIndex(-1);

					activity.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							attachChild(imageSprite);
							sortChildren();
						}
					});
				}
			}
		});
	}

	@Override
	public Gear getGear() {
		return gear;
	}
}
