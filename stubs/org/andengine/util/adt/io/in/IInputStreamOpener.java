/*
 * Stand-in for the 2D game engine's input stream opener interface; written from this project's use.
 */
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a fresh stream on each call.
 */
public interface IInputStreamOpener {
	public InputStream open() throws IOException;
}
