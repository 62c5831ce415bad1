/*
 * Each reader goes to the personal info provider on every call, with no caching. getGrade and
 * getEnglishPress delegate to the parent's readers, getCurrentUserName turns a missing name into
 * an empty string, and getCurrentUserIcon queries the image file column itself and decodes that
 * file.
 */
package com.gardebex.english.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The personal info provider as the dictation screens read it: the shared readers of
 * DASpider.entity.PersonalInfo plus the few values the default-book search and the ranking need.
 */
public class PersonalInfo extends com.gardebex.DASpider.entity.PersonalInfo {

	/**
	 * 英语科目在出版社表中的名称
	 */
	private static final String SUBJECT_ENGLISH = "英语";

	/**
	 * 当前用户的年级，例如"三年级"；没有个人信息时为null
	 */
	public static String getGrade(Context context) {
		return getCurrentGrade(context);
	}

	/**
	 * 当前用户英语课本的出版社全称，例如"人民教育出版社"；没有设置时为null
	 */
	public static String getEnglishPress(Context context) {
		// Picks the English entry out of the press map by its subject name, so a user with no
		// English press set gives null.
		return getUserSubjectPress(context).get(SUBJECT_ENGLISH);
	}

	/**
	 * 当前用户的昵称；没有时为空字符串
	 */
	public static String getCurrentUserName(Context context) {
		HashMap<String, String> map = getInfoContent(context);
		String name = map.get(InfoColumns.NAME);
		return name == null ? "" : name;
	}

	/**
	 * 当前用户的头像（个人信息中头像文件的图片）；没有头像文件或不能解码时为null
	 */
	public static Bitmap getCurrentUserIcon(Context context) {
		Cursor cursor = null;
		String imageFile = null;
		try {
			cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, new String[]{InfoColumns.USERS_IMG_FILE}, null, null, null);
			if (cursor != null) {
				// Each row overwrites imageFile, so when the provider returns several rows the
				// last one's file is used.
				while (cursor.moveToNext()) {
					imageFile = cursor.getString(cursor.getColumnIndex(InfoColumns.USERS_IMG_FILE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// A failed query or an empty column arrives here with no file and returns null; the isFile
		// check also skips paths that are gone or are folders.
		if (TextUtils.isEmpty(imageFile) || !new File(imageFile).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(imageFile);
	}
}
