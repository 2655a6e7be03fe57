/*
 * A slot sprite that holds at most one equipped gear sprite, plus a focus highlight entity and a
 * number. Setting its sprite normally also passes the previous and new gear to
 * GearUtils.updateEquipedGear, with null standing for an empty slot.
 */
package com.symenix.entity.engine.gear;

import com.symenix.constant.TextureEnum;
import com.symenix.entity.gear.Gear;
import com.symenix.scene.BaseScene;
import com.symenix.util.GearUtils;
import com.symenix.util.TextureFactory;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;

public class GearGrid extends Sprite {

	private GearSprite gearSprite;
	private int number;	
	private IEntity fcsSprite;
	
	public GearGrid(float x, float y, float fWidth, float fHeight, BaseScene scene) {
		super(x, y, fWidth, fHeight, TextureFactory.getInstance().getAssetTextureRegion(
				TextureEnum.GEAR_FRAME_GRID), scene.getVbom());
	}
	
	  /** 
     * @return the gearSprite 
     */
    public GearSprite getGearSprite() {
	return gearSprite;
    }

    /** 
     * @param gearSprite the gearSprite to set 
     */
    public void setGearSprite(GearSprite gearSprite) {
    	setGearSprite(gearSprite, true);
    }
    
    /** 
     * @param gearSprite the gearSprite to set 
     */
    public void setGearSprite(GearSprite gearSprite, boolean updateEquipedGears) {
    	// With false, only the held sprite changes and GearUtils is not called.
    	if(updateEquipedGears){
	    	// The old gear is read before the field is overwritten, so the update sees both the
	    	// old and the new gear.
	    	Gear oldGear = this.gearSprite == null ? null : this.gearSprite.getGear();
	    	Gear newGear = gearSprite != null ? gearSprite.getGear() : null;
	    	GearUtils.updateEquipedGear(oldGear, newGear);
    	}
    	
		this.gearSprite = gearSprite;
    }

    /** 
     * @return the fcsSprite 
     */
    public IEntity getFcsSprite() {
	return fcsSprite;
    }

    /** 
     * @param fcsSprite the fcsSprite to set 
     */
    public void setFcsSprite(IEntity fcsSprite) {
	this.fcsSprite = fcsSprite;
    }

	/**
	 * Needs fcsSprite to have been set first, or this throws a NullPointerException.
	 */
	public void setFocus(boolean isFocused) {
		fcsSprite.setVisible(isFocused);
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}
    
}
