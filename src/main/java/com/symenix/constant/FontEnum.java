/*
 * Lists the font kinds: chat, battle, default and bold.
 */
package com.symenix.constant;

public enum FontEnum {

	Chat, Battle, Default, Bold
}
