/*
 * Holds one device's identity, name, type, software and hardware versions, its own Wi-Fi settings
 * and the settings of the router it joins, all as plain strings. The class is a bare serializable
 * bean. Every field starts as null, each setter stores its argument unchanged, and each getter
 * returns the stored value with no conversion or check. Accessor names keep the fields' underscore
 * spelling.
 */
package com.valdetor.house.admin.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
	/**
	 * A fixed serial id keeps serialized instances readable across builds as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1124575061157759359L;
	private String device_id;
	private String wifi_version;
	/**
	 * The device's own Wi-Fi credentials are kept apart from the router pair below, and no setter
	 * links or copies one pair into the other.
	 */
	private String wifi_password;
	/**
	 * The router credentials, like every other field here, are stored exactly as passed, with no
	 * trimming or checking.
	 */
	private String router_wifi_password;
	private String name;
	private String router_wifi_ssid;
	private String device_type;
	private String software_version;
	private String hardware_version;
	private String wifi_ssid;
	/**
	 * The router MAC is kept as an unparsed string, so its format is whatever the caller supplied.
	 */
	private String router_mac;

	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getWifi_version() {
		return wifi_version;
	}
	public void setWifi_version(String wifi_version) {
		this.wifi_version = wifi_version;
	}
	public String getWifi_password() {
		return wifi_password;
	}
	public void setWifi_password(String wifi_password) {
		this.wifi_password = wifi_password;
	}
	public String getRouter_wifi_password() {
		return router_wifi_password;
	}
	public void setRouter_wifi_password(String router_wifi_password) {
		this.router_wifi_password = router_wifi_password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRouter_wifi_ssid() {
		return router_wifi_ssid;
	}
	public void setRouter_wifi_ssid(String router_wifi_ssid) {
		this.router_wifi_ssid = router_wifi_ssid;
	}
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public String getSoftware_version() {
		return software_version;
	}
	public void setSoftware_version(String software_version) {
		this.software_version = software_version;
	}
	public String getHardware_version() {
		return hardware_version;
	}
	public void setHardware_version(String hardware_version) {
		this.hardware_version = hardware_version;
	}
	public String getWifi_ssid() {
		return wifi_ssid;
	}
	public void setWifi_ssid(String wifi_ssid) {
		this.wifi_ssid = wifi_ssid;
	}
	public String getRouter_mac() {
		return router_mac;
	}
	public void setRouter_mac(String router_mac) {
		this.router_mac = router_mac;
	}
}
