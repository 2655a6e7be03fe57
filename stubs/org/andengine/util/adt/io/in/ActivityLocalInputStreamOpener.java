/*
 * Stand-in for the 2D game engine's activity-local input stream opener; written from this project's use.
 */
package org.andengine.util.adt.io.in;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a file of the activity's private files folder by its name; a missing file throws
 * FileNotFoundException.
 */
public class ActivityLocalInputStreamOpener implements IInputStreamOpener {
	private final Activity mActivity;
	private final String mLocalUrl;

	public ActivityLocalInputStreamOpener(final Activity pActivity, final String pLocalUrl) {
		this.mActivity = pActivity;
		this.mLocalUrl = pLocalUrl;
	}

	public String getLocalUrl() {
		return this.mLocalUrl;
	}

	@Override
	public InputStream open() throws IOException {
		return this.mActivity.openFileInput(this.mLocalUrl);
	}
}
