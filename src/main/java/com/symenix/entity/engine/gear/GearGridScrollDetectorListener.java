/*
 * Lets the player drag a gear sprite out of its equip grid in the gear equip scene.
 * onScrollStarted finds the grid whose sprite contains the touch point and raises that sprite;
 * onScroll moves it by each scroll distance; onScrollFinished either returns the gear to the album
 * or snaps the sprite back to its grid. The three callbacks share movingGearGrid, which is set at
 * start and cleared at finish. Each callback also records its phase on the LomScrollDetector, and
 * the touch area reads that phase.
 */
package com.symenix.entity.engine.gear;

import com.symenix.GameActivity;
import com.symenix.constant.SoundEnum;
import com.symenix.entity.gear.Gear;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;
import com.symenix.scene.GearEquipScene;
import com.symenix.util.LomSoundManager;
import com.symenix.util.SpriteUtils;

import java.util.Map;

import org.andengine.input.touch.detector.ScrollDetector;

public class GearGridScrollDetectorListener implements ScrollDetector.IScrollDetectorListener {
	protected final GearEquipScene gearEquipScene;
	protected final GameActivity activity;
	protected final Map<Gear.GearType, GearGrid[]> gearGridMap;
	protected float initPointerID;
	protected GearAlbum gearAlbum;
	/**
	 * Grid whose sprite is being dragged. It is null when no drag is under way, and then onScroll
	 * and onScrollFinished do nothing.
	 */
	protected GearGrid movingGearGrid;

	public GearGridScrollDetectorListener(GearEquipScene gearEquipScene, GearAlbum gearAlbum) {
		this.gearEquipScene = gearEquipScene;
		this.activity = gearEquipScene.getActivity();
		this.gearGridMap = gearEquipScene.getGearGridMap();
		this.gearAlbum = gearAlbum;
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// The cast requires the detector to be a LomScrollDetector; any other ScrollDetector fails
		// here with a ClassCastException.
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Started);
		// The start point comes from the event stored on the detector by the touch area, not from
		// the distances passed in.
		final float startX = scrollDetector.getSceneTouchEvent().getX();
		final float startY = scrollDetector.getSceneTouchEvent().getY();

		for (GearGrid[] gearGrids : gearGridMap.values()) {
			for (GearGrid gearGrid : gearGrids) {
				GearSprite gearSprite = gearGrid.getGearSprite();
				if (gearSprite != null && gearSprite.contains(startX, startY)) {
					this.movingGearGrid = gearGrid;
					// Raised to 150 so the dragged sprite sorts above its neighbours while it
					// moves; onScrollFinished puts it back to 10. sortChildren is called so the
					// new z-index takes effect.
					gearSprite.setZIndex(150);
					gearEquipScene.sortChildren();
					break;
				}
			}
		}
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Scrolling);

		if (movingGearGrid != null && movingGearGrid.getGearSprite() != null) {
			GearSprite movingGearSprite = movingGearGrid.getGearSprite();
			movingGearSprite.setX(movingGearSprite.getX() + pDistanceX);
			movingGearSprite.setY(movingGearSprite.getY() - pDistanceY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Finished);

		if (movingGearGrid != null && movingGearGrid.getGearSprite() != null) {
			final GearSprite movingGearSprite = movingGearGrid.getGearSprite();
			// Example: with the grid's outer X at 300, a drop at X 351 is past 350 and returns the
			// gear to the album. A drop at 340 snaps the sprite back to (300, outer Y).
			if (movingGearSprite.getX() > SpriteUtils.toContainerOuterX(movingGearGrid) + 50f) {
				gearAlbum.revertGearToAlbum(movingGearSprite.getGear());
				gearEquipScene.onGridCardsChange(0, BaseCardPackScene.GridChangeAction.Remove);
				movingGearGrid.setGearSprite(null);
				LomSoundManager.getInstance().play(SoundEnum.GEAR_DROP);
				// Detaching the sprite waits for the update thread. The sprite is held in a final
				// local because movingGearGrid is cleared below, before this task runs.
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						gearEquipScene.unregisterTouchArea(movingGearSprite);
						movingGearSprite.detachSelf();
					}
				});
			} else {
				movingGearSprite.setX(SpriteUtils.toContainerOuterX(movingGearGrid));
				movingGearSprite.setY(SpriteUtils.toContainerOuterY(movingGearGrid));
			}
			movingGearSprite.setZIndex(10);
			gearEquipScene.sortChildren();
			movingGearGrid = null;
		}
	}
}
