/*
 * Holds the values of one payment request as plain strings, the amount included, with a getter for
 * each field and setters for most of them. Nothing here checks or converts the values. The pay
 * helper fills an instance and reads the fields back when it builds the pay intent, so a field
 * left unset is read as null.
 */
package com.symenix.api;

/**
 * The fields of one payment request, as Qihoo360SDKUtils puts them into the pay intent.
 */
public class QihooPayInfo {

	private String qihooUserId;
	/**
	 * Kept as text rather than a number, so no rounding or format conversion happens in this
	 * class.
	 */
	private String moneyAmount;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appExt1;
	private String appExt2;
	/**
	 * The game's own id for this order, as opposed to the user and product ids above.
	 */
	private String appOrderId;

	public String getQihooUserId() {
		return qihooUserId;
	}

	public void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}

	public String getMoneyAmount() {
		return moneyAmount;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getAppExt1() {
		return appExt1;
	}

	public String getAppExt2() {
		return appExt2;
	}

	public String getAppOrderId() {
		return appOrderId;
	}

	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

}
