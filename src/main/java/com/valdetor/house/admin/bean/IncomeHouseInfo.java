/*
 * Holds one income total for a house, with the village and house names. totalPrice is a String, so
 * any sum across rows has to parse it first.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 按房屋统计的收入
 */
public class IncomeHouseInfo implements Serializable{
	private static final long serialVersionUID = 3889521338961411446L;
	private String villageName;
	private String houseName;
	private String totalPrice;
	public String getVillageName() {
		return villageName;
	}
	public String getHouseName() {
		return houseName;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
}
