/*
 * Holds the data of one gear item: name, image reference, candidate, effects and equipment slot
 * type. The nested GearType enum gives each slot a description, grid coordinates and a grid
 * number. UserGearStatus lists whether a gear is in stock or equipped.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

import java.util.List;

public class Gear extends BaseEntity {
	private String name;
	private String image;
	private GearCandidate gearCandidate;
	private List<GearEffect> effects;
	private GearType gearType;

	/**
	 * Initialized to Instock and has no setter.
	 */
	private final UserGearStatus status = UserGearStatus.Instock;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<GearEffect> getEffects() {
		return effects;
	}

	public void setEffects(List<GearEffect> effects) {
		this.effects = effects;
	}

	public UserGearStatus getStatus() {
		return status;
	}

	public GearCandidate getGearCandidate() {
		return gearCandidate;
	}

	public void setGearCandidate(GearCandidate gearCandidate) {
		this.gearCandidate = gearCandidate;
	}

	public GearType getGearType() {
		return gearType;
	}

	public void setGearType(GearType gearType) {
		this.gearType = gearType;
	}

	/**
	 * Grid numbers run from 1 to 9 in declaration order.
	 */
	public static enum GearType {
		Glove("手套", 80f, 351f, 1),
		Weapon("武器", 80f, 200f, 2),
		Helmet("头盔", 218f, 555f, 3),
		Necklace("项链", 218f, 456f, 4),
		ChestArmor("胸甲", 229f, 352f, 5),
		Cuisse("腿甲", 218f, 244f, 6),
		Boot("战靴", 218f, 104f, 7),
		Ring("戒指", 355f, 420f, 8),
		Shield("盾牌", 355f, 300f, 9);

		private final String desc;
		private final float gridX;
		private final float gridY;
		/**
		 * Not final and settable. Enum constants are single shared instances, so setGridNumber
		 * changes the number for every user of that type across the program.
		 */
		private int gridNumber;

		private GearType(String desc, float gridX, float gridY, int gridNumber) {
			this.desc = desc;
			this.gridX = gridX;
			this.gridY = gridY;
			this.gridNumber = gridNumber;
		}

		public String getDesc() {
			return desc;
		}

		public float getGridX() {
			return gridX;
		}

		public float getGridY() {
			return gridY;
		}

		public int getGridNumber() {
			return gridNumber;
		}

		public void setGridNumber(int gridNumber) {
			this.gridNumber = gridNumber;
		}
	}

	public static enum UserGearStatus {
		Instock,
		Equiped
	}
}
