/*
 * Keeps the class names whose guide has been shown in one shared-preferences string, joined by
 * '|', and offers a lookup and an append on that list.
 */
package com.gardebex.english.view.userguide;

import android.content.Context;

public class UserGuidePreferences {
	public static final String SHARED_PREFERENCES = "synchinese_guide_pref";
	private static final String KEY_GUIDE_ACTIVITY = "synchinese_guide_activity";

	/*判断该ACTIVITY是否已经使用过引导图*/
	public static boolean activityIsGuided(Context context,
			String className) {
		if (null != context && null != className
				&& !"".equalsIgnoreCase(className)) {
			String activities = context.getSharedPreferences(
					SHARED_PREFERENCES, Context.MODE_WORLD_READABLE).getString(
							KEY_GUIDE_ACTIVITY, "");

			// After the first append the value starts with '|', e.g. "|A|B" splits to "", "A",
			// "B". The empty entry never matches, because empty names return false above. Matching
			// ignores case.
			String[] guidedActivities = activities.split("\\|");

			int size = guidedActivities.length;
			for (int i = 0; i < size; i++) {
				if (className.equalsIgnoreCase(guidedActivities[i]))
					return true;
			}
		} else
			return false;

		return false;
	}

	/*设置该ACTIVITY已经使用过引导图*/
	public static void setGuided(Context context, String className) {
		if (null != context && null != className && !"".equalsIgnoreCase(className)) {
			String activities = context.getSharedPreferences(
					SHARED_PREFERENCES, Context.MODE_WORLD_READABLE).getString(
							KEY_GUIDE_ACTIVITY, "");

			// The name is appended without checking for an existing entry, so repeated calls add
			// duplicates; lookups still find it.
			activities = new StringBuilder(activities).append("|")
					.append(className).toString();

			context.getSharedPreferences(SHARED_PREFERENCES,
					Context.MODE_WORLD_READABLE).edit()
					.putString(KEY_GUIDE_ACTIVITY, activities).commit();
		}
	}
}
