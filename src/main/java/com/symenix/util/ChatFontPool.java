/*
 * Eagerly created single instance; the private constructor stops other classes from making more.
 */
package com.symenix.util;

public class ChatFontPool {

	private static ChatFontPool INSTANCE = new ChatFontPool();

	private ChatFontPool() {
	}

	public static ChatFontPool getInstance() {
		return INSTANCE;
	}

}
