/*
 * Stand-in for the 2D game engine's animated sprite (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A sprite on a tiled region that shows one tile at a time. animate(...) steps through tiles as
 * game time passes, each frame lasting its duration in milliseconds, once or in a loop.
 */
public class AnimatedSprite extends Sprite {
	public static final int LOOP_CONTINUOUS = -1;

	private final ITiledTextureRegion mTiledTextureRegion;
	private int mCurrentTileIndex;

	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mCurrentFrameIndex;
	private double mFrameProgressMilliseconds;
	private int mInitialLoopCount;
	private int mRemainingLoopCount;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTiledTextureRegion.getWidth(), pTiledTextureRegion.getHeight(), pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
		this.mTiledTextureRegion = pTiledTextureRegion;
	}

	public int getTileCount() {
		return this.mTiledTextureRegion.getTileCount();
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= this.getTileCount()) {
			throw new IndexOutOfBoundsException("Tile " + pCurrentTileIndex + " of " + this.getTileCount());
		}
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	/**
	 * Loops over all tiles, each shown for the given milliseconds.
	 */
	public void animate(final long pFrameDurationEach) {
		this.animate(pFrameDurationEach, true);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop) {
		this.animate(pFrameDurationEach, pLoop, null);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		this.animate(pFrameDurationEach, 0, this.getTileCount() - 1, pLoop, pAnimationListener);
	}

	/**
	 * Steps through the tiles firstTileIndex to lastTileIndex (both included).
	 */
	public void animate(final long pFrameDurationEach, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		this.animate(pFrameDurationEach, pFirstTileIndex, pLastTileIndex, pLoop, null);
	}

	private void animate(final long pFrameDurationEach, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop, final IAnimationListener pAnimationListener) {
		final int frameCount = pLastTileIndex - pFirstTileIndex + 1;
		final long[] frameDurations = new long[frameCount];
		final int[] frames = new int[frameCount];
		for (int i = 0; i < frameCount; i++) {
			frameDurations[i] = pFrameDurationEach;
			frames[i] = pFirstTileIndex + i;
		}
		this.animate(frameDurations, frames, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	/**
	 * Steps through the tiles firstTileIndex to lastTileIndex, each with its own duration.
	 */
	public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		final int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		this.animate(pFrameDurations, frames, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	/**
	 * @param pLoopCount how many more times to play after the first, or LOOP_CONTINUOUS.
	 */
	public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount, final IAnimationListener pAnimationListener) {
		if (pFrameDurations.length != pFrames.length || pFrames.length == 0) {
			throw new IllegalArgumentException("Frame durations and frames must be of the same, non-zero length.");
		}
		this.mFrameDurations = pFrameDurations;
		this.mFrames = pFrames;
		this.mInitialLoopCount = pLoopCount;
		this.mRemainingLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mCurrentFrameIndex = 0;
		this.mFrameProgressMilliseconds = 0;
		this.mAnimationRunning = true;
		this.setCurrentTileIndex(pFrames[0]);
		if (pAnimationListener != null) {
			pAnimationListener.onAnimationStarted(this, pLoopCount);
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (this.mAnimationRunning) {
			this.advanceAnimation(pSecondsElapsed * 1000d);
		}
	}

	private void advanceAnimation(final double pMilliseconds) {
		long totalDuration = 0;
		for (final long frameDuration : this.mFrameDurations) {
			totalDuration += frameDuration;
		}
		if (totalDuration <= 0) {
			return;
		}
		this.mFrameProgressMilliseconds += pMilliseconds;
		while (this.mAnimationRunning && this.mFrameProgressMilliseconds >= this.mFrameDurations[this.mCurrentFrameIndex]) {
			this.mFrameProgressMilliseconds -= this.mFrameDurations[this.mCurrentFrameIndex];
			final int oldFrameIndex = this.mCurrentFrameIndex;
			int newFrameIndex = oldFrameIndex + 1;
			if (newFrameIndex >= this.mFrames.length) {
				if (this.mRemainingLoopCount == LOOP_CONTINUOUS || this.mRemainingLoopCount > 0) {
					if (this.mRemainingLoopCount != LOOP_CONTINUOUS) {
						this.mRemainingLoopCount--;
					}
					newFrameIndex = 0;
					if (this.mAnimationListener != null) {
						this.mAnimationListener.onAnimationLoopFinished(this, this.mRemainingLoopCount, this.mInitialLoopCount);
					}
				} else {
					this.mAnimationRunning = false;
					if (this.mAnimationListener != null) {
						this.mAnimationListener.onAnimationFinished(this);
					}
					break;
				}
			}
			this.mCurrentFrameIndex = newFrameIndex;
			this.setCurrentTileIndex(this.mFrames[newFrameIndex]);
			if (this.mAnimationListener != null) {
				this.mAnimationListener.onAnimationFrameChanged(this, oldFrameIndex, newFrameIndex);
			}
		}
	}

	public static interface IAnimationListener {
		public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount);

		public void onAnimationFrameChanged(final AnimatedSprite pAnimatedSprite, final int pOldFrameIndex, final int pNewFrameIndex);

		public void onAnimationLoopFinished(final AnimatedSprite pAnimatedSprite, final int pRemainingLoopCount, final int pInitialLoopCount);

		public void onAnimationFinished(final AnimatedSprite pAnimatedSprite);
	}
}
