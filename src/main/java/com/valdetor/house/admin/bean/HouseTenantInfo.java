/*
 * Holds one tenant living in a house or room. id and renderId are separate fields, so code that
 * links this row to a TenantInfo must choose which one to match on. cardCount is text, not a
 * number. All values are read-only strings.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 房屋（或房间）的入住房客
 */
public class HouseTenantInfo implements Serializable{
	private static final long serialVersionUID = 9077926645179537627L;
	private String id;
	private String renderId;
	private String realname;
	private String cardCount;
	private String gender;
	private String idNumber;
	private String loginCode;
	private String addtime;
	private String remark;
	public String getId() {
		return id;
	}
	public String getRenderId() {
		return renderId;
	}
	public String getRealname() {
		return realname;
	}
	public String getCardCount() {
		return cardCount;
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
}
