/*
 * Runs a job behind a loading screen. asyncTask stacks a LoadingScene on the deepest child scene,
 * then hands AsyncTaskLoader a wrapper whose onComplete first removes that scene and then calls
 * the caller's onComplete.
 */
package com.symenix.util;

import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.scene.LoadingScene;

import java.io.IOException;

import org.andengine.entity.scene.Scene;

public class JobUtils {
	
	/**
	 * 创建一个后台任务
	 * @param activity
	 * @param iAsyncCallback
	 */
	public static void asyncTask(final GameActivity activity, final IAsyncCallback iAsyncCallback){
		try {
			final LoadingScene loadingScene = new LoadingScene(activity);
			Scene parentScene = activity.getEngine().getScene();
            // Walking to the innermost child puts the loading scene above every scene already
            // stacked.
            while (parentScene.getChildScene() != null) {
                parentScene = parentScene.getChildScene();
            }
			// Modal for touch only: the scenes below keep drawing and updating but receive no
			// touch input.
			parentScene.setChildScene(loadingScene, false, false, true);

			final IAsyncCallback asyncTask = new IAsyncCallback() {
				@Override
				public void workToDo(){
					iAsyncCallback.workToDo();
				}

				@Override
				public void onComplete() {
					loadingScene.back();
					iAsyncCallback.onComplete();
				}

			};

			new AsyncTaskLoader().execute(asyncTask);
		} catch (IOException|LomServerCommunicateException e) {
			throw new RuntimeException(e);
		}
	}
}
