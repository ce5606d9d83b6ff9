/*
 * Holds one entry of a billing device's log: a time, cardOutNo, deviceName and two pairs of double
 * amounts. It matches CardOperateInfo's amount fields and adds the card and device fields. The
 * fields are read-only, with no setters.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 计费终端消费日志
 */
public class OperateBillInfo implements Serializable{
	private static final long serialVersionUID = -2391255910322615627L;
	private String addtime;
	private String cardOutNo;
	private String deviceName;
	private double privateAmount;
	private double publicAmount;
	private double prePrivateAmount;
	private double prePublicAmount;
	public String getAddtime() {
		return addtime;
	}
	public String getCardOutNo() {
		return cardOutNo;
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
