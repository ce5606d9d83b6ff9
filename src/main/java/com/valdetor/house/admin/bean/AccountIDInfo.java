/*
 * Serializable holder for one account identity: ids, name, mobile, status, flag, and house, room
 * and render counts, all kept as strings. Only ownerId, mobile, flag and the three counts have
 * setters; staffId, realname and status have getters alone.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 账号身份（房东身份由客户端自建，员工身份来自 staffOwnerList）
 */
public class AccountIDInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 6733131366023003391L;
	private String staffId;
	private String ownerId;
	private String realname;
	private String mobile;
	private String status;
	private String flag;
	/**
	 * The counts are strings, so any arithmetic on them needs parsing first.
	 */
	private String houseCount;
	private String roomCount;
	private String renderCount;
	public String getStaffId() {
		return staffId;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getRealname() {
		return realname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getStatus() {
		return status;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getHouseCount() {
		return houseCount;
	}
	public void setHouseCount(String houseCount) {
		this.houseCount = houseCount;
	}
	public String getRoomCount() {
		return roomCount;
	}
	public void setRoomCount(String roomCount) {
		this.roomCount = roomCount;
	}
	public String getRenderCount() {
		return renderCount;
	}
	public void setRenderCount(String renderCount) {
		this.renderCount = renderCount;
	}
}
