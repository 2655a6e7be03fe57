/*
 * Stand-in for the 2D game engine's exception for an image that does not decode; written from this project's use.
 */
package org.andengine.util.exception;

/**
 * Thrown when a bitmap texture's data does not decode into an image.
 */
public class NullBitmapException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NullBitmapException(final String pMessage) {
		super(pMessage);
	}
}
