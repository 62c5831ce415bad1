/*
 * Static helpers that find a value's position in a string list and split a string, plus
 * storage-path and key constants.
 */
package com.gardebex.onlinedownload.personal.tools;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class CommonStaticUtil {
	public static final String FLASH_A = Environment
			.getInternalStorageDirectory().toString() + "/";
	private static final String FLASH = Environment
			.getExternalStorageDirectory().toString() + "/";
	private static String mPath = "PersonalControlData" + File.separator;
	public static final String HAS_USER = "has_user";


	/**
	 * Returns the index of the first equal element, so the lowest index wins among duplicates, or
	 * -1 when either argument is null or nothing matches.
	 */
	public static int convertValueToIndex(ArrayList<String> valueList,
			String value) {
		if (valueList == null || value == null) {
			return -1;
		}
		int size = valueList.size();
		for (int i = 0; i < size; i++) {
			if (value.equals(valueList.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
	public static String[] getStrArrBySplite(String sourceStr,String splitStr){
		String[] strArr=sourceStr.split(splitStr);
		return strArr;
	}
}
