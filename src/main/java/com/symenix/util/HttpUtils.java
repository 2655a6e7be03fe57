package com.symenix.util;

import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.scene.BaseScene;
import com.symenix.scene.NetworkTimeoutScene;

import java.io.IOException;

import org.andengine.entity.scene.Scene;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls made through HttpUtils_2, which holds the environment and the session, plus the
 * network-timeout screen.
 */
public class HttpUtils {

	public static String getAbsoluteUrl(String relativeUrl) {
		return HttpUtils_2.getAbsoluteUrl(relativeUrl);
	}

	public static JSONObject getJSONFromUrl(String url) throws IOException, JSONException, LomServerCommunicateException {
		return HttpUtils_2.getJSONFromUrl(url);
	}

	/**
	 * Opens NetworkTimeoutScene over the topmost scene. May be called from any thread: the scene is
	 * opened on the update thread.
	 */
	public static void popupNetworkTimeoutMessage() {
		final GameActivity activity = LomActivityHolder.getACTIVITY();
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Scene parentScene = activity.getEngine().getScene();
				while (parentScene.getChildScene() != null) {
					parentScene = parentScene.getChildScene();
				}
				ResourceManager.getInstance().setChildScene((BaseScene) parentScene, new ICreateSceneCallback<BaseScene>() {
					@Override
					public BaseScene onCallback() throws LomServerCommunicateException {
						try {
							return new NetworkTimeoutScene(activity);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		});
	}

}
