/*
 * Bitmap texture that tries to recover when uploading its bitmap to the GPU fails. On a
 * NullBitmapException it deletes the local file the opener reads, finds the web URL mapped to that
 * local path in TextureFactory's image map, marks that image invalid, asks ImageUtils for the
 * local copy again and retries the upload. On an OutOfMemoryError it puts ResourceManager into
 * low-memory mode, clears TextureFactory and retries the upload once.
 */
package com.symenix.entity.engine;

import com.symenix.GameActivity;
import com.symenix.util.ImageUtils;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.io.in.ActivityLocalInputStreamOpener;
import org.andengine.util.exception.NullBitmapException;

public class LomBitmapTexture extends BitmapTexture {

	private final GameActivity activity;
	private final ActivityLocalInputStreamOpener inputStreamOpener;

	public LomBitmapTexture(final GameActivity activity, final ActivityLocalInputStreamOpener pIActivityLocalInputStreamOpener, final BitmapTextureFormat pBitmapTextureFormat) throws IOException {
		super(activity.getTextureManager(), pIActivityLocalInputStreamOpener, pBitmapTextureFormat, TextureOptions.BILINEAR);

		this.activity = activity;
		this.inputStreamOpener = pIActivityLocalInputStreamOpener;
	}

	@Override
	protected void writeTextureToHardware(GLState pGLState) throws IOException {
		try{
			super.writeTextureToHardware(pGLState);
		}catch(final NullBitmapException nbe){
			// The opener's local path serves both to delete the unreadable file and to find its
			// entry in the image map.
			final String openerLocalUrl = inputStreamOpener.getLocalUrl();
			activity.deleteFile(openerLocalUrl);
			
			String invalidWebUrl = null;
			final Map<String, String> imageDatas = TextureFactory.getInstance().getImageDatas();
			final Iterator<Map.Entry<String, String>> iterator = imageDatas.entrySet().iterator();
			
			while(iterator.hasNext()){
				final Map.Entry<String, String> entry = iterator.next();
				final String webUrl = entry.getKey();
				final String localUrl = entry.getValue();
				
				if(localUrl.equals(openerLocalUrl)){
					ImageUtils.invalidImage(webUrl, activity);
					invalidWebUrl = webUrl;
					// Removing through the iterator drops the mapping without a
					// ConcurrentModificationException, and the break stops at the first match.
					iterator.remove();
					break;
				}
			}
			
			// With no matching entry there is no retry, and the exception reaches the caller.
			if(invalidWebUrl != null){
				ImageUtils.getLocalString(invalidWebUrl, activity);
				// The retry calls this override again, so a further null bitmap goes through the
				// same handling.
				writeTextureToHardware(pGLState);
			} else {
				throw nbe;
			}
		}catch(final OutOfMemoryError ofe){
			ResourceManager.getInstance().enableLowMemoryMode();
			TextureFactory.getInstance().clear();
			
			// This second attempt is not wrapped, so another OutOfMemoryError reaches the caller.
			super.writeTextureToHardware(pGLState);
		}
	}
	
}
