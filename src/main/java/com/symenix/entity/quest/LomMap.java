/*
 * Holds a map's tag and url as read-only values, with no setters or logic of its own.
 */
package com.symenix.entity.quest;

import com.symenix.entity.BaseEntity;

/**
 * A quest map. The tag "main" names the bundled main map; any other map is loaded from url.
 */
public class LomMap extends BaseEntity {

	private String tag;
	private String url;

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}
}
