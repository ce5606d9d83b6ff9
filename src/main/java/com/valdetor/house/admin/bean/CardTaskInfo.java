/*
 * Holds one card-writing task: ids and numbers, type, cardType and status, the holder fields
 * renderId, renderName, mobile and gender, payType, and the addtime and endtime strings. Every
 * field is a String, the amounts included, unlike the double amounts of CardOperateInfo. Only
 * getters exist, so nothing here sets a value.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 写卡任务
 */
public class CardTaskInfo implements Serializable{
	private static final long serialVersionUID = 4590918294016240934L;
	private String id;
	private String no;
	private String type;
	private String cardType;
	private String status;
	private String cardOutNo;
	private String renderId;
	private String renderName;
	private String mobile;
	private String gender;
	/**
	 * The amounts are text and must be parsed before any arithmetic; MyPublic.stringToDouble turns
	 * null, "" or any non-number into 0, so "12.5" gives 12.5 and "abc" gives 0.
	 */
	private String privateAmount;
	private String publicAmount;
	private String payType;
	private String addtime;
	private String endtime;
	public String getId() {
		return id;
	}
	public String getNo() {
		return no;
	}
	public String getType() {
		return type;
	}
	public String getCardType() {
		return cardType;
	}
	public String getStatus() {
		return status;
	}
	public String getCardOutNo() {
		return cardOutNo;
	}
	public String getRenderId() {
		return renderId;
	}
	public String getRenderName() {
		return renderName;
	}
	public String getMobile() {
		return mobile;
	}
	public String getGender() {
		return gender;
	}
	public String getPrivateAmount() {
		return privateAmount;
	}
	public String getPublicAmount() {
		return publicAmount;
	}
	public String getPayType() {
		return payType;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getEndtime() {
		return endtime;
	}
}
