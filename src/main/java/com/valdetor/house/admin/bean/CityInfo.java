/*
 * Holds a province, city and county, each as an int id paired with a name. Only getters exist. An
 * int id left unset reads as 0, while an unset name reads as null.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 用户的区县（selectCity）
 */
public class CityInfo implements Serializable{
	private static final long serialVersionUID = -6921692654056874783L;
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int countyId;
	private String countyName;
	public int getProvinceId() {
		return provinceId;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public int getCityId() {
		return cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public int getCountyId() {
		return countyId;
	}
	public String getCountyName() {
		return countyName;
	}
}
