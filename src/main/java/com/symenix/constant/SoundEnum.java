/*
 * Lists the sound effects the game can play. Each constant holds its file name, which getUrl
 * returns for loading. A new sound needs both the file in the folder and a constant here.
 */
package com.symenix.constant;

/**
 * Sound effects. Values are file names under the sound/ asset folder, where LomSoundManager loads
 * them from.
 */
public enum SoundEnum {

	BUTTON_CLICK("button_click.ogg"),
	BUTTON_CLICK2("button_click2.ogg"),
	BUTTON_SMALL("button_small.ogg"),
	COIN("coin.ogg"),
	CARDPACK("cardpack.ogg"),
	BUILDING("building.ogg"),
	BLACKSMITH("blacksmith.ogg"),
	GEAR_DROP("gear_drop.ogg"),
	GEAR_EQUIP("gear_equip.ogg"),
	GEAR_MAKE_FINISHED("gear_make_finished.ogg"),
	HORSE("horse.ogg"),
	TELEPORT("teleport.ogg"),
	TREASURE1("treasure1.ogg"),
	TREASURE3("treasure3.ogg");

	private final String url;

	SoundEnum(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
