/*
 * Stand-in for the 2D game engine's resolution policy (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.options.resolutionpolicy;

/**
 * How the render surface is sized within the screen. Kept only, since nothing is drawn.
 */
public interface IResolutionPolicy {
}
