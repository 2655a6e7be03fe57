/*
 * Stand-in for the 2D game engine's vertex buffer manager (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.vbo;

/**
 * Passed to every drawable entity; holds nothing since nothing is drawn.
 */
public class VertexBufferObjectManager {
}
