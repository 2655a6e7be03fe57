/*
 * Callback with no argument and no result.
 */
package com.symenix.util;

public interface ICallback {
	
	public void onCallback();
}
