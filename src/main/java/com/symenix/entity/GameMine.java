package com.symenix.entity;

/**
 * 地图中的资源矿。
 * 可以争夺的资源点(当然只能用来争夺木头、石头、水晶、钻石)
 * 
 */
public class GameMine {

	private int id;
	private int amount;
	private int row;
	private int col;
	private MineType type;
	private User owner;

	public GameMine() {
	}

	public GameMine(GameMine gameMine) {
		this.id = gameMine.getId();
		this.amount = gameMine.getAmount();
		this.row = gameMine.getRow();
		this.col = gameMine.getCol();
		this.type = gameMine.getType();
		this.owner = gameMine.getOwner();
	}

	public void update(GameMine gameMine) {
		this.id = gameMine.getId();
		this.amount = gameMine.getAmount();
		this.row = gameMine.getRow();
		this.col = gameMine.getCol();
		this.type = gameMine.getType();
		this.owner = gameMine.getOwner();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public MineType getType() {
		return type;
	}

	public void setType(MineType type) {
		this.type = type;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}
	
	/**资源类型*/
	public enum MineType {
		Wood(4, -1, "木", "伐木场"), 
		Mineral(3, 0, "矿石", "石矿"), 
		Crystal(3, 0, "水晶", "水晶矿"), 
		Diamond(3, 0, "钻石", "钻石矿"),
		PersonalDiamond(3, 0, "个人钻石", "个人钻石矿")
		;

		private final int xOffset;
		private final int yOffset;
		private final String mineName;
		private final String mineDesc;

		private MineType(int xOffset, int yOffset, String mineName, String mineDesc) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			this.mineName = mineName;
			this.mineDesc = mineDesc;
		}

		public int getxOffset() {
			return xOffset;
		}

		public int getyOffset() {
			return yOffset;
		}

		public String getMineName() {
			return mineName;
		}

		public String getMineDesc() {
			return mineDesc;
		}
	}
}
