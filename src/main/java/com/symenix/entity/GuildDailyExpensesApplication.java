package com.symenix.entity;

/**
 * 
 * 公会的申请每日开支的协议对应实体
 * 
 */
public class GuildDailyExpensesApplication {
	
	/**会长名字*/
	private String presidentName;

	/**总开支的木头数值*/
	private int totalWood;

	/**总开支的水晶数值*/
	private int totalCrystal;

	/**总开支的钻石数值*/
	private int totalDiamond;

	/**总开支的矿石数值*/
	private int totalMineral;
	
	/**总开支减少的工资*/
	private int totalReduceSalary;
	
	/**已经完成的数量*/
	private int completedCount;

	public String getPresidentName() {
		return presidentName;
	}

	public void setPresidentName(String presidentName) {
		this.presidentName = presidentName;
	}

	public int getTotalWood() {
		return totalWood;
	}

	public void setTotalWood(int totalWood) {
		this.totalWood = totalWood;
	}

	public int getTotalCrystal() {
		return totalCrystal;
	}

	public void setTotalCrystal(int totalCrystal) {
		this.totalCrystal = totalCrystal;
	}

	public int getTotalDiamond() {
		return totalDiamond;
	}

	public void setTotalDiamond(int totalDiamond) {
		this.totalDiamond = totalDiamond;
	}

	public int getTotalMineral() {
		return totalMineral;
	}

	public void setTotalMineral(int totalMineral) {
		this.totalMineral = totalMineral;
	}

	public int getTotalReduceSalary() {
		return totalReduceSalary;
	}

	public void setTotalReduceSalary(int totalReduceSalary) {
		this.totalReduceSalary = totalReduceSalary;
	}

	public int getCompletedCount() {
		return completedCount;
	}

	public void setCompletedCount(int completedCount) {
		this.completedCount = completedCount;
	}

}
