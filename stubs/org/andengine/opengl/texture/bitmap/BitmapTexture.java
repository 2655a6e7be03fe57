/*
 * Stand-in for the 2D game engine's bitmap texture (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture.bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.exception.NullBitmapException;

/**
 * A texture whose size is the size of its image (PNG, JPEG, GIF or BMP, read with the JDK's
 * image readers). The constructor reads only the image header: a missing file throws its
 * IOException, data that is no image gives size 0. Loading decodes the whole image and throws
 * NullBitmapException when it does not decode.
 */
public class BitmapTexture extends Texture {
	private final IInputStreamOpener mInputStreamOpener;
	private int mWidth;
	private int mHeight;

	public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) throws IOException {
		super(pTextureManager);
		this.mInputStreamOpener = pInputStreamOpener;

		final InputStream in = pInputStreamOpener.open();
		try {
			final ImageInputStream imageIn = ImageIO.createImageInputStream(in);
			final Iterator<ImageReader> readers = ImageIO.getImageReaders(imageIn);
			if (readers.hasNext()) {
				final ImageReader reader = readers.next();
				try {
					reader.setInput(imageIn);
					this.mWidth = reader.getWidth(0);
					this.mHeight = reader.getHeight(0);
				} catch (final IOException e) {
					// a broken header: size stays 0, loading will report the bitmap
				} finally {
					reader.dispose();
				}
			}
		} finally {
			in.close();
		}
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	protected void writeTextureToHardware(final GLState pGLState) throws IOException {
		BufferedImage image = null;
		final InputStream in = this.mInputStreamOpener.open();
		try {
			// Decodes the image only to check and measure it, while the engine's BitmapTexture
			// also uploads the pixels to GL here.
			image = ImageIO.read(in);
		} catch (final IOException e) {
			// not decodable: reported below like any other undecodable data
		} finally {
			in.close();
		}
		if (image == null) {
			throw new NullBitmapException("Caused by: '" + this.toString() + "'.");
		}
		// The size follows the decoded image, while in the engine the size stays as read from the
		// header in the constructor.
		this.mWidth = image.getWidth();
		this.mHeight = image.getHeight();
	}
}
