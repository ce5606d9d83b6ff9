/*
 * Id and name pair with an optional type and a selection flag, built directly or from a JSON
 * object.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TextInfo implements Serializable {

	private static final long serialVersionUID = 7813319637185556604L;
	public String id;
	public String name;
	public String type;
	public int isChoiced;
	public TextInfo() {
	}
	public TextInfo(String id, String name, int isChoiced) {
		this.id = id;
		this.name = name;
		this.isChoiced = isChoiced;
	}
	
	public TextInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * optString returns "" instead of throwing for a missing key, so a JSON object without "name"
	 * yields an empty name; type stays null and isChoiced stays 0.
	 */
	public static TextInfo fromJson(JSONObject json) {
		TextInfo info = new TextInfo();
		info.id = json.optString("id");
		info.name = json.optString("name");
		return info;
	}
}
