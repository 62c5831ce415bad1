/*
 * Builds database paths in a "config" folder beside a book file, named after the file with its
 * extension removed. Each public method first checks free space on the storage the path lies on,
 * creates the folder, and returns null if a check fails.
 */
package com.gardebex.english.lesson.config;

import android.text.TextUtils;

import com.gardebex.utils.FileUtils;

public class ConfigUtils {
	
	/**
	 * 听写记录数据库文件路径
	 * @param path
	 * @return
	 */
	public static String getConfigLogPath(final String path){
		
		String lessonPath = null;
		
		if (!isSpaceEnough(path)) {
			return lessonPath;
		}
		
		final String lessionPathParent = getConfigFilePath(path);
		FileUtils.creatSDDir(lessionPathParent);
		// For example, "/x/book.hsr" gives "/x/book/config/dictation.db".
		lessonPath = path.substring(0, path.lastIndexOf(".")) + "/config/dictation.db";
		
		return lessonPath;
	}
	
	/**
	 * 用户选词数据库路径
	 * @param path 每个加载的书籍文件的路径
	 * @param menuItemIndex 每章节对应该表中的缩影
	 * @return
	 */
	public static String getConfigSelectPath(final String path, int menuItemIndex){
		
		String lessonPath = null;
		
		if (!isSpaceEnough(path)) {
			return lessonPath;
		}
		
		// A negative chapter index gives no path.
		if (menuItemIndex < 0) {
			return lessonPath;
		}
		
		final String lessionPathParent = getConfigFilePath(path);
		FileUtils.creatSDDir(lessionPathParent);
		// For example, "/x/book.hsr" with index 3 gives "/x/book/config/user_select_3.db".
		lessonPath = path.substring(0, path.lastIndexOf(".")) + "/config/user_select_"+menuItemIndex+".db";
		
		return lessonPath;
	}
	
	private static String getConfigFilePath(final String path){
		return path.substring(0, path.lastIndexOf(".")) + "/config";
	}
	
	// 空间是否足够,内部 or 存储空间
	private static boolean isSpaceEnough(final String path){
		boolean isEnough = true;
		
		if (TextUtils.isEmpty(path)) {
			isEnough = false;
			return isEnough;
		}
		
		String flashPath = FileUtils.getFlashBPath();
		String sdPath = FileUtils.getSDPATH();
		// Paths under neither the flash root nor the SD root are treated as having enough space.
		if (path.startsWith(flashPath)) {
			isEnough = FileUtils.isAvaiableSpace(1, 3);
		}else if (path.startsWith(sdPath)) {
			isEnough = FileUtils.isAvaiableSpace(2, 3);
		}
				
		return isEnough;
	}
	
}
