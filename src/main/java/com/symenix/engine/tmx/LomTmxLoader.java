/*
 * Holds one process-wide TMXLoader. getInstance creates the single instance lazily under a class
 * lock. Until init runs, getTmxLoader returns null. init builds the loader from the activity's
 * assets, texture manager and vertex buffer manager, with bilinear premultiplied-alpha RGBA_8888
 * textures; calling it again replaces the loader.
 */
package com.symenix.engine.tmx;

import com.symenix.GameActivity;

import java.io.IOException;

import org.andengine.extension.tmx.TMXLoader;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class LomTmxLoader {

    private static LomTmxLoader INSTANCE;

    private TMXLoader tmxLoader;


    public static synchronized LomTmxLoader getInstance() {
        if (LomTmxLoader.INSTANCE == null) {
            LomTmxLoader.INSTANCE = new LomTmxLoader();
        }
        return LomTmxLoader.INSTANCE;
    }

    public synchronized void init(GameActivity activity) throws IOException {

        this.tmxLoader = new TMXLoader(activity.getAssets(), activity.getTextureManager(), TextureOptions.BILINEAR_PREMULTIPLYALPHA,
                activity.getVertexBufferObjectManager(), null, BitmapTextureFormat.RGBA_8888);

    }

    public TMXLoader getTmxLoader() {
        return tmxLoader;
    }

    public void setTmxLoader(TMXLoader tmxLoader) {
        this.tmxLoader = tmxLoader;
    }


}
