/*
 * Carries the chosen recharge package: its type, package number and price, plus a name and
 * description that have setters only. Nothing is checked here, and the float amount is kept
 * exactly as given.
 */
package com.symenix.entity.buy;

/**
 * 充值订单: the package chosen in the recharge scene, handed to the billing SDK.
 */
public class LomOrder {

	/** 订单类型 */
	private String type;

	/** 套餐序号 */
	private int item;

	/** 价格 */
	private float amount;

	private String productName;

	private String productDesc;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

}
