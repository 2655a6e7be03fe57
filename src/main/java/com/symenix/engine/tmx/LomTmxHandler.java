/*
 * Loads a TMX tiled map and serves it in pieces: when the map's tag is "main" it reads a bundled
 * asset split into slice files, otherwise one whole file opened from the app's private storage.
 * From the loaded map it derives a LomTmxConfig of map, segment and container sizes, and builds
 * the collision layer and map container from that config. getTmxTiledMap lazily loads, positions
 * and caches each segment, and resetTmxLayers detaches the cached segments' layers. findPath
 * searches the collision layer's road tiles and returns a movement path in container coordinates,
 * using mapX and mapY. LomTmxLoader must be initialised before construction, since every load goes
 * through its shared TMXLoader.
 */
package com.symenix.engine.tmx;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.quest.LomMap;
import com.symenix.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.ITexture;

public class LomTmxHandler {

    private final List<LomTMXTile> pathTiles = new ArrayList<LomTMXTile>();

    private LomTMXLayer collisionLayer;
    private LomQuestMapContainer mapContainer;
    private final boolean sliced;
    private GameActivity activity;
    private LomTmxConfig lomTmxConfig;
    private final String path;
    private final String pathSliceFormat;

    public LomTmxHandler(GameActivity activity, LomMap lomMap) throws LomServerCommunicateException {

        // The "main" tag selects the bundled asset and sliced mode; any other tag uses the map's
        // URL, which is later resolved to a local file name.
        if ("main".equals(lomMap.getTag())) {
            this.path = "tmx/lom.tmx";
            this.sliced = true;
        } else {
            this.path = lomMap.getUrl();
            this.sliced = false;
        }

        // Every ".tmx" is stripped and two placeholders are appended, so "tmx/lom.tmx" becomes
        // "tmx/lom%s-%s.tmx"; the segment at tileX 0, tileY 2 then loads "tmx/lom1-2.tmx".
        this.pathSliceFormat = this.path.replace(".tmx", "") + "%s-%s.tmx";

        // This must run first because it fills lomTmxConfig, and the next line reads the container
        // size from that config.
        this.initCollisionLayer(activity);
        this.mapContainer = new LomQuestMapContainer(this, this.lomTmxConfig.getMapContainerWidth(), this.lomTmxConfig.getMapContainerHeight());
        // The layer is created before the container exists, so the container is handed to it here.
        this.collisionLayer.setMapContainer(this.mapContainer);
    }

