/*
 * Holds one withdrawal row as five read-only strings: addtime, state, bankNo, ownerMoney and fee.
 * No field is parsed or checked here, and there are no setters.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 提现记录
 */
public class CashInfo implements Serializable{
	private static final long serialVersionUID = 1876632572181650306L;
	private String addtime;
	private String state;
	private String bankNo;
	private String ownerMoney;
	private String fee;
	public String getAddtime() {
		return addtime;
	}
	public String getState() {
		return state;
	}
	public String getBankNo() {
		return bankNo;
	}
	public String getOwnerMoney() {
		return ownerMoney;
	}
	public String getFee() {
		return fee;
	}
}
