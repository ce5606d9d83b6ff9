/*
 * Holds one tenant. The core fields are read-only strings, while houseCount is an int and
 * cardCount is a String. address and houseId are the only fields with setters, so they are the
 * only values other code can fill in after the object is built.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 租客
 */
public class TenantInfo implements Serializable{
	private static final long serialVersionUID = 6488255561890694923L;
	private String id;
	private String realname;
	private String mobile;
	private String gender;
	private String idNumber;
	private String loginCode;
	private String addtime;
	private String remark;
	/**
	 * A missing houseCount reads as 0, which cannot be told apart from a tenant with no houses.
	 */
	private int houseCount;
	private String cardCount;
	// address and houseId are not sent in the row: the list screens fill them from houseList.
	private String address;
	/**
	 * houseId has a setter but no getter, so code can store it here but cannot read it back
	 * through this class.
	 */
	private String houseId;
	public String getId() {
		return id;
	}
	public String getRealname() {
		return realname;
	}
	public String getMobile() {
		return mobile;
	}
	public String getGender() {
		return gender;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public String getLoginCode() {
		return loginCode;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getRemark() {
		return remark;
	}
	public int getHouseCount() {
		return houseCount;
	}
	public String getCardCount() {
		return cardCount;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}
}
