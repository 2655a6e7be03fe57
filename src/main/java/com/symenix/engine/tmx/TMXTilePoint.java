/*
 * An immutable search node that pairs a tile with the node it was reached from; following
 * predecessors back until null rebuilds a path.
 */
package com.symenix.engine.tmx;

public class TMXTilePoint {

    private final LomTMXTile tmxTile;

    private final TMXTilePoint predecessor;

    public TMXTilePoint(final LomTMXTile pTmxTile, final TMXTilePoint pPredecessor) {
        this.tmxTile = pTmxTile;
        this.predecessor = pPredecessor;
    }

    public LomTMXTile getTmxTile() {
        return tmxTile;
    }

    public TMXTilePoint getPredecessor() {
        return predecessor;
    }


}
