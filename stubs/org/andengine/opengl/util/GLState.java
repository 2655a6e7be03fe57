/*
 * Stand-in for the 2D game engine's GL state (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.util;

/**
 * Handed to textures when they are written "to hardware"; carries nothing here.
 */
public class GLState {
}
