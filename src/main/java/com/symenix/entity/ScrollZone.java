/*
 * Tracks a list of rows, their total height and the current scroll offset. attachRow, addFirst and
 * detachRows update all three. scrollBy moves the children by the change in offset after clamping
 * it. The touch area feeds touch events to a SurfaceScrollDetector. The detector's callbacks call
 * scrollBy and set the scrolling flag that decides whether the area consumes an event. When a drag
 * ends at the bottom, the listener is told.
 */
package com.symenix.entity;

import com.symenix.util.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.clip.ClipEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A clipped area whose rows are stacked from its top down and scroll up and down together. The
 * rows are the zone's own children, and a drag moves every child but the touch area, so an entity
 * attached to the zone beside the rows scrolls with them. The scene registers the touch area that
 * createTouchArea makes; a drag on it scrolls, a plain tap passes on to the touch areas in the rows.
 */
public class ScrollZone extends ClipEntity {

	/**
	 * Told when a drag ends with the last row scrolled fully into view.
	 */
	public interface ScrollListener {
		public void onUpdate();
	}

	/**
	 * Needed to build the touch area's rectangle.
	 */
	private final VertexBufferObjectManager vbom;
	/**
	 * Kept in top-to-bottom order. The list tracks only rows, while scrolling moves every child.
	 */
	private final List<IEntity> rows = new ArrayList<IEntity>();
	/**
	 * Excluded from scrolling, so it stays where it was placed.
	 */
	private IEntity touchArea;
	private ScrollListener bottomReachListener;
	/**
	 * Total height of the rows.
	 */
	private float rowsHeight;
	/**
	 * How far the rows are moved up from their place, from 0 (first row at the top) to the rows'
	 * height beyond the zone's.
	 */
	private float offsetY;
	/**
	 * True once the current press has turned into a drag. It decides whether the touch area
	 * consumes the event.
	 */
	private boolean scrolling;

	public ScrollZone(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager vbom) {
		super(pX, pY, pWidth, pHeight);
		this.vbom = vbom;
	}

	/**
	 * Makes the invisible area, placed in the zone's coordinates, that turns drags into scrolling.
	 * The caller registers it with the scene.
	 */
	public IEntity createTouchArea(float pX, float pY, float pWidth, float pHeight) {
		final ScrollDetector scrollDetector = new SurfaceScrollDetector(new ScrollDetector.IScrollDetectorListener() {
			@Override
			public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
				// Marks the press as a drag, so the area consumes the following moves and the
				// release.
				scrolling = true;
				// The detector's y distance is negated before it is used as the change in offset.
				scrollBy(-pDistanceY);
			}

			@Override
			public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
				scrollBy(-pDistanceY);
			}

			@Override
			public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
				scrollBy(-pDistanceY);
				// Checked after the last move. Rows shorter than the zone give a maximum offset of
				// 0, so every finished drag calls the listener.
				if (bottomReachListener != null && offsetY >= getMaxOffsetY()) {
					bottomReachListener.onUpdate();
				}
			}
		});
		touchArea = new Rectangle(pX, pY, pWidth, pHeight, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Every event goes to the detector first, the press included, so it knows where a
				// drag starts.
				scrollDetector.onTouchEvent(pSceneTouchEvent);
				// The press is left to the buttons and cards in the rows; after it only a drag is
				// taken, so a tap's release reaches them too.
				if (pSceneTouchEvent.isActionDown()) {
					scrolling = false;
					return false;
				}
				// Read before the reset, so the release that ends a drag is still consumed and
				// does not count as a tap on a row.
				boolean handled = scrolling;
				if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
					scrolling = false;
				}
				return handled;
			}
		};
		// Drawn fully transparent; the rectangle is there only for its touch handling.
		touchArea.setAlpha(0f);
		// Attached as a child so it is placed in the zone's coordinates; scrollBy skips it.
		attachChild(touchArea);
		return touchArea;
	}

	public void setBottomReachListener(ScrollListener bottomReachListener) {
		this.bottomReachListener = bottomReachListener;
	}

	/**
	 * Puts the row under the last one, centred across the zone.
	 */
	public void attachRow(IEntity row) {
		// y is the row's centre, with y growing upward from the zone's bottom. Example: in a zone
		// 400 high at offset 0, a first row 100 high goes at 400 - 0 - 50 = 350, and a second at
		// 400 - 100 - 50 = 250. Adding offsetY keeps a new row in line with rows already scrolled
		// up.
		row.setPosition(mWidth * 0.5f, mHeight + offsetY - rowsHeight - row.getHeight() * 0.5f);
		rows.add(row);
		rowsHeight += row.getHeight();
		attachChild(row);
	}

	/**
	 * Puts the row above the first one and moves the others down by its height, then calls the
	 * callback.
	 */
	public void addFirst(IEntity row, ICallback callback) {
		float rowHeight = row.getHeight();
		// Only the rows shift down, not the other children.
		for (IEntity existingRow : rows) {
			existingRow.setY(existingRow.getY() - rowHeight);
		}
		// The new row's centre sits half its height below the content's current top.
		row.setPosition(mWidth * 0.5f, mHeight + offsetY - rowHeight * 0.5f);
		rows.add(0, row);
		rowsHeight += rowHeight;
		attachChild(row);
		// The callback runs synchronously once the row is attached. The offset is unchanged, so
		// the old rows appear moved down by the new row's height.
		callback.onCallback();
	}

	/**
	 * Removes every row and scrolls back to the top.
	 */
	public void detachRows() {
		for (IEntity row : rows) {
			row.detachSelf();
		}
		rows.clear();
		// Zeroed before the scroll, so the maximum offset is 0 and scrollBy(-offsetY) brings the
		// offset back to 0. Any remaining children move back by the same amount.
		rowsHeight = 0;
		scrollBy(-offsetY);
	}

	private float getMaxOffsetY() {
		// Zero when the rows fit, so such a zone never scrolls.
		return Math.max(0, rowsHeight - mHeight);
	}

	/**
	 * Moves the content up by dy (down when negative), kept between the first row at the top and
	 * the last row at the bottom.
	 */
	private void scrollBy(float dy) {
		// Example: a zone 400 high with rows 600 high can scroll from 0 to 200. From 150, a change
		// of +100 is clamped to 200, so the content moves only 50.
		float newOffsetY = Math.max(0, Math.min(getMaxOffsetY(), offsetY + dy));
		float moved = newOffsetY - offsetY;
		// At a limit nothing moves, so the children are left alone.
		if (moved == 0) {
			return;
		}
		offsetY = newOffsetY;
		// Every child but the touch area moves, both the rows and anything attached beside them.
		for (int i = 0; i < getChildCount(); i++) {
			IEntity child = getChildByIndex(i);
			if (child != touchArea) {
				child.setY(child.getY() + moved);
			}
		}
	}
}
