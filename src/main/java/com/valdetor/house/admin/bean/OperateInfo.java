/*
 * Holds one device: id, name, no and a text flag, plus the location as display names running from
 * city through county, village and house down to room. Each name can be null on its own. There are
 * no setters.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 终端
 */
public class OperateInfo implements Serializable{
	private static final long serialVersionUID = 631200871636111610L;
	private String id;
	private String name;
	private String no;
	private String flag;
	private String cityName;
	private String countyName;
	private String villageName;
	private String houseName;
	private String roomName;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getNo() {
		return no;
	}
	public String getFlag() {
		return flag;
	}
	public String getCityName() {
		return cityName;
	}
	public String getCountyName() {
		return countyName;
	}
	public String getVillageName() {
		return villageName;
	}
	public String getHouseName() {
		return houseName;
	}
	public String getRoomName() {
		return roomName;
	}
}
