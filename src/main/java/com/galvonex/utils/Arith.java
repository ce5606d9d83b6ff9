/*
 * Adds through BigDecimal.valueOf, which takes each double's shortest decimal string, and then
 * turns the sum back into a double.
 */
package com.galvonex.utils;

import java.math.BigDecimal;

/** 精确的浮点运算 */
public class Arith {

	/** 精确加法，如 0.1 + 0.2 得 0.3 */
	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}
}
