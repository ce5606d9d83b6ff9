/*
 * Holds a house for management screens: id, type, name, the village id and name, and the province,
 * city and county names. roomCount and renderCount are counts stored as text, so a screen that
 * does arithmetic or comparisons with them must parse them first. With MyPublic.stringToInt, "3"
 * gives 3 and null gives 0.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 房屋管理中的房屋
 */
public class HouseManagerInfo implements Serializable{
	private static final long serialVersionUID = 3017375220482498139L;
	private String id;
	private String type;
	private String name;
	private String villageId;
	private String villageName;
	private String provinceName;
	private String cityName;
	private String countyName;
	private String roomCount;
	private String renderCount;
	private String remark;
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getVillageId() {
		return villageId;
	}
	public String getVillageName() {
		return villageName;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public String getCityName() {
		return cityName;
	}
	public String getCountyName() {
		return countyName;
	}
	public String getRoomCount() {
		return roomCount;
	}
	public String getRenderCount() {
		return renderCount;
	}
	public String getRemark() {
		return remark;
	}
}
