/*
 * Generates a 16-character random code with SecureRandom and removes whitespace from strings. Both
 * methods are static and keep no state beyond the shared generator.
 */
package com.valdetor.house.admin.utils;

import java.security.SecureRandom;

public class DataUtil {

	private static final String CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	/** 随机码（16位字母和数字），用作终端密钥 */
	public static String getRandCodeStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// nextInt(62) picks an index from 0 to 61, so each of the 16 characters is any digit
			// or any ASCII letter.
			sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
		}
		return sb.toString();
	}

	/** 去掉所有空白字符 */
	public static String toDenseString(String str) {
		// \s covers only ASCII whitespace (space, tab, line breaks, form feed, vertical tab). For
		// example, " 12 3\n" gives "123", while a full-width space is kept. A null argument throws
		// NullPointerException.
		return str.replaceAll("\\s", "");
	}
}
