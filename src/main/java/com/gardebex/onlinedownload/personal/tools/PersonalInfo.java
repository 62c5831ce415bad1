package com.gardebex.onlinedownload.personal.tools;

import android.content.Context;
import android.database.Cursor;

/**
 * The personal-info provider's reader (com.gardebex.DASpider.entity.PersonalInfo) plus the user's
 * area, city id, school and school id. Each reads the last row's column and returns null when there
 * is no row or the query fails.
 */
public class PersonalInfo extends com.gardebex.DASpider.entity.PersonalInfo {

	/** Area text, e.g. "广东-广州市-天河区". */
	public static String getArea(Context context) {
		return getInfo(context, InfoColumns.AREA);
	}

	/** Area id (the area table's resId). */
	public static String getCityId(Context context) {
		return getInfo(context, InfoColumns.AREAID);
	}

	public static String getSchool(Context context) {
		return getInfo(context, InfoColumns.SCHOOL);
	}

	public static String getSchoolId(Context context) {
		return getInfo(context, InfoColumns.SCHOOL_ID);
	}

	private static String getInfo(Context context, String column) {
		Cursor cursor = null;
		String value = null;
		try {
			cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, new String[]{column}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					value = cursor.getString(cursor.getColumnIndex(column));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}
}
