/*
 * Parses and formats numbers typed by the user, and checks e-mail syntax. The string parsers catch
 * every exception, so null, blank and non-numeric input all become 0.
 */
package com.galvonex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class MyPublic {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 保留两位小数，如 "12.5" 得 "12.50"；不是数字的按 0 算 */
	public static String convertTwo(String value) {
		return BigDecimal.valueOf(stringToDouble(value))
				.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 保留两位小数（四舍五入） */
	public static double convertTwo(double value) {
		// valueOf goes through the decimal string, so 2.675 becomes 2.68 and not the 2.67 its
		// binary value would give.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
				.doubleValue();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 不是数字（含 null、""）时返回 0 */
	public static double stringToDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 不是整数（含 null、""）时返回 0 */
	public static int stringToInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
