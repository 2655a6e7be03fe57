/*
 * Caches AndEngine tiled texture regions loaded from assets, one per TiledTextureEnum, and records
 * which scene asked for each so textures no longer used can be unloaded. init stores the texture
 * and asset managers after dropping all earlier state, and getTextureRegion then loads a region on
 * first request and reuses it afterwards. Freeing takes two steps: cleanExpiredTextures drops the
 * records of scenes that are neither the current scene nor one of its parents, and clear then
 * unloads every cached texture that no remaining scene record holds, except the LOADING one.
 */
package com.symenix.util;

import android.content.res.AssetManager;

import com.symenix.constant.TiledTextureEnum;
import com.symenix.scene.BaseScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * 关于TiledTexture的一些辅助类。使用单例模式。
 */
public class TiledTextureFactory
{
    /**
     * Cache of loaded regions; each region's texture stays loaded until clear or reset removes its
     * entry.
     */
    private final Map<TiledTextureEnum, ITiledTextureRegion> datas = new HashMap<TiledTextureEnum, ITiledTextureRegion>();
    private TextureManager textureManager;
    private AssetManager assetManager;
    private static TiledTextureFactory INSTANCE;
    /**
     * Key：Scene实例 <br>
     * Value：该Scene创建的ITiledTextureRegion
     */
    private final Map<Scene, List<ITiledTextureRegion>> sceneTextureMap = new HashMap<Scene, List<ITiledTextureRegion>>();
    
    
    /**
     * Private so the only instance comes from getInstance.
     */
    private TiledTextureFactory()
    {
    }
    
    public synchronized void clear() {
        // 清除未被Scene引用的TextureRegion
        Set<ITextureRegion> activeTextures = new HashSet<ITextureRegion>();
        // Gathers every region still referenced by some recorded scene; a region listed for
        // several scenes only needs to appear once in the set.
        for(List<ITiledTextureRegion> textureList : this.sceneTextureMap.values()) {
            activeTextures.addAll(textureList);
        }
        Iterator<Map.Entry<TiledTextureEnum, ITiledTextureRegion>> it = this.datas.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<TiledTextureEnum, ITiledTextureRegion> entry = it.next();
            ITiledTextureRegion textureRegion = entry.getValue();
            ITexture texture = textureRegion.getTexture();
            // Loading图不释放
            if(TiledTextureEnum.LOADING != entry.getKey() && !activeTextures.contains(textureRegion)) {
                // Unloads the texture from the TextureManager and removes the entry through the
                // iterator, so a later request for this enum loads it again from assets.
                texture.unload();
                it.remove();
            }
        }
    }
    
    /**
     * Unloads and drops every cached region, LOADING included, and forgets both managers and all
     * scene records; init calls it so a repeated init starts from empty.
     */
    private synchronized void reset() {
        Iterator<Map.Entry<TiledTextureEnum, ITiledTextureRegion>> it = this.datas.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<TiledTextureEnum, ITiledTextureRegion> entry = it.next();
            ITiledTextureRegion textureRegion = entry.getValue();
            ITexture texture = textureRegion.getTexture();
            texture.unload();
            it.remove();
        }
        this.textureManager = null;
        this.assetManager = null;
        this.sceneTextureMap.clear();
    }

    public synchronized static TiledTextureFactory getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new TiledTextureFactory();
        }
        return INSTANCE;
    }

    /**
     * Must run before getTextureRegion, because new textures are built with these managers;
     * calling it again unloads everything cached so far.
     */
    public void init(TextureManager textureManager, AssetManager assetManager) throws IOException
    {
        reset();
        this.textureManager = textureManager;
        this.assetManager = assetManager;
    }

    /**
     * 获得TextureRegion实例，并记录为该Scene所引用。
     */
    public synchronized ITiledTextureRegion getTextureRegion(TiledTextureEnum textureEnum, BaseScene scene)
    {
        try
        {
            ITiledTextureRegion tiledTextureRegion;
            // Cache hit: the same region object is returned for every later request of this enum,
            // across all scenes.
            if (this.datas.containsKey(textureEnum))
            {
                tiledTextureRegion = this.datas.get(textureEnum);
            }
            else
            {
                ITexture texture = new AssetBitmapTexture(this.textureManager, this.assetManager,
                        textureEnum.getUrl(), BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR);
                // The texture is split into a grid of getTileColumns by getTileRows tiles; for
                // example 4 columns and 2 rows give 8 tiles.
                tiledTextureRegion = TextureRegionFactory.extractTiledFromTexture(texture,
                        textureEnum.getTileColumns(), textureEnum.getTileRows());
                // Loaded right after creation so the region is usable at once; an IOException from
                // building the texture is rethrown unchecked by the catch below.
                texture.load();

                this.datas.put(textureEnum, tiledTextureRegion);
            }

            // Each call appends to the scene's list even when the region is already there, so a
            // region can appear several times for one scene; clear only asks whether it appears at
            // all.
            if (sceneTextureMap.containsKey(scene))
            {
                List<ITiledTextureRegion> sceneTextures = sceneTextureMap.get(scene);
                sceneTextures.add(tiledTextureRegion);
            }
            else
            {
                List<ITiledTextureRegion> sceneTextures = new ArrayList<ITiledTextureRegion>();
                sceneTextures.add(tiledTextureRegion);
                sceneTextureMap.put(scene, sceneTextures);
            }

            return tiledTextureRegion;
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 清理过期的ITiledTextureRegion。
     * 
     * @param currentScene 当前Scene实例。当前Scene及其所有父Scene不被卸载。
     */
    public synchronized void cleanExpiredTextures(Scene currentScene)
    {
        Iterator<Map.Entry<Scene, List<ITiledTextureRegion>>> iterator = sceneTextureMap.entrySet()
                .iterator();
        while (iterator.hasNext())
        {
            Map.Entry<Scene, List<ITiledTextureRegion>> entry = iterator.next();
            Scene scene = entry.getKey();
            boolean isExpired = true;
            // Each recorded scene is checked against the current scene first and then against each
            // ancestor reached through getParentScene.
            Scene checkScene = currentScene;
            if (scene == checkScene)
            {
                isExpired = false;
            }
            else
            {
                do
                {
                    // Example: current scene C has parent B, whose parent is A; the records for A,
                    // B and C are kept, while a record for an unrelated scene D is expired.
                    if (checkScene.getParentScene() != null && scene == checkScene.getParentScene())
                    {
                        isExpired = false;
                        break;
                    }
                    checkScene = checkScene.getParentScene();
                }
                while (checkScene != null);
            }

            // 清除引用
            if (isExpired)
            {
                // Only the scene's record is dropped here; its textures stay loaded until clear
                // finds that no other recorded scene references them.
                iterator.remove();
            }
        }
    }

}