    /**
     * Stores the activity before loading, because initTmxTiledMap needs it to open local files. It
     * then drops the first layer of the full map. An empty layer list makes get(0) throw.
     */
    private void initCollisionLayer(GameActivity activity) throws LomServerCommunicateException {
        this.activity = activity;
        TMXTiledMap tmxTiledMap = this.initTmxTiledMap();

        this.collisionLayer = new LomTMXLayer(tmxTiledMap, this.mapContainer, this);

        // 删除背景图层
        final List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
        final TMXLayer tmxLayer = tmxLayers.get(0);
        // The texture is unloaded and the layer is removed from the map's list now, while the
        // detach from the scene is posted to the update thread.
        tmxLayer.getTexture().unload();
        tmxLayers.remove(tmxLayer);
        activity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                tmxLayer.detachSelf();
            }
        });
    }

    /**
     * Unloads every texture in TMXTiledMap's static texture map and empties it, so this affects
     * all maps that share those textures, not just one handler.
     */
    public static synchronized void reset() {
        Map<String, ITexture> textureMap = TMXTiledMap.getTextureMap();
        Collection<ITexture> iTextures = textureMap.values();
        for (ITexture iTexture : iTextures) {
            iTexture.unload();
        }
        textureMap.clear();
    }

    /**
     * Loads the full map and builds a new config from it. Example: a sliced map with 36 columns
     * and 20 rows is 1152 by 640, which gives 2 by 2 segments of 576 by 320. A non-sliced map is a
     * single segment the size of the whole map. The int casts floor the counts: 40 columns gives
     * 1280 / 576, so only 2 segments. Load and I/O failures surface as an unchecked
     * RuntimeException.
     */
    public TMXTiledMap initTmxTiledMap() throws LomServerCommunicateException {

        try {
            TMXLoader tmxLoader = LomTmxLoader.getInstance().getTmxLoader();

            TMXTiledMap tmxTiledMap;
            if (this.sliced) {
                tmxTiledMap = tmxLoader.loadFromAsset(this.path);
            } else {
                // The map's URL is turned into a local file name, which is opened from the app's
                // private files; try-with-resources closes the stream.
                String assetPath = FileUtils.getLocalString(this.path, activity);
                try (InputStream input = activity.openFileInput(assetPath)) {
                    tmxTiledMap = tmxLoader.load(input);
                }
            }

            this.lomTmxConfig = new LomTmxConfig();

            lomTmxConfig.setTileCols(tmxTiledMap.getTileColumns());
            lomTmxConfig.setTileRows(tmxTiledMap.getTileRows());

            lomTmxConfig.setMapWidth(lomTmxConfig.getTileCols() * TmxConstant.TILE_WIDTH);
            lomTmxConfig.setMapHeight(lomTmxConfig.getTileRows() * TmxConstant.TILE_HEIGHT);

            if (this.sliced) {
                lomTmxConfig.setMapSegWidth(576f);
                lomTmxConfig.setMapSegHeight(320f);
            } else {
                lomTmxConfig.setMapSegWidth(lomTmxConfig.getTileCols() * TmxConstant.TILE_WIDTH);
                lomTmxConfig.setMapSegHeight(lomTmxConfig.getTileRows() * TmxConstant.TILE_HEIGHT);
            }

            lomTmxConfig.setMapSegXSize((int) (lomTmxConfig.getMapWidth() / lomTmxConfig.getMapSegWidth()));
            lomTmxConfig.setMapSegYSize((int) (lomTmxConfig.getMapHeight() / lomTmxConfig.getMapSegHeight()));

            // The container is one segment in size, so only one segment's area is centred in it.
            lomTmxConfig.setMapContainerWidth(lomTmxConfig.getMapSegWidth());
            lomTmxConfig.setMapContainerHeight(lomTmxConfig.getMapSegHeight());

            return tmxTiledMap;
        } catch (TMXLoadException | IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Segments are keyed by asset path. Soft references let the garbage collector reclaim a
     * segment, and a cleared reference is treated as a miss and reloaded.
     */
    private final Map<String, SoftReference<TMXTiledMap>> mapCache = Maps.newHashMap();

    /**
     * Only segments still held in memory are touched. Their layers are detached on the update
     * thread, and the cache entries stay in place.
     */
    public synchronized void resetTmxLayers() {

        for (SoftReference<TMXTiledMap> mapRef : mapCache.values()) {

            if (mapRef.get() != null) {
                final TMXTiledMap tmxMap = mapRef.get();

                activity.runOnUpdateThreadNonNested(new Runnable() {
                    @Override
                    public void run() {
                        for (TMXLayer tmxLayer : tmxMap.getTMXLayers()) {
                            tmxLayer.detachSelf();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the segment at (tileX, tileY), loading and positioning it on a cache miss. In
     * non-sliced mode every coordinate maps to the same whole-map entry.
     */
    public synchronized TMXTiledMap getTmxTiledMap(int tileX, int tileY) throws LomServerCommunicateException {

        String assetPath;
        if (this.sliced) {
            // In file names the column is numbered from 1 and the row from 0.
            assetPath = String.format(this.pathSliceFormat, (tileX + 1), tileY);
        } else {
            assetPath = this.path;
        }

        SoftReference<TMXTiledMap> mapRef = mapCache.get(assetPath);
        TMXTiledMap tmxMap = null;
        if (mapRef != null) {
            tmxMap = mapRef.get();
        }

        if (tmxMap == null) {

            try {
                TMXLoader tmxLoader = LomTmxLoader.getInstance().getTmxLoader();

                TMXTiledMap tmxTiledMap;
                if (this.sliced) {
                    tmxTiledMap = tmxLoader.loadFromAsset(assetPath);
                } else {
                    String localPath = FileUtils.getLocalString(assetPath, activity);
                    try (InputStream input = activity.openFileInput(localPath)) {
                        tmxTiledMap = tmxLoader.load(input);
                    }
                }

                // The fresh map's layers are taken off the map entity, so they are not drawn as
                // its children.
                List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
                for (TMXLayer tmxLayer : tmxLayers) {
                    tmxLayer.detachSelf();
                }

                // Example with a 1152 by 640 map and a 576 by 320 container: for tileX 1, the left
                // edge is 288 - 576 + 576 = 288. For tileY 0, the bottom edge is 160 + 320 - 320 =
                // 160. The centre set below is therefore (576, 320), and each larger tileY moves
                // the segment 320 lower.
                float currentLeftX = (lomTmxConfig.getMapContainerWidth() * 0.5f) - (lomTmxConfig.getMapWidth() * 0.5f) + lomTmxConfig.getMapSegWidth() * tileX;
                float currentBottomY = (lomTmxConfig.getMapContainerHeight() * 0.5f) + (lomTmxConfig.getMapHeight() * 0.5f) - lomTmxConfig.getMapSegHeight() * (tileY + 1);

                tmxTiledMap.setPosition(currentLeftX + lomTmxConfig.getMapSegWidth() * 0.5f, currentBottomY + lomTmxConfig.getMapSegHeight() * 0.5f);
                // Lower columns stack above higher ones, and within a column larger rows stack
                // higher; tileX 1 with tileY 0 gives 9900, and tileX 0 with tileY 3 gives 10003.
                int zIndex = (100 - tileX) * 100 + tileY;
                tmxTiledMap.setZIndex(zIndex);
                mapRef = new SoftReference<TMXTiledMap>(tmxTiledMap);
                mapCache.put(assetPath, mapRef);

                return tmxTiledMap;
            } catch (TMXLoadException | IOException e) {
                throw new RuntimeException(e);
            }
        }

        return tmxMap;
    }

    /**
     * Breadth-first search over eight neighbours, where each move, diagonal or not, counts as one
     * step. It returns a path with the fewest steps and refills pathTiles. A diagonal tile is
     * accepted on its own gid alone. The start tile is never checked for road.
     */
    public PathModifier.Path findPath(LomTMXTile currentTile, LomTMXTile destTile) {

        pathTiles.clear();
        // Both tiles are fetched again from the collision layer, because the destination test
        // compares instances with ==.
        LomTMXTile lomStartTile = collisionLayer.getTMXTile(currentTile.getTileColumn(), currentTile.getTileRow());
        LomTMXTile lomDesTile = collisionLayer.getTMXTile(destTile.getTileColumn(), destTile.getTileRow());

        TMXTilePoint currentPoint = new TMXTilePoint(lomStartTile, null);

        Queue<TMXTilePoint> queue = new LinkedList<TMXTilePoint>();

        queue.add(currentPoint);

        // A tile is marked visited when it is queued, so each tile enters the queue at most once.
        // The fixed neighbour order (up, left, right, down, then diagonals) decides among equally
        // short paths.
        Set<LomTMXTile> visitedTiles = Sets.newHashSet();
        visitedTiles.add(lomStartTile);

        while (!queue.isEmpty()) {

            currentPoint = queue.poll();
            LomTMXTile pointTMXTile = currentPoint.getTmxTile();

            int row = pointTMXTile.getTileRow();
            int col = pointTMXTile.getTileColumn();

            // If the destination is never reached, the queue drains and currentPoint holds the
            // last dequeued point, so the path leads to that tile instead.
            if (pointTMXTile == lomDesTile) {
                break;
            }

            // 上
            LomTMXTile upTile = collisionLayer.getTMXTile(col, row - 1);
            // A null neighbour is skipped, and only tiles whose gid equals ROAD_GID are walkable.
            if (upTile != null) {
                if (upTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(upTile)) {
                    // 上为路径 且未遍历过
                    visit(upTile, currentPoint, queue);
                    visitedTiles.add(upTile);
                }
            }

            // 左
            LomTMXTile leftTile = collisionLayer.getTMXTile(col - 1, row);
            if (leftTile != null) {
                if (leftTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(leftTile)) {
                    // 左为路径 且未遍历过
                    visit(leftTile, currentPoint, queue);
                    visitedTiles.add(leftTile);
                }
            }

            // 右
            LomTMXTile rightTile = collisionLayer.getTMXTile(col + 1, row);
            if (rightTile != null) {
                if (rightTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(rightTile)) {
                    // 右为路径 且未遍历过
                    visit(rightTile, currentPoint, queue);
                    visitedTiles.add(rightTile);
                }
            }

            // 下
            LomTMXTile downTile = collisionLayer.getTMXTile(col, row + 1);
            if (downTile != null) {
                if (downTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(downTile)) {
                    // 下为路径 且未遍历过
                    visit(downTile, currentPoint, queue);
                    visitedTiles.add(downTile);
                }
            }

            // 左上
            LomTMXTile leftUpTile = collisionLayer.getTMXTile(col - 1, row - 1);
            if (leftUpTile != null) {
                if (leftUpTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(leftUpTile)) {
                    // 左上为路径 且未遍历过
                    visit(leftUpTile, currentPoint, queue);
                    visitedTiles.add(leftUpTile);
                }
            }

            // 右上
            LomTMXTile rightUpTile = collisionLayer.getTMXTile(col + 1, row - 1);
            if (rightUpTile != null) {
                if (rightUpTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(rightUpTile)) {
                    // 右上为路径 且未遍历过
                    visit(rightUpTile, currentPoint, queue);
                    visitedTiles.add(rightUpTile);
                }
            }

            // 左下
            LomTMXTile leftDownTile = collisionLayer.getTMXTile(col - 1, row + 1);
            if (leftDownTile != null) {
                if (leftDownTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(leftDownTile)) {
                    // 左下为路径 且未遍历过
                    visit(leftDownTile, currentPoint, queue);
                    visitedTiles.add(leftDownTile);
                }
            }

            // 右下
            LomTMXTile rightDownTile = collisionLayer.getTMXTile(col + 1, row + 1);
            if (rightDownTile != null) {
                if (rightDownTile.getGid() == TmxConstant.ROAD_GID && !visitedTiles.contains(rightDownTile)) {
                    // 右下为路径 且未遍历过
                    visit(rightDownTile, currentPoint, queue);
                    visitedTiles.add(rightDownTile);
                }
            }
        }

        // The tiles are pushed from the end back along the predecessors, so popping the stack
        // yields them start first. Example: with the chain A to B to C, the pushes are C, B, A and
        // the pops are A, B, C. If the start equals the destination, the path has one point.
        Stack<LomTMXTile> stack = new Stack<LomTMXTile>();
        stack.push(currentPoint.getTmxTile());

        while (currentPoint.getPredecessor() != null) {
            currentPoint = currentPoint.getPredecessor();
            stack.push(currentPoint.getTmxTile());

            if (currentPoint.getTmxTile() == lomStartTile) {
                break;
            }
        }

        PathModifier.Path path = new PathModifier.Path(stack.size());

        while (!stack.isEmpty()) {
            LomTMXTile pathTMXTile = stack.pop();
            pathTiles.add(pathTMXTile);
            // The tile's layer coordinate plus the hero offset gives a map position, which mapX
            // and mapY convert into container coordinates.
            float pathToX = this.mapX(collisionLayer.getTileX(pathTMXTile.getTileColumn()) + TmxConstant.HERO_OFFSET_X);
            float pathToY = this.mapY(collisionLayer.getTileY(pathTMXTile.getTileRow()) + TmxConstant.HERO_OFFSET_Y);
            path.to(pathToX, pathToY);
        }
        return path;
    }

    /**
     * Links the tile to the node it was reached from, so the path can later be rebuilt backwards.
     */
    private void visit(LomTMXTile pointTmxTile, TMXTilePoint predecessor, Queue<TMXTilePoint> queue) {
        TMXTilePoint visitPoint = new TMXTilePoint(pointTmxTile, predecessor);
        queue.add(visitPoint);
    }

    /**
     * Returns the live list that the last findPath call refilled; the next call clears it.
     */
    public List<LomTMXTile> getPathTiles() {
        return pathTiles;
    }

    public LomTMXLayer getCollisionLayer() {
        return collisionLayer;
    }

    public LomQuestMapContainer getMapContainer() {
        return mapContainer;
    }

    public boolean isSliced() {
        return sliced;
    }

    public LomTmxConfig getLomTmxConfig() {
        return lomTmxConfig;
    }

    /**
     * Every later coordinate conversion and segment placement uses the replacement config.
     */
    public void setLomTmxConfig(LomTmxConfig lomTmxConfig) {
        this.lomTmxConfig = lomTmxConfig;
    }

    /**
     * Moves an entity placed in whole-map coordinates into container coordinates.
     */
    public void repositionFromMapToContainer(IEntity entity) {
        float x = this.mapX(entity.getX());
        float y = this.mapY(entity.getY());
        entity.setPosition(x, y);
    }

    /**
     * Centres the map on the container: with a map 1152 wide and a container 576 wide, x becomes x
     * - 288.
     */
    public float mapX(float x) {
        return x - (lomTmxConfig.getMapWidth() * 0.5f) + (lomTmxConfig.getMapContainerWidth() * 0.5f);
    }

    public float mapY(float y) {
        return y - (lomTmxConfig.getMapHeight() * 0.5f) + (lomTmxConfig.getMapContainerHeight() * 0.5f);
    }

    /**
     * Exact inverse of mapX: with the same sizes, x becomes x + 288.
     */
    public float revertX(float x) {
        return x - (lomTmxConfig.getMapContainerWidth() * 0.5f) + (lomTmxConfig.getMapWidth() * 0.5f);
    }

    /**
     * Exact inverse of mapY, using heights.
     */
    public float revertY(float y) {
        return y - (lomTmxConfig.getMapContainerHeight() * 0.5f) + (lomTmxConfig.getMapHeight() * 0.5f);
    }

}
