/*
 * An entity that also holds one TMXLayer reference through plain accessors, with no behaviour of
 * its own.
 */
package com.symenix.engine.tmx;

import org.andengine.entity.Entity;
import org.andengine.extension.tmx.TMXLayer;

public class LomTmxLayerContainer extends Entity {
    private TMXLayer tmxLayer;

    public TMXLayer getTmxLayer() {
        return tmxLayer;
    }

    public void setTmxLayer(TMXLayer tmxLayer) {
        this.tmxLayer = tmxLayer;
    }
}
