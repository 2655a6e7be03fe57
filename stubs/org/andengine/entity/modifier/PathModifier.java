/*
 * Stand-in for the 2D game engine's path modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;
import org.andengine.util.modifier.IModifier;

/**
 * Moves the entity along the points of a path, at an even speed: each segment takes a share of the
 * duration that matches its share of the path's length. The path listener hears when the walk
 * starts, when each waypoint is started and finished (the last point is reported as started once
 * the walk reaches it), and when the walk ends.
 */
public class PathModifier extends BaseModifier<IEntity> implements IEntityModifier {
	private final float mDuration;
	private final Path mPath;
	private final IPathModifierListener mPathModifierListener;
	private final SequenceEntityModifier mSequence;
	private boolean mStarted;

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pEntityModifierListener, final IPathModifierListener pPathModifierListener) {
		super(pEntityModifierListener);
		this.mDuration = pDuration;
		this.mPath = pPath;
		this.mPathModifierListener = pPathModifierListener;

		final int segmentCount = Math.max(0, pPath.getSize() - 1);
		final IEntityModifier[] moves = new IEntityModifier[segmentCount];
		final float length = pPath.getLength();
		final float[] xs = pPath.getCoordinatesX();
		final float[] ys = pPath.getCoordinatesY();
		for (int i = 0; i < segmentCount; i++) {
			final float segmentLength = pPath.getSegmentLength(i);
			final float segmentDuration = (length > 0) ? pDuration * segmentLength / length : pDuration / segmentCount;
			final int waypointIndex = i;
			moves[i] = new MoveModifier(segmentDuration, xs[i], ys[i], xs[i + 1], ys[i + 1], new IEntityModifierListener() {
				@Override
				public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pEntity) {
					if (PathModifier.this.mPathModifierListener != null) {
						PathModifier.this.mPathModifierListener.onPathWaypointStarted(PathModifier.this, pEntity, waypointIndex);
					}
				}

				@Override
				public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pEntity) {
					if (PathModifier.this.mPathModifierListener != null) {
						PathModifier.this.mPathModifierListener.onPathWaypointFinished(PathModifier.this, pEntity, waypointIndex);
					}
				}
			});
		}
		// With fewer than two points the walk is a plain delay of the whole duration, with the
		// entity placed at the first point if there is one; the engine's path modifier throws
		// instead, since it needs at least two waypoints.
		this.mSequence = (segmentCount > 0) ? new SequenceEntityModifier(moves) : new SequenceEntityModifier(new DelayModifier(pDuration));
	}

	@Override
	public PathModifier deepCopy() {
		return new PathModifier(this.mDuration, new Path(this.mPath), null, this.mPathModifierListener);
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mPath.getSize() > 0) {
				pEntity.setPosition(this.mPath.getCoordinatesX()[0], this.mPath.getCoordinatesY()[0]);
			}
			this.onModifierStarted(pEntity);
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathStarted(this, pEntity);
			}
		}
		final float used = this.mSequence.onUpdate(pSecondsElapsed, pEntity);
		if (this.mSequence.isFinished()) {
			this.mFinished = true;
			if (this.mPathModifierListener != null) {
				if (this.mPath.getSize() > 1) {
					this.mPathModifierListener.onPathWaypointStarted(this, pEntity, this.mPath.getSize() - 1);
				}
				this.mPathModifierListener.onPathFinished(this, pEntity);
			}
			this.onModifierFinished(pEntity);
		}
		return used;
	}

	@Override
	public void reset() {
		this.mFinished = false;
		this.mStarted = false;
		this.mSequence.reset();
	}

	public static interface IPathModifierListener {
		public void onPathStarted(final PathModifier pPathModifier, final IEntity pEntity);

		public void onPathWaypointStarted(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex);

		public void onPathWaypointFinished(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex);

		public void onPathFinished(final PathModifier pPathModifier, final IEntity pEntity);
	}

	/**
	 * Points added with to(x, y), up to the capacity given when it was made.
	 */
	public static class Path {
		private final float[] mCoordinatesX;
		private final float[] mCoordinatesY;
		private int mIndex;

		public Path(final int pCapacity) {
			this.mCoordinatesX = new float[pCapacity];
			this.mCoordinatesY = new float[pCapacity];
		}

		public Path(final Path pPath) {
			this.mCoordinatesX = pPath.mCoordinatesX.clone();
			this.mCoordinatesY = pPath.mCoordinatesY.clone();
			this.mIndex = pPath.mIndex;
		}

		public Path to(final float pX, final float pY) {
			if (this.mIndex >= this.mCoordinatesX.length) {
				throw new IllegalStateException("Path is full: capacity " + this.mCoordinatesX.length);
			}
			this.mCoordinatesX[this.mIndex] = pX;
			this.mCoordinatesY[this.mIndex] = pY;
			this.mIndex++;
			return this;
		}

		public float[] getCoordinatesX() {
			return this.mCoordinatesX;
		}

		public float[] getCoordinatesY() {
			return this.mCoordinatesY;
		}

		/**
		 * Number of points added so far.
		 */
		public int getSize() {
			return this.mIndex;
		}

		public float getLength() {
			float length = 0;
			for (int i = 0; i < this.mIndex - 1; i++) {
				length += this.getSegmentLength(i);
			}
			return length;
		}

		public float getSegmentLength(final int pSegmentIndex) {
			final float dX = this.mCoordinatesX[pSegmentIndex + 1] - this.mCoordinatesX[pSegmentIndex];
			final float dY = this.mCoordinatesY[pSegmentIndex + 1] - this.mCoordinatesY[pSegmentIndex];
			return (float) Math.sqrt(dX * dX + dY * dY);
		}
	}
}
