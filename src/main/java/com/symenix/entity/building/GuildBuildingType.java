/*
 * Fixed catalogue of guild building kinds. Each constant carries a display name, an x/y position,
 * a building description, a garrison description and a special flag. All of these are set once
 * through the private constructor and are only exposed through read-only getters.
 */
package com.symenix.entity.building;

public enum GuildBuildingType {

	/**
	 * AlchemyWorkshop is the only constant placed at (0, 0); it is not special.
	 */
	AlchemyWorkshop("炼金房", 0, 0, //
			"炼金房能产出一些必须的物品，公会成员可用贡献币兑换！", //
			"", false), //
	BlessingPond("祝福之池", 865, 36, //
			"祝福之池可以在一定的时间内提升公会成员的攻击力及生命值！", //
			"", false), //
	/**
	 * Guardhouse is the only constant with a non-empty garrison description; every other constant
	 * passes an empty string.
	 */
	Guardhouse("岗哨", 162, 401, //
			"在城堡遭受攻击时，岗哨能提高己方队伍的防御力！", //
			"英雄在此驻守能获得金币作为报酬！", false), //
	HonorHall("荣誉大厅", 574, 388, //
			"荣誉大厅记录公会取得的荣誉，并且增加连胜效果的时间！", //
			"", false), //
	MageGuild("魔法行会", 926, 264, //
			"魔法行会能提升公会成员的魔法伤害！", //
			"", false), //
	/**
	 * Marketplace, MysticPond and ResourceWorkshop are the only constants whose special flag is
	 * true.
	 */
	Marketplace("市场", 218, 130, //
			"在市场中可以进行物品兑换！", //
			"", true), //
	MysticPond("魔幻池", 286, 135, //
			"魔幻池每隔一段时间就会为公会随机生产一些宝物！", //
			"", true), //
	ResourceWorkshop("资源加工场", 308, 115, //
			"资源加工场能提升资源收集的效率！", //
			"", true),;

	private final String buildingName;
	private final float x;
	private final float y;
	private final String buildingDesc;
	private final String garrisonDesc;
	private final boolean isSpecial;

	/**
	 * The integer coordinates in the constant list widen to float here, so 865 is stored as
	 * 865.0f.
	 */
	private GuildBuildingType(String buildingName, float x, float y, String buildingDesc, String garrisonDesc,
			boolean isSpecial) {
		this.buildingName = buildingName;
		this.x = x;
		this.y = y;
		this.buildingDesc = buildingDesc;
		this.garrisonDesc = garrisonDesc;
		this.isSpecial = isSpecial;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public String getBuildingDesc() {
		return buildingDesc;
	}

	public String getGarrisonDesc() {
		return garrisonDesc;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * 是否为特殊建筑
	 * 
	 * @return
	 */
	public boolean isSpecial() {
		return isSpecial;
	}
}
