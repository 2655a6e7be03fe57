/*
 * Turns touches on the gear album into two gestures: a mostly horizontal drag that starts on the
 * focused gear equips that gear into a grid slot, and a mostly vertical drag scrolls the album
 * between fixed bounds. onScrollStarted picks the gesture from the start point and the first
 * distances, and creates a dragged copy sprite for a drag. onScroll moves either the copy or the
 * album. onScrollFinished drops the copy into a slot with an animated move, or sends it back
 * through revertGear. The scrollable flag blocks new input while those animations run.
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

import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.util.modifier.IModifier;

public class GearAlbumScrollDetectorListener implements ScrollDetector.IScrollDetectorListener {

	/**
	 * Scene-space Y bounds for scrolling: an upward move stops with the last sprite pinned at
	 * bottomY, and a downward move stops with the first sprite pinned at topY.
	 */
	protected float topY = 565.0f;
	protected float bottomY = 75.0f;
	
	/**
	 * False while a drop or revert animation runs; the scroll callbacks ignore input until a
	 * modifier listener sets it back to true.
	 */
	protected boolean scrollable = true;
	
	protected final GearEquipScene gearEquipScene;
	protected final GameActivity activity;
	protected final GearAlbum gearAlbum;
	
	/**
	 * Start-of-gesture values recorded by onScrollStarted. The later callbacks check them again,
	 * so a gesture counts as a drag only for the same pointer, starting inside the focused gear
	 * and moving mostly sideways.
	 */
	protected float initPointerID;
	protected float initX;
	protected float initY;
	protected float initDistanceX;
	protected float initDistanceY;

	/**
	 * The dragged copy. It is set when a drag starts and cleared once its drop animation is
	 * registered or its revert animation ends.
	 */
	protected GearSprite copyGearSprite;
	
	public GearAlbumScrollDetectorListener(GearEquipScene gearEquipScene, GearAlbum gearAlbum) {
		this.gearEquipScene = gearEquipScene;
		this.activity = gearEquipScene.getActivity();
		this.gearAlbum = gearAlbum;
	}

	
	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// Set even when the album is empty, so GearAlbumTouchArea consumes the release that ends
		// this gesture.
		gearAlbum.setScrolling(true);
		initPointerID = pPointerID;
		
		if(gearAlbum.getChildCount() == 0) {
			return;
		}
		
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		TouchEvent touchEvent = scrollDetector.getSceneTouchEvent();
		initX = touchEvent.getX();
		initY = touchEvent.getY();
		initDistanceX = pDistanceX;
		initDistanceY = pDistanceY;
		GearSprite focusedGearSprite = gearAlbum.getFocusedGear();
		// A drag needs scrolling enabled, a focused gear, a start point inside it and |dx| > |dy|;
		// a tie counts as vertical. Any other gesture is handled by onScroll as a scroll.
		if(!scrollable || focusedGearSprite == null
				|| !focusedGearSprite.contains(initX, initY)
				|| Math.abs(initDistanceX) <= Math.abs(initDistanceY)
		) {
			return;
		}
		
		//Alpha the focused gear sprite. 透明当前触摸的理智装备
		focusedGearSprite.setAlpha(0.4f);
		Gear focusedGear = focusedGearSprite.getGear();
		//显示拖动的理智装备
		copyGearSprite = gearEquipScene.createGridGearSprite(focusedGear);
		// The copy is attached to the scene rather than the album, so it starts at the focused
		// sprite's position converted to the album's outer coordinates.
		copyGearSprite.setPosition(SpriteUtils.toContainerOuterX(focusedGearSprite), SpriteUtils.toContainerOuterY(focusedGearSprite));
		gearEquipScene.attachChild(copyGearSprite);
		//让对应的格子获得光圈可视
		GearGrid[] gearGrids = gearEquipScene.getGearGrids(focusedGear.getGearType());
		for(GearGrid gearGrid : gearGrids) {
			gearGrid.setFocus(true);
		}
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		if(gearAlbum.getChildCount() == 0 || !scrollable) {
			return;
		}

		// Uses the same test as onScrollStarted; while it holds, the copy follows the finger and
		// the album does not scroll.
		GearSprite focusedGearSprite = gearAlbum.getFocusedGear();
		//拖动那个正在移动的裝備
		if(pPointerID == initPointerID && copyGearSprite != null && focusedGearSprite.contains(initX, initY)
				&& Math.abs(initDistanceX) > Math.abs(initDistanceY)
				) {
			LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
			TouchEvent touchEvent = scrollDetector.getSceneTouchEvent();
			copyGearSprite.setX(touchEvent.getX());
			copyGearSprite.setY(touchEvent.getY());
			
			return;
		}

		//上下滚动列表
		if(Math.abs(pDistanceY) <= Math.abs(pDistanceX)) {
			return;
		}
		
		List<GearSprite> gearSprites = gearAlbum.getGearSprites();
		int size = gearSprites.size();
		if(size == 0) {
			return;
		}
		
		IEntity firstChild = gearSprites.get(0);
		IEntity lastChild = gearSprites.get(size - 1);
		
		float firstChildY = SpriteUtils.toContainerOuterY(firstChild);
		float lastChildY = SpriteUtils.toContainerOuterY(lastChild);
		
		// The album moves opposite to the detector's distance. The pinning formulas treat a
		// child's scene Y as album Y minus half the album height plus the child's local Y, and
		// solve for the album Y that puts the last child at bottomY or the first child at topY.
		float offsetY = -pDistanceY;
		if(lastChildY >= bottomY && offsetY > 0) {
			gearAlbum.setY(bottomY + gearAlbum.getHeight() * 0.5f - lastChild.getY());
		} else if(firstChildY <= topY && offsetY < 0) {
			gearAlbum.setY(topY + gearAlbum.getHeight() * 0.5f - firstChild.getY());
		} else {
			gearAlbum.setY(gearAlbum.getY() + offsetY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		if(gearAlbum.getChildCount() == 0 || !scrollable) {
			return;
		}
		
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		TouchEvent touchEvent = scrollDetector.getSceneTouchEvent();
		float finishedX = touchEvent.getX();
		// If the release does not end a valid drag, any existing copy is sent back, and scrollable
		// is cleared first so nothing else starts before the revert animation begins.
		GearSprite focusedGearSprite = gearAlbum.getFocusedGear();
		//松开 add to the Grid if collided
		if(pPointerID != initPointerID || copyGearSprite == null || !focusedGearSprite.contains(initX, initY)
				|| Math.abs(initDistanceX) <= Math.abs(initDistanceY)
				) {
			if(copyGearSprite != null) {
				scrollable = false;
				revertGear(focusedGearSprite);
			}
			return;
		}

		//旧碰回了原图位置，恢复原状
		if(finishedX > SpriteUtils.toContainerOuterX(focusedGearSprite)) {
			// Reached when the release is to the right of the original sprite's X, which cancels
			// the drop.
			revertGear(focusedGearSprite);
			return;
		}
		

		Gear focusedGear = focusedGearSprite.getGear();
		boolean collidedWithGrid = false;
		boolean isReplace = false;
		GearSprite beReplacedGearSprite = null;
		int gearGridIndex = 0;
		// A slot that contains the copy's position is used even if it is occupied, in which case
		// its sprite gets replaced. With no hit, the first empty slot is used, and with neither
		// the copy is reverted. Example: three slots, none hit, slots 0 and 1 full: gearGridIndex
		// becomes 2.
		GearGrid[] gearGrids = gearEquipScene.getGearGrids(focusedGear.getGearType());
		//碰到了格子，开始检测是否可以替换
		for(int i = 0; i < gearGrids.length; i ++) {
			GearGrid gearGrid = gearGrids[i];
			if(gearGrid.contains(copyGearSprite.getX(), copyGearSprite.getY())) {
				//如果已经装备了理智装备，替换
				gearGridIndex = i;
				collidedWithGrid = true;
				beReplacedGearSprite = gearGrid.getGearSprite();
				isReplace = beReplacedGearSprite != null;
				break;
			}
		}
		
		//add the gear sprite to the first gear grid without equipping gears
		boolean hasPosition = false;
		if(!collidedWithGrid) {
			for(int i = 0; i < gearGrids.length; i ++) {
				GearGrid gearGrid = gearGrids[i];
				GearSprite gearSprite = gearGrid.getGearSprite();
				if(gearSprite == null) {
					hasPosition = true;
					gearGridIndex = i;
					break;
				}
			}
		}
		
		if(!collidedWithGrid && !hasPosition) {
			scrollable = false;
			revertGear(focusedGearSprite);
			return;
		}
		
		scrollable = false;
		GearGrid handleGearGrid = gearGrids[gearGridIndex];
		
		// The slot gets its new sprite, and the equipped gear record is updated now, before the
		// animation runs; the sprite itself is attached only when the move finishes.
		GearSprite newGridGearSprite = gearEquipScene.createGridGearSprite(focusedGear);
		newGridGearSprite.setX(SpriteUtils.toContainerOuterX(handleGearGrid));
		newGridGearSprite.setY(SpriteUtils.toContainerOuterY(handleGearGrid));
		handleGearGrid.setGearSprite(newGridGearSprite);
		
		LomSoundManager.getInstance().play(SoundEnum.GEAR_EQUIP);
		
		gearEquipScene.registerTouchArea(newGridGearSprite);
		gearEquipScene.onGridCardsChange(gearGridIndex, BaseCardPackScene.GridChangeAction.Add);
		
		IEntityModifier.IEntityModifierListener listener = isReplace ? 
				new ReplaceGearModifierListener(focusedGearSprite, beReplacedGearSprite, newGridGearSprite, gearGridIndex) :
				new AddGearModifierListener(focusedGearSprite, newGridGearSprite, gearGridIndex);
		final MoveModifier modifier = new MoveModifier(0.1f, //
				copyGearSprite.getX(), copyGearSprite.getY(), //
				newGridGearSprite.getX(), newGridGearSprite.getY(), //
				listener//
				);
		
		// The modifier is registered on the update thread. Clearing copyGearSprite there ends the
		// drag, and after that the moving copy is reached only as the listener's pItem.
		gearEquipScene.getActivity().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				copyGearSprite.clearEntityModifiers();
				copyGearSprite.registerEntityModifier(modifier);
				copyGearSprite = null;
			}
		});
	}

	/**
	 * Animates the copy back to the focused sprite over 0.1 seconds, then detaches it, restores
	 * the original's alpha, turns off the slot highlights and re-enables scrolling. Expects
	 * copyGearSprite to be non-null, which each caller checks first.
	 */
	protected void revertGear(final GearSprite focusedGearSprite) {
		MoveModifier revertModifier = new MoveModifier(0.1f, //
				copyGearSprite.getX(), copyGearSprite.getY(), //
				SpriteUtils.toContainerOuterX(focusedGearSprite), SpriteUtils.toContainerOuterY(focusedGearSprite),
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						scrollable = false;
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
						gearEquipScene.getActivity().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								pItem.detachSelf();
								copyGearSprite = null;
								focusedGearSprite.setAlpha(1.0f);
								GearGrid[] gearGrids = gearEquipScene.getGearGrids(focusedGearSprite.getGear().getGearType());
								for(GearGrid gearGrid : gearGrids) {
									gearGrid.setFocus(false);
								}
								scrollable = true;
							}
						});
					}
				});
		copyGearSprite.clearEntityModifiers();
		copyGearSprite.registerEntityModifier(revertModifier);
	}

	/**
	 * Finishes a drop onto an occupied slot. The album sprite is hidden and removed from the album
	 * list, the new slot sprite is attached, and the displaced gear goes back to the album as a
	 * new sprite. Detaching the copy, the album sprite and the displaced sprite is deferred to the
	 * update thread, where scrolling is re-enabled.
	 */
	protected class ReplaceGearModifierListener implements IEntityModifier.IEntityModifierListener {
		
		protected final GearSprite focusedGearSprite;
		protected final Gear gear;
		protected final GearSprite beReplacedGridGearSprite;
		protected final GearSprite newGridGearSprite;
		protected final int gridChangeIndex;
		
		protected ReplaceGearModifierListener(
				GearSprite focusedGearSprite, 
				GearSprite beReplacedGridGearSprite,
				GearSprite newGridGearSprite, 
				int gridChangeIndex) {
			this.focusedGearSprite = focusedGearSprite;
			this.gear = focusedGearSprite.getGear();
			this.beReplacedGridGearSprite = beReplacedGridGearSprite;
			this.newGridGearSprite = newGridGearSprite;
			this.gridChangeIndex = gridChangeIndex;
		}

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			scrollable = false;
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
			focusedGearSprite.setAlpha(0.0f);
			gearAlbum.removedGear(focusedGearSprite);
			gearEquipScene.attachChild(newGridGearSprite);
			gearAlbum.revertGearToAlbum(beReplacedGridGearSprite.getGear());

			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					pItem.detachSelf();
					focusedGearSprite.detachSelf();
					beReplacedGridGearSprite.detachSelf();
					GearGrid[] gearGrids = gearEquipScene.getGearGrids(focusedGearSprite.getGear().getGearType());
					for(GearGrid gearGrid : gearGrids) {
						gearGrid.setFocus(false);
					}
					gearEquipScene.sortChildren();
					scrollable = true;
				}
			});
			
		}
		
	}
	
	
	/**
	 * Finishes a drop onto an empty slot in the same way as the replace case, except that no gear
	 * is returned to the album.
	 */
	protected class AddGearModifierListener implements IEntityModifier.IEntityModifierListener {
		
		protected final GearSprite focusedGearSprite;
		protected final IEntity newGridGearSprite;
		protected final int gridChangeIndex;
		
		protected AddGearModifierListener(GearSprite focusedGearSprite, GearSprite newGridGearSprite, 
				int gridChangeIndex) {
			this.focusedGearSprite = focusedGearSprite;
			this.newGridGearSprite = newGridGearSprite;
			this.gridChangeIndex = gridChangeIndex;
		}

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			scrollable = false;
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
			focusedGearSprite.setAlpha(0.0f);
			gearAlbum.removedGear(focusedGearSprite);
			gearEquipScene.attachChild(newGridGearSprite);

			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					pItem.detachSelf();
					focusedGearSprite.detachSelf();
					GearGrid[] gearGrids = gearEquipScene.getGearGrids(focusedGearSprite.getGear().getGearType());
					for(GearGrid gearGrid : gearGrids) {
						gearGrid.setFocus(false);
					}
					gearEquipScene.sortChildren();
				}
			});
			
			scrollable = true;
		}
		
	}

}
