/*
 * Creates one SmallChatRoom at the simulated left edge, hides it and attaches it.
 * needSmallChatRoom sets visibility on every call, but registers or unregisters the room's open
 * button only when the needed state actually changes. Repeated calls therefore never register the
 * button twice or unregister it when it is absent.
 */
package com.symenix.entity.engine;

import com.symenix.GameActivity;
import com.symenix.constant.ConfigEnum;
import com.symenix.util.ConfigHelper;

import org.andengine.engine.camera.hud.HUD;

/**
 * The layer above every scene. It holds the small chat room, which each scene asks for or hides
 * as it opens.
 */
public class GameHub extends HUD {

	private static final float CHAT_ROOM_WIDTH = 420;
	private static final float CHAT_ROOM_HEIGHT = 70;

	private final SmallChatRoom smallChatRoom;

	public GameHub(GameActivity activity) {
		float leftX = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedLeftX);
		// The centre is placed half a size in, so the room's left edge is at leftX and its bottom
		// at 0. For example, leftX 0 gives a centre of (210, 35).
		smallChatRoom = new SmallChatRoom(leftX + CHAT_ROOM_WIDTH * 0.5f, CHAT_ROOM_HEIGHT * 0.5f,
				CHAT_ROOM_WIDTH, CHAT_ROOM_HEIGHT, activity);
		smallChatRoom.setVisible(false);
		attachChild(smallChatRoom);
	}

	/**
	 * Shows the small chat room with the latest messages, or hides it.
	 */
	public void needSmallChatRoom(boolean needed) {
		// The old state decides whether the touch area has to change.
		boolean wasNeeded = smallChatRoom.isNeeded();
		smallChatRoom.setNeeded(needed);
		smallChatRoom.setVisible(needed);
		if (needed && !wasNeeded) {
			registerTouchArea(smallChatRoom.getOpenButton());
		} else if (!needed && wasNeeded) {
			unregisterTouchArea(smallChatRoom.getOpenButton());
		}
	}

	/**
	 * Separate from needed, which only controls showing the room and its touch area.
	 */
	public void setSmallChatRoomEnabled(boolean enabled) {
		smallChatRoom.setEnabled(enabled);
	}

	public SmallChatRoom getSmallChatRoom() {
		return smallChatRoom;
	}
}
