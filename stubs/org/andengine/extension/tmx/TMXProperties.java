/*
 * Stand-in for the 2D game engine's TMX extension: the properties of a map, layer or tile; written from this project's use.
 */
package org.andengine.extension.tmx;

import java.util.ArrayList;

/**
 * The &lt;property&gt; entries of one &lt;properties&gt; element, in file order.
 */
public class TMXProperties extends ArrayList<TMXProperty> {
	private static final long serialVersionUID = 1L;
}
