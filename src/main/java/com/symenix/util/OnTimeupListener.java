package com.symenix.util;

/**
 * Listener interface with an onTimeup callback and a boolean isMusicTimeupListener query, both
 * left to implementers.
 */
public interface OnTimeupListener {

	void onTimeup();
	
	boolean isMusicTimeupListener();
}
