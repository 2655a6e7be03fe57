/*
 * Stand-in for the 2D game engine's TMX extension: a property of a map, layer or tile; written from this project's use.
 */
package org.andengine.extension.tmx;

public class TMXProperty {
	private final String mName;
	private final String mValue;

	public TMXProperty(final String pName, final String pValue) {
		this.mName = pName;
		this.mValue = pValue;
	}

	public String getName() {
		return this.mName;
	}

	public String getValue() {
		return this.mValue;
	}
}
