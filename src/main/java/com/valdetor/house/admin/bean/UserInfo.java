/*
 * Holds the signed-in account's profile. realname, grender and mobile have setters so a profile
 * edit can be applied to the same instance. username, qq, email and idNumber stay as they were
 * received. The field name grender is used as spelled, in both the getter and the setter.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 账号信息
 */
public class UserInfo implements Serializable{
	private static final long serialVersionUID = -1730142987879398416L;
	private String username;
	private String realname;
	private String grender;
	private String mobile;
	private String qq;
	private String email;
	private String idNumber;
	public String getUsername() {
		return username;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getGrender() {
		return grender;
	}
	public void setGrender(String grender) {
		this.grender = grender;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getQq() {
		return qq;
	}
	public String getEmail() {
		return email;
	}
	public String getIdNumber() {
		return idNumber;
	}
}
