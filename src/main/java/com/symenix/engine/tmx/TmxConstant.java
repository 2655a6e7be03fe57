/*
 * Tile size in pixels, the hero's draw offset within a tile (16 and 50), and the gid that findPath
 * treats as road.
 */
package com.symenix.engine.tmx;

public interface TmxConstant {

    public static final float TILE_WIDTH = 32;
    public static final float TILE_HEIGHT = 32;
    public static final float HERO_OFFSET_X = TILE_WIDTH * 0.5f;
    public static final float HERO_OFFSET_Y = TILE_HEIGHT * 0.5f + 34;
    public static final int ROAD_GID = 0;
}
