/*
 * Stand-in for the 2D game engine's ratio resolution policy (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.options.resolutionpolicy;

/**
 * Would keep the surface at the width-to-height ratio; nothing is drawn here.
 */
public class RatioResolutionPolicy implements IResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
