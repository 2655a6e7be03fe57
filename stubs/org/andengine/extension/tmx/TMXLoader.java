/*
 * Stand-in for the 2D game engine's TMX extension: the TMX map loader (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.extension.tmx;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads orthogonal TMX maps: map size and tile size, map properties, tilesets written in the map
 * (firstgid, image, tile properties) and tile layers (size, properties, data as &lt;tile gid&gt;
 * elements, csv, or base64, raw or zlib or gzip compressed). Other elements are skipped.
 * <p>
 * A tileset image is an asset: for a map loaded from an asset its source is relative to that
 * asset's folder, for a map loaded from a stream the source is the asset path itself. Each image
 * is made into a texture once, loaded, and kept in {@link TMXTiledMap#getTextureMap()}.
 */
public class TMXLoader {
	private final AssetManager mAssetManager;
	private final TextureManager mTextureManager;
	private final TextureOptions mTextureOptions;
	private final ITMXTilePropertiesListener mTMXTilePropertiesListener;
	private final BitmapTextureFormat mBitmapTextureFormat;

	/**
	 * The VertexBufferObjectManager argument is not kept in this stub, whereas the engine's loader
	 * passes it on to the layers it builds.
	 */
	public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager, final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager, final ITMXTilePropertiesListener pTMXTilePropertiesListener, final BitmapTextureFormat pBitmapTextureFormat) {
		this.mAssetManager = pAssetManager;
		this.mTextureManager = pTextureManager;
		this.mTextureOptions = pTextureOptions;
		this.mTMXTilePropertiesListener = pTMXTilePropertiesListener;
		this.mBitmapTextureFormat = pBitmapTextureFormat;
	}

	public TMXTiledMap loadFromAsset(final String pAssetPath) throws TMXLoadException {
		final InputStream in;
		try {
			in = this.mAssetManager.open(pAssetPath);
		} catch (final IOException e) {
			throw new TMXLoadException("Could not open TMX asset: " + pAssetPath, e);
		}
		try {
			return this.load(in, pAssetPath.substring(0, pAssetPath.lastIndexOf('/') + 1));
		} finally {
			closeQuietly(in);
		}
	}

	public TMXTiledMap load(final InputStream pInputStream) throws TMXLoadException {
		return this.load(pInputStream, "");
	}

	private TMXTiledMap load(final InputStream pInputStream, final String pImageBasePath) throws TMXLoadException {
		final Element mapElement;
		try {
			final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pInputStream);
			mapElement = document.getDocumentElement();
		} catch (final Exception e) {
			throw new TMXLoadException("Could not parse TMX map.", e);
		}
		final int tileWidth = intAttribute(mapElement, "tilewidth");
		final int tileHeight = intAttribute(mapElement, "tileheight");
		final TMXTiledMap tmxTiledMap = new TMXTiledMap(intAttribute(mapElement, "width"), intAttribute(mapElement, "height"), tileWidth, tileHeight);

		final List<Tileset> tilesets = new ArrayList<Tileset>();
		// Only map properties, tilesets and tile layers are read in this stub; other children such
		// as object groups are skipped, while the engine's loader also reads object groups into
		// the map.
		for (final Element element : childElements(mapElement)) {
			final String tagName = element.getTagName();
			if ("properties".equals(tagName)) {
				readProperties(element, tmxTiledMap.getTMXTiledMapProperties());
			} else if ("tileset".equals(tagName)) {
				tilesets.add(this.readTileset(element, pImageBasePath));
			} else if ("layer".equals(tagName)) {
				final TMXLayer tmxLayer = new TMXLayer(element.getAttribute("name"), intAttribute(element, "width"), intAttribute(element, "height"), tileWidth, tileHeight);
				tmxTiledMap.attachChild(tmxLayer);
				tmxTiledMap.getTMXLayers().add(tmxLayer);
				this.readLayer(element, tmxTiledMap, tmxLayer, tilesets);
			}
		}
		return tmxTiledMap;
	}

	private Tileset readTileset(final Element pTilesetElement, final String pImageBasePath) throws TMXLoadException {
		// This stub reads only firstgid, the image and per-tile properties, whereas the engine's
		// tileset also keeps its name, tile size, spacing and margin.
		final Tileset tileset = new Tileset(intAttribute(pTilesetElement, "firstgid"));
		for (final Element element : childElements(pTilesetElement)) {
			if ("image".equals(element.getTagName())) {
				tileset.mTexture = this.getTexture(pImageBasePath + element.getAttribute("source"));
			} else if ("tile".equals(element.getTagName())) {
				for (final Element propertiesElement : childElements(element)) {
					if ("properties".equals(propertiesElement.getTagName())) {
						final TMXProperties properties = new TMXProperties();
						readProperties(propertiesElement, properties);
						tileset.mTileProperties.put(tileset.mFirstGlobalTileID + intAttribute(element, "id"), properties);
					}
				}
			}
		}
		return tileset;
	}

	private ITexture getTexture(final String pAssetPath) throws TMXLoadException {
		final Map<String, ITexture> textureMap = TMXTiledMap.getTextureMap();
		synchronized (textureMap) {
			ITexture texture = textureMap.get(pAssetPath);
			if (texture == null) {
				try {
					texture = new AssetBitmapTexture(this.mTextureManager, this.mAssetManager, pAssetPath, this.mBitmapTextureFormat, this.mTextureOptions);
				} catch (final IOException e) {
					throw new TMXLoadException("Could not open tileset image: " + pAssetPath, e);
				}
				texture.load();
				textureMap.put(pAssetPath, texture);
			}
			return texture;
		}
	}

	private void readLayer(final Element pLayerElement, final TMXTiledMap pTMXTiledMap, final TMXLayer pTMXLayer, final List<Tileset> pTilesets) throws TMXLoadException {
		final int columns = pTMXLayer.getTileColumns();
		final int[] globalTileIDs = new int[columns * pTMXLayer.getTileRows()];
		for (final Element element : childElements(pLayerElement)) {
			if ("properties".equals(element.getTagName())) {
				readProperties(element, pTMXLayer.getTMXLayerProperties());
			} else if ("data".equals(element.getTagName())) {
				readData(element, globalTileIDs);
			}
		}

		for (int i = 0; i < globalTileIDs.length; i++) {
			final int globalTileID = globalTileIDs[i];
			final TMXTile tmxTile = new TMXTile(globalTileID);
			pTMXLayer.setTMXTile(i % columns, i / columns, tmxTile);
			if (globalTileID == 0) {
				continue;
			}
			final Tileset tileset = tilesetOf(pTilesets, globalTileID);
			if (tileset == null) {
				throw new TMXLoadException("No tileset holds global tile id " + globalTileID + ".");
			}
			if (pTMXLayer.getTexture() == null) {
				pTMXLayer.setTexture(tileset.mTexture);
			}
			final TMXProperties tileProperties = tileset.mTileProperties.get(globalTileID);
			if (tileProperties != null && this.mTMXTilePropertiesListener != null) {
				this.mTMXTilePropertiesListener.onTMXTileWithPropertiesCreated(pTMXTiledMap, pTMXLayer, tmxTile, tileProperties);
			}
		}
	}

	private static void readData(final Element pDataElement, final int[] pGlobalTileIDs) throws TMXLoadException {
		final String encoding = pDataElement.getAttribute("encoding");
		if (encoding.length() == 0) {
			int i = 0;
			for (final Element tileElement : childElements(pDataElement)) {
				if ("tile".equals(tileElement.getTagName()) && i < pGlobalTileIDs.length) {
					pGlobalTileIDs[i++] = tileElement.hasAttribute("gid") ? intAttribute(tileElement, "gid") : 0;
				}
			}
		} else if ("csv".equals(encoding)) {
			final String[] values = pDataElement.getTextContent().trim().split("\\s*,\\s*");
			for (int i = 0; i < values.length && i < pGlobalTileIDs.length; i++) {
				pGlobalTileIDs[i] = (int) Long.parseLong(values[i].trim());
			}
		} else if ("base64".equals(encoding)) {
			final String compression = pDataElement.getAttribute("compression");
			final byte[] bytes = Base64.getMimeDecoder().decode(pDataElement.getTextContent().trim());
			try {
				InputStream in = new ByteArrayInputStream(bytes);
				if ("zlib".equals(compression)) {
					in = new InflaterInputStream(in);
				} else if ("gzip".equals(compression)) {
					in = new GZIPInputStream(in);
				} else if (compression.length() != 0) {
					throw new TMXLoadException("Unsupported TMX data compression: " + compression);
				}
				final DataInputStream dataIn = new DataInputStream(in);
				for (int i = 0; i < pGlobalTileIDs.length; i++) {
					// little-endian unsigned 32 bit
					pGlobalTileIDs[i] = Integer.reverseBytes(dataIn.readInt());
				}
			} catch (final IOException e) {
				throw new TMXLoadException("Could not read TMX layer data.", e);
			}
		} else {
			throw new TMXLoadException("Unsupported TMX data encoding: " + encoding);
		}
	}

	private static Tileset tilesetOf(final List<Tileset> pTilesets, final int pGlobalTileID) {
		Tileset result = null;
		for (final Tileset tileset : pTilesets) {
			if (tileset.mFirstGlobalTileID <= pGlobalTileID && (result == null || tileset.mFirstGlobalTileID > result.mFirstGlobalTileID)) {
				result = tileset;
			}
		}
		return result;
	}

	private static void readProperties(final Element pPropertiesElement, final TMXProperties pTMXProperties) {
		for (final Element element : childElements(pPropertiesElement)) {
			if ("property".equals(element.getTagName())) {
				pTMXProperties.add(new TMXProperty(element.getAttribute("name"), element.getAttribute("value")));
			}
		}
	}

	private static List<Element> childElements(final Element pElement) {
		final List<Element> elements = new ArrayList<Element>();
		final NodeList nodes = pElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}

	private static int intAttribute(final Element pElement, final String pName) throws TMXLoadException {
		try {
			return (int) Long.parseLong(pElement.getAttribute(pName).trim());
		} catch (final NumberFormatException e) {
			throw new TMXLoadException("Bad TMX attribute '" + pName + "' on <" + pElement.getTagName() + ">.", e);
		}
	}

	private static void closeQuietly(final InputStream pInputStream) {
		try {
			pInputStream.close();
		} catch (final IOException e) {
			// nothing more to read
		}
	}

	/**
	 * A tileset of the map being read.
	 */
	private static class Tileset {
		final int mFirstGlobalTileID;
		ITexture mTexture;
		final Map<Integer, TMXProperties> mTileProperties = new HashMap<Integer, TMXProperties>();

		Tileset(final int pFirstGlobalTileID) {
			this.mFirstGlobalTileID = pFirstGlobalTileID;
		}
	}
}
