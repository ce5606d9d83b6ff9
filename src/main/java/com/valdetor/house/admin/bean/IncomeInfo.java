/*
 * Income record whose stored price stays raw and is formatted only when read.
 */
package com.valdetor.house.admin.bean;

import com.galvonex.utils.MyPublic;

import java.io.Serializable;

public class IncomeInfo implements Serializable{
	private static final long serialVersionUID = -8462863979770754362L;
	private String totalPrice;
	private String reportTime;
	public String getTotalPrice() {
		// Each read passes the stored string through MyPublic.convertTwo, so setTotalPrice keeps
		// the unformatted value and formatting happens on every get.
		return MyPublic.convertTwo(totalPrice);
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getReportTime() {
		return reportTime;
	}
	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}
}
