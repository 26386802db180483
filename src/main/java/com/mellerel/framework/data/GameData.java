/*
 * A plain mutable holder the game fills and passes to the plug-in's lifecycle, login and pay
 * calls. Every String field starts as an empty string and both numbers start at 0, so a plug-in
 * reading an unset field gets an empty or zero value rather than null. No setter validates its
 * input.
 */
package com.mellerel.framework.data;

// what the game hands the framework: account, role and pay data
public class GameData {
	private String accountId = "";
	private String serverId = "";
	private String serverName = "";
	private String roleId = "";
	private String roleName = "";
	/**
	 * Kept as text, so a level such as 10 arrives as "10" and nothing here parses it.
	 */
	private String roleLevel = "";
	/**
	 * A float, so a fractional price is held approximately. For example, 0.1f is not exactly one
	 * tenth.
	 */
	private float price = 0;
	private String productId = "";
	private String productName = "";
	private String productDesc = "";
	private String callBackUrl = "";
	private String extData = "";
	private String clientOrderId = "";
	/**
	 * Stays 0 until set. The setter accepts any value, zero and negatives included.
	 */
	private int exchangeRate = 0;

	public String getAccountId() {
		return accountId;
	}

	/**
	 * Like every setter here, this stores null as given, which replaces the empty-string default.
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}

	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}

	public int getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(int exchangeRate) {
		this.exchangeRate = exchangeRate;
	}
}
