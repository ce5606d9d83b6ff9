/*
 * Holds one house or card row by id, name and type. id and name have both getters and setters,
 * while type has only a setter, so code holding an instance cannot read type back through this
 * class.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 租客详情中的一行房屋或卡片（由客户端填写）
 */
public class HouseCardInfo implements Serializable{
	private static final long serialVersionUID = -3692030070762553288L;
	private String id;
	private String name;
	private String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
}
