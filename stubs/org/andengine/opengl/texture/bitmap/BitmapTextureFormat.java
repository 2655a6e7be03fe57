/*
 * Stand-in for the 2D game engine's bitmap texture format (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
	/**
	 * Only one format, while the engine's enum also has RGB_565, RGBA_4444 and A_8.
	 */
	RGBA_8888
}
