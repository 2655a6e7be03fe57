/*
 * Caches AndEngine texture regions for bundled assets, keyed by TextureEnum, and for downloaded
 * images, keyed by local file name, so each image is decoded and loaded once. init clears
 * everything, remembers the activity and reads the image table to map web URLs to files that still
 * exist. The regions are only dropped by clearCards or clear, which also unload their textures.
 * Every method is synchronized on the one instance.
 */
package com.symenix.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symenix.GameActivity;
import com.symenix.constant.TextureEnum;
import com.symenix.db.ImageTable;
import com.symenix.entity.engine.LomBitmapTexture;
import com.symenix.scene.BaseScene;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.ActivityLocalInputStreamOpener;

/**
 * Textures of the images under assets/ (TextureEnum) and of the card and gear images downloaded
 * into the app's files (ImageUtils). Singleton; init must run before the first texture.
 */
public class TextureFactory {
	/**
	 * This is created lazily in getInstance, which is synchronized so two threads cannot create
	 * two instances.
	 */
	private static TextureFactory INSTANCE;

	private GameActivity activity;

	/**
	 * Web URL to the local file name under getFilesDir(): the image table's valid rows whose file
	 * still exists, plus what ImageUtils saves later. ImageUtils and LomBitmapTexture change it.
	 */
	private final Map<String, String> imageDatas = new HashMap<String, String>();

	/**
	 * One region per constant, covering the whole asset texture.
	 */
	private final Map<TextureEnum, ITextureRegion> assetDatas = new HashMap<TextureEnum, ITextureRegion>();

	/**
	 * Local file name to the region of a downloaded image, shared by every sprite showing it.
	 */
	private final Map<String, ITextureRegion> cardDatas = new HashMap<String, ITextureRegion>();

	private TextureFactory() {
	}

	public synchronized static TextureFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TextureFactory();
		}
		return INSTANCE;
	}

	/**
	 * Unloads every cached texture and reloads the downloaded images' table.
	 */
	public synchronized void init(GameActivity activity) {
		// Old textures are unloaded before the activity is replaced, so none stays loaded from a
		// previous activity.
		clear();
		imageDatas.clear();
		this.activity = activity;

		final Set<String> files = new HashSet<String>(Arrays.asList(activity.fileList()));
		final SQLiteDatabase database = activity.getDbHelper().getReadableDatabase();
		// Only rows whose status column is "1" are read. Column 0 is the key (web URL) and column
		// 1 the value (local file name).
		final Cursor cursor = database.query(ImageTable.TABLE_NAME, new String[] { ImageTable.KEY, ImageTable.VALUE },
				ImageTable.STATUS + "=?", new String[] { "1" }, null, null, null);
		while (cursor.moveToNext()) {
			// A row whose file is gone is left out, so the image is downloaded again.
			if (files.contains(cursor.getString(1))) {
				// A duplicate key keeps the last row the cursor returns.
				imageDatas.put(cursor.getString(0), cursor.getString(1));
			}
		}
		cursor.close();
		// The database is closed here, so this method keeps no open handle.
		database.close();
	}

	public synchronized Map<String, String> getImageDatas() {
		// This returns the live map, not a copy, so callers see and make changes directly.
		return imageDatas;
	}

	/**
	 * Loaded once per constant and kept until clear.
	 */
	public synchronized ITextureRegion getAssetTextureRegion(TextureEnum textureEnum) {
		ITextureRegion region = assetDatas.get(textureEnum);
		if (region == null) {
			try {
				final ITexture texture = new AssetBitmapTexture(activity.getTextureManager(), activity.getAssets(),
						textureEnum.getUrl(), BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR);
				// The texture is loaded before the region is extracted, so the region spans the
				// loaded texture. An unreadable asset becomes an unchecked exception.
				texture.load();
				region = TextureRegionFactory.extractFromTexture(texture);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			assetDatas.put(textureEnum, region);
		}
		return region;
	}

	/**
	 * The texture of a downloaded image (a local file name from getImageDatas), loaded once and kept
	 * until clearCards or clear. A file that does not decode is downloaded again by
	 * LomBitmapTexture.
	 */
	public synchronized ITextureRegion newTextureRegion(String localUrl, BaseScene scene) {
		ITextureRegion region = cardDatas.get(localUrl);
		if (region == null) {
			try {
				final ITexture texture = new LomBitmapTexture(activity,
						new ActivityLocalInputStreamOpener(activity, localUrl), BitmapTextureFormat.RGBA_8888);
				// Loaded first: a downloaded file that had to be fetched again gets its size here.
				texture.load();
				region = TextureRegionFactory.extractFromTexture(texture);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			cardDatas.put(localUrl, region);
		}
		return region;
	}

	/**
	 * Unloads the downloaded images' textures; the next request loads them again from the files.
	 */
	public synchronized void clearCards() {
		for (ITextureRegion region : cardDatas.values()) {
			// Regions are dropped along with their textures; sprites still holding an old region
			// point at an unloaded texture.
			region.getTexture().unload();
		}
		cardDatas.clear();
	}

	/**
	 * Unloads every cached texture, assets and downloaded images; the next request loads it again.
	 */
	public synchronized void clear() {
		for (ITextureRegion region : assetDatas.values()) {
			region.getTexture().unload();
		}
		assetDatas.clear();
		// This clears the downloaded images too. The imageDatas table is kept, so the next request
		// reloads the same files.
		clearCards();
	}
}
