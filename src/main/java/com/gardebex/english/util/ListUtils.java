package com.gardebex.english.util;

import java.util.List;

/**
 * 列表工具类
 */
public class ListUtils {

	/**
	 * True for a null list and for a list without entries.
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
