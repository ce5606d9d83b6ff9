/*
 * Holds one employee record as strings: id, realname, mobile, loginCode, department, duty, remark
 * and status. The only getters-and-setter pair is for status, so status is the one value callers
 * can change on an existing instance.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 员工
 */
public class EmpInfo implements Serializable{
	private static final long serialVersionUID = -3196725921109904760L;
	private String id;
	private String realname;
	private String mobile;
	private String loginCode;
	private String department;
	private String duty;
	private String remark;
	private String status;
	public String getId() {
		return id;
	}
	public String getRealname() {
		return realname;
	}
	public String getMobile() {
		return mobile;
	}
	public String getLoginCode() {
		return loginCode;
	}
	public String getDepartment() {
		return department;
	}
	public String getDuty() {
		return duty;
	}
	public String getRemark() {
		return remark;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
