/*
 * Serializable record of one smart-card consumption: time and device name as strings, and four
 * double amounts exposed through getters only.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 智能卡消费记录
 */
public class CardConsumeInfo implements Serializable{
	private static final long serialVersionUID = 3283504794315334565L;
	private String addtime;
	private String deviceName;
	/**
	 * CardConsumeAdapter adds the private and public pair for its change column, and the pre pair
	 * for the prior balance.
	 */
	private double privateAmount;
	private double publicAmount;
	private double prePrivateAmount;
	private double prePublicAmount;
	public String getAddtime() {
		return addtime;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public double getPrivateAmount() {
		return privateAmount;
	}
	public double getPublicAmount() {
		return publicAmount;
	}
	public double getPrePrivateAmount() {
		return prePrivateAmount;
	}
	public double getPrePublicAmount() {
		return prePublicAmount;
	}
}
