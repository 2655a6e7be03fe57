/*
 * Holds one setting as a key and value, both strings, with getters only. Converting the value is
 * left to the reader.
 */
package com.symenix.entity;

/**
 * One game setting from /config/game-config.
 */
public class SysConfig {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
