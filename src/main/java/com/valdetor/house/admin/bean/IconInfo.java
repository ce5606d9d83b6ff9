/*
 * Immutable-by-convention menu entry pairing an id, icon resource, label and the target class to
 * open.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

public class IconInfo implements Serializable{
	private static final long serialVersionUID = 1542433047468566142L;
	public String id;
	public int icon_id;
	public String name;
	public Class<?> toclass;
	public IconInfo(String id, int icon_id, String name, Class<?> aclass) {
		this.id = id;
		this.icon_id = icon_id;
		this.name = name;
		toclass = aclass;
	}
}
