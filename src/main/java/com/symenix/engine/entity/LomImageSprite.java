/*
 * Shows an image from a web URL as a scene entity. It uses the locally cached copy when ImageUtils
 * reports one; otherwise it downloads the image in the background. In both paths a Sprite of the
 * entity's size is centred inside the entity and attached as its child, but the download path
 * attaches it later, through the update thread. setAlpha passes the entity's alpha on to its
 * children so the image fades with its container.
 */
package com.symenix.engine.entity;

import com.symenix.GameActivity;
import com.symenix.scene.BaseScene;
import com.symenix.util.IParamCallback;
import com.symenix.util.ImageUtils;
import com.symenix.util.TextureFactory;

import java.io.IOException;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LomImageSprite extends Entity {

	private final TextureFactory textureFactory = TextureFactory.getInstance();
	private final float width;
	private final float height;
	private final GameActivity activity;
	private final BaseScene scene;
	private final VertexBufferObjectManager vbom;

	public LomImageSprite(float pX, float pY, float pWidth, float pHeight, String imageWebUrl, BaseScene scene) {
		super(pX, pY, pWidth, pHeight);

		this.width = pWidth;
		this.height = pHeight;
		this.activity = scene.getActivity();
		this.scene = scene;
		this.vbom = activity.getVertexBufferObjectManager();

		// The cached image is loaded synchronously in the constructor, and an IOException is
		// rethrown unchecked, so construction itself fails.
		if (ImageUtils.isCached(imageWebUrl)) {
			try {				
				ITextureRegion imageRegion = textureFactory.newTextureRegion(ImageUtils.getLocalUrl(imageWebUrl, activity), scene);
				// Half the entity's size centres the sprite; for example, a 100 by 60 entity
				// places it at (50, 30).
				Sprite imageSprite = new Sprite(mWidth * 0.5f, mHeight * 0.5f, width, height, imageRegion, vbom);
				this.attachChild(imageSprite);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			downloadImage(imageWebUrl);
		}
	}
	
	/*
	 * Set alpha to child too
	 */
	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		
		// Only children present at the time of the call get the alpha; a sprite attached later by
		// the download keeps its own alpha.
		for (int i = 0; i < this.getChildCount(); i++) {
			IEntity child = this.getChildByIndex(i);
			child.setAlpha(pAlpha);
		}
	}

	private void downloadImage(String imageWebUrl) {
		ImageUtils.asyncDownloadAndSave(imageWebUrl, activity, new IParamCallback<String>() {
			@Override
			public void onCallback(String imageUrl) {
				// A null path leaves the entity empty, with no child attached.
				if (imageUrl != null) {
					ITextureRegion imageRegion = textureFactory.newTextureRegion(imageUrl, scene);
					Sprite imageSprite = new Sprite(mWidth * 0.5f, mHeight * 0.5f, width, height, imageRegion, vbom);

					// The texture region and sprite are built in the callback, but attaching is
					// posted to the engine's update thread so the child list changes there.
					activity.runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							LomImageSprite.this.attachChild(imageSprite);
						}
					});					
				}
			}
		});
	}
}
