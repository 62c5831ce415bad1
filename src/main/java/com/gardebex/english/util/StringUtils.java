package com.gardebex.english.util;

import android.text.TextUtils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 每三位数字加一个逗号，例如 "1234567" 变成 "1,234,567"。
	 * A leading minus sign is kept in front; text that is not all digits is returned unchanged.
	 */
	public static String getSplitByComma(String number) {
		if (TextUtils.isEmpty(number)) {
			return number;
		}
		String sign = "";
		String digits = number;
		if (digits.startsWith("-")) {
			sign = "-";
			digits = digits.substring(1);
		}
		if (digits.length() == 0 || !TextUtils.isDigitsOnly(digits)) {
			return number;
		}
		StringBuilder builder = new StringBuilder();
		int length = digits.length();
		for (int index = 0; index < length; index++) {
			if (index > 0 && (length - index) % 3 == 0) {
				builder.append(',');
			}
			builder.append(digits.charAt(index));
		}
		return sign + builder.toString();
	}

	/**
	 * 秒数转成 "mm:ss"，例如 125 变成 "02:05"。Minutes are not wrapped at an hour, so 3700 gives "61:40".
	 */
	public static String timeSecondToTimeMin(long second) {
		if (second < 0) {
			second = 0;
		}
		long minute = second / 60;
		long remain = second % 60;
		return (minute < 10 ? "0" + minute : "" + minute) + ":" + (remain < 10 ? "0" + remain : "" + remain);
	}
}
