/*
 * Gives app code one fixed log tag and passes number parsing on to the library's MyPublic methods
 * of the same names.
 */
package com.valdetor.house.admin.utils;

import android.util.Log;

public class MyPublic {

	public static void log(String msg) {
		Log.i("zfb_json", msg);
	}

	/** 不是数字（含 null、""）时返回 0 */
	public static double stringToDouble(String value) {
		return com.galvonex.utils.MyPublic.stringToDouble(value);
	}

	/** 不是整数（含 null、""）时返回 0 */
	public static int stringToInt(String value) {
		return com.galvonex.utils.MyPublic.stringToInt(value);
	}
}
