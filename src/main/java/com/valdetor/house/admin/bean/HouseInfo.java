/*
 * Holds a house with its location. The province, city, county and village ids are Strings here,
 * unlike the int ids in CityInfo, so comparing them with CityInfo values needs a conversion such
 * as MyPublic.stringToInt. name and houseName are separate fields, and each can be null
 * independently. There are no setters.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 房屋（selectHouses 的行，或租客详情的 houseList）
 */
public class HouseInfo implements Serializable{
	private static final long serialVersionUID = -1566622676683807415L;
	private String id;
	private String type;
	private String name;
	private String houseName;
	private String provinceId;
	private String cityId;
	private String countyId;
	private String villageId;
	private String cityName;
	private String countyName;
	private String villageName;
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getHouseName() {
		return houseName;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public String getCityId() {
		return cityId;
	}
	public String getCountyId() {
		return countyId;
	}
	public String getVillageId() {
		return villageId;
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
}
