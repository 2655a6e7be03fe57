/*
 * Displays a looping loading animation centred on the camera with no scene background. Each update
 * passes false to the game hub's needSmallChatRoom.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.util.TiledTextureFactory;

import java.io.IOException;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class LoadingScene extends BaseScene {

	public LoadingScene(GameActivity activity) throws IOException,
			LomServerCommunicateException {
		super(activity);
		init();
	}

	@Override
	protected void init() throws IOException {
		setBackgroundEnabled(false);

		ITiledTextureRegion loadingTextureRegion = TiledTextureFactory
				.getInstance().getTextureRegion(TiledTextureEnum.LOADING, this);
		AnimatedSprite loadingSprite = new AnimatedSprite(cameraCenterX,
				cameraCenterY, loadingTextureRegion, vbom);
		// At 30 ms per frame, the animation runs at about 33 frames a second and loops for as long
		// as the scene is shown.
		loadingSprite.animate(30, true);
		attachChild(loadingSprite);
	}

	@Override
	public void updateScene() {
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
	}

}
