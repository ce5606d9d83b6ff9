package com.valdetor.house.admin.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class DataUtil {

	private static final String CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	/** 随机码（16位字母和数字），用作终端密钥 */
	public static String getRandCodeStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
		}
		return sb.toString();
	}

	/** 手机号提交前的编码：UTF-8 字节的 Base64（无换行），服务端用 Base64 还原 */
	public static String toDenseString(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
	}
}
