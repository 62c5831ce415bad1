package com.gardebex.english.util;

import com.gardebex.global.Global;

/**
 * 听写程序的常量：书架扫描的目录和支持的文件后缀
 */
public class ConstData {

	/**
	 * SD卡（TF卡）根目录，自动重新扫描时只扫描这里
	 */
	public static final String SDCARD = Global.SDCARD_PATH;

	/**
	 * 书架全盘扫描支持的目录：SD卡、内部存储A、内部存储B
	 */
	public static final String[] SEARCH_SUPPORT_PATH = {Global.SDCARD_PATH, Global.DISK_A_PATH, Global.DISK_B_PATH};

	/**
	 * 支持的文件后缀（小写，带点）
	 */
	public static final String[] SEARCH_SUPPORT_SUFFIX = {".hsr"};

	/**
	 * 支持的文件后缀（小写，不带点），用于媒体库查询
	 */
	public static final String[] SEARCH_SUPPORT_NOPOINT_SUFFIX = {"hsr"};
}
