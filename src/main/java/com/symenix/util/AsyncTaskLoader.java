/*
 * Each callback's onComplete is only queued on the update thread, so it may run while a later
 * callback's workToDo is still going on the background thread.
 */
package com.symenix.util;

import android.os.AsyncTask;

import com.symenix.GameActivity;

/**
 * Runs each callback's workToDo on a background thread, in the order given, then hands its
 * onComplete to the engine's update thread, where the scene graph may be changed.
 */
public class AsyncTaskLoader extends AsyncTask<IAsyncCallback, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(IAsyncCallback... params) {
		final GameActivity activity = LomActivityHolder.getActivity();
		for (final IAsyncCallback callback : params) {
			callback.workToDo();
			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					callback.onComplete();
				}
			});
		}
		return true;
	}
}
