/*
 * Adds the guild's read-only rate to Building. For example, a guild rate of 5 on a system rate of
 * 10 makes 15 percent.
 */
package com.symenix.entity.building;

/**
 * 市场: the marketplace building, with the tax rate (percent) its guild adds to the system rate.
 */
public class Marketplace extends Building {

	private int rate;

	public int getRate() {
		return rate;
	}
}
