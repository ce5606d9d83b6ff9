/*
 * Holds one region entry built from a JSON object. fromJson uses opt getters, so a missing key
 * gives 0, an empty name or a null sub instead of throwing.
 */
package com.galvonex.address;

import org.json.JSONArray;
import org.json.JSONObject;

/** 一级地区（省、市或区），sub 是下一级的 JSON 数组 */
public class AddressInfo {

	public int id;
	public String name;
	/** 1：有下一级 */
	public int hasChild;
	public JSONArray sub;

	public AddressInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static AddressInfo fromJson(JSONObject json) {
		AddressInfo info = new AddressInfo(json.optInt("id"), json.optString("name"));
		info.hasChild = json.optInt("hasChild");
		info.sub = json.optJSONArray("sub");
		return info;
	}
}
