/*
 * Stand-in for the 2D game engine's TMX extension: the exception for a TMX map that does not load; written from this project's use.
 */
package org.andengine.extension.tmx.util.exception;

/**
 * Thrown when a TMX map or one of its tileset images cannot be read.
 */
public class TMXLoadException extends Exception {
	private static final long serialVersionUID = 1L;

	public TMXLoadException(final String pMessage) {
		super(pMessage);
	}

	public TMXLoadException(final String pMessage, final Throwable pCause) {
		super(pMessage, pCause);
	}
}
