/*
 * Holds the latest version record: version, forceUpgrade, url and content, all Strings. AboutTest
 * sets forceUpgrade to "1" for a forced upgrade, "0" otherwise, and puts HTML in content.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable{
	private static final long serialVersionUID = 3052300788000325047L;
	private String version;
	private String forceUpgrade;
	private String url;
	private String content;
	public String getVersion() {
		return version;
	}
	public String getForceUpgrade() {
		return forceUpgrade;
	}
	public String getUrl() {
		return url;
	}
	public String getContent() {
		return content;
	}
}
