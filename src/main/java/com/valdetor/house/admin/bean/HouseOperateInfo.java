/*
 * Serializable record of one house operator: id, login name, real name and gender, with a display
 * fallback for a blank real name.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

public class HouseOperateInfo implements Serializable{
	private static final long serialVersionUID = 7618082947580023200L;
	private String id;
	private String name;
	private String realnames;
	private String gender;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRealnames() {
		return realnames;
	}
	public void setRealnames(String realnames) {
		// Null or empty input is stored as "-- --" so the display never shows an empty name, while
		// "Ann" stays "Ann"; before the first call the field is still null.
		if (realnames == null || "".equals(realnames)) {
			this.realnames = "-- --";
		} else {
			this.realnames = realnames;
		}
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
}
