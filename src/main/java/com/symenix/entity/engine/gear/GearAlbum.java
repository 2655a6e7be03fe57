/*
 * Holds the gear sprites shown in the album and lays them out in two columns, grouped by gear
 * type. Adding a sprite attaches it, registers it as a scene touch area and redoes the layout.
 * Removing a sprite unregisters it and redoes the layout, but detaching it is left to the caller.
 * It also carries state that the scroll listener and touch area share: the focused sprite, the
 * touch area, and whether a scroll is in progress.
 */
package com.symenix.entity.engine.gear;

import com.google.common.collect.Lists;
import com.symenix.entity.gear.Gear;
import com.symenix.scene.GearEquipScene;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;

public class GearAlbum extends Rectangle {

	public static final float GEAR_WIDTH = 150.0f;
	public static final float GEAR_HEIGHT = 150.0f;
	
	private static final float GAP = 5.0f;
	
	/**
	 * Kept in layout order after each repositionGears call: index 0 is the top-left sprite and the
	 * last index is the lowest one.
	 */
	private final List<GearSprite> gearSprites = Lists.newArrayList();
	
	private final GearEquipScene gearEquipScene;
	private GearSprite focusedGear;
	private Rectangle touchArea;
	private boolean isScrolling;
	
	
	public GearAlbum(float pX, float pY, float pWidth, float pHeight, GearEquipScene gearEquipScene) {
		super(pX, pY, pWidth, pHeight, gearEquipScene.getVbom());
		this.gearEquipScene = gearEquipScene;
	}
	
	
	public void removedGear(GearSprite removedGearSprite) {
		gearSprites.remove(removedGearSprite);
		gearEquipScene.unregisterTouchArea(removedGearSprite);
		repositionGears();
	}
	
	public void addGear(GearSprite gearSprite) {
		gearSprites.add(gearSprite);
		attachChild(gearSprite);
		gearEquipScene.registerTouchArea(gearSprite);
		// Unregistering and then re-registering the album touch area puts its registration after
		// the gear sprite just registered. This step runs later, on the update thread.
		gearEquipScene.getActivity().runOnUpdateThreadNonNested(new Runnable() {
			@Override
			public void run() {
				if(touchArea != null) {
					gearEquipScene.unregisterTouchArea(touchArea);
					gearEquipScene.registerTouchArea(touchArea);
				}
			}
		});
		
		repositionGears();
	}
	
	public void repositionGears() {
		// Collections.sort is stable, so sprites with equal gear types keep the order in which
		// they were added.
		Collections.sort(gearSprites, new Comparator<GearSprite>() {
			@Override
			public int compare(GearSprite lhs, GearSprite rhs) {
				Gear.GearType lhsGearType = lhs.getGear().getGearType();
				Gear.GearType rhsGearType = rhs.getGear().getGearType();
				return lhsGearType.compareTo(rhsGearType);
			}
		});
		
		float albumHeight = getHeight();
		// Starts half a gear above the top edge, and each even index steps down one row of 155
		// (GEAR_HEIGHT plus GAP). With height 400: i=0 lands at (75, 320), i=1 at (230, 320) and
		// i=2 at (75, 165).
		float gearY = albumHeight + GEAR_HEIGHT * 0.5f;
		
		for(int i = 0; i < gearSprites.size(); i ++) { 
			float xPosition = 75.0f;
			
			if(i % 2 == 0) {
				xPosition = 75.0f;
			} else {
				xPosition = 230.0f;
			}
			if(i % 2 == 0) {
				gearY = gearY - GEAR_HEIGHT - GAP;
			}
			
			GearSprite gearSprite = gearSprites.get(i);
			gearSprite.setPosition(xPosition, gearY);
		}
	}


	public void revertGearToAlbum(Gear gear) {
		GearSprite gearSprite = gearEquipScene.createAlbumGearSprite(gear);
		addGear(gearSprite);
	}
	

	public Rectangle getTouchArea() {
		return touchArea;
	}


	public void setTouchArea(Rectangle touchArea) {
		this.touchArea = touchArea;
	}
	

	public boolean isScrolling() {
		return isScrolling;
	}


	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}


	public GearSprite getFocusedGear() {
		return focusedGear;
	}


	public void setFocusedGear(GearSprite focusedGear) {
		this.focusedGear = focusedGear;
	}


	public List<GearSprite> getGearSprites() {
		return gearSprites;
	}
	
}
