/*
 * Holds one card record as text fields (id, outCode, mobile, renderName, renderId, status,
 * gender). There are no setters, so the fields can only be filled by reflection or Java
 * deserialization, and Serializable lets an instance go into a Bundle or Intent extra.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 智能卡
 */
public class CardInfo implements Serializable{
	private static final long serialVersionUID = 1739443552384596695L;
	private String id;
	private String outCode;
	private String mobile;
	private String renderName;
	private String renderId;
	private String status;
	private String gender;
	public String getId() {
		return id;
	}
	public String getOutCode() {
		return outCode;
	}
	public String getMobile() {
		return mobile;
	}
	public String getRenderName() {
		return renderName;
	}
	public String getRenderId() {
		return renderId;
	}
	public String getStatus() {
		return status;
	}
	public String getGender() {
		return gender;
	}
}
