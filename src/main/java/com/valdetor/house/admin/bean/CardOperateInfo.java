/*
 * Holds one card operation row: a type, a time string, and two pairs of amounts stored as double
 * (privateAmount and publicAmount, prePrivateAmount and prePublicAmount). Only getters exist, so
 * the values come from reflection or deserialization. The class does no arithmetic between the
 * pairs.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 智能卡操作记录（也用于终端启动日志）
 */
public class CardOperateInfo implements Serializable{
	private static final long serialVersionUID = -8302193421795284035L;
	private String addtime;
	private String type;
	private double privateAmount;
	private double publicAmount;
	private double prePrivateAmount;
	private double prePublicAmount;
	public String getAddtime() {
		return addtime;
	}
	public String getType() {
		return type;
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
