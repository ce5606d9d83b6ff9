package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 提现银行账户
 */
public class BankInfo implements Serializable{
	private static final long serialVersionUID = -8907186339906318643L;
	private String id;
	private String bankNo;
	private String acctName;
	/**
	 * Client-side flags: isChoice marks the selected row, isHaving a saved account (false for
	 * the "指定其他账户" row).
	 */
	public boolean isChoice;
	public boolean isHaving;
	public String getId() {
		return id;
	}
	public String getBankNo() {
		return bankNo;
	}
	public String getAcctName() {
		return acctName;
	}
}
