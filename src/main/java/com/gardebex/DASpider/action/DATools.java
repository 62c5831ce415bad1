package com.gardebex.DASpider.action;

import android.content.Context;

import java.util.HashMap;

/**
 * Entry point for recording events. Each method maps one kind of event to a numeric type code and
 * forwards it to DARecord.
 */
public class DATools {

	public static DATools mDASpider = null;
	private Context mContext;
	DARecord mDaRecord = null;
	/**
	 * Start times keyed by function name. A second begin with the same name overwrites the earlier
	 * start time.
	 */
	private HashMap<String, Long> functionMap = null;
	/**
	 * These codes are stored in the evtType column, so changing a value changes the meaning of
	 * rows already recorded.
	 */
	private static final int ACTIVITY_IN = 1;
	private static final int ACTIVITY_OUT = 2;
	private static final int APP_LAUNCH = 3;
	private static final int APP_EXIT = 4;
	private static final int CLICKTYPE = 5;
	private static final int SEARCHTYPE = 6;
	private static final int CUSTOMETYPE = 7;
	private static final int FUNCTIONTYPE = 8;

	public DATools(Context _context) {
		mContext = _context;
		mDaRecord = new DARecord(_context);
		functionMap = new HashMap<String, Long>();
	}

	/**
	 * 功能点事件，有结束时间
	 * 
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 * @param moduleDetail
	 *            模块内属性
	 */
	public void recordFunctionBegin(String functionName,
			String curActivityName, String extend, String moduleDetail) {
		// 开始时间参数设置
		functionMap
				.put(functionName, Long.valueOf(System.currentTimeMillis()));

		// 无结束时间参数设置
		mDaRecord.setSpiderData("功能点事件", functionName, FUNCTIONTYPE, "",
				curActivityName, extend, moduleDetail);
	}

	/**
	 * 功能点事件，有结束时间
	 * 
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 */
	public void recordFunctionBegin(String functionName, String curActivityName) {
		recordFunctionBegin(functionName, curActivityName, "", "");
	}

	/**
	 * 功能点事件，有结束时间
	 * 
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 * @param moduleDetail
	 *            模块内属性
	 * 
	 * 
	 *            存功能点事件结束，执行记录方法将结束时间计算进去
	 */
	public void recordFunctionEnd(String functionName, String curActivityName,
			String extend, String moduleDetail) {
		// An end call records only when a begin with the same name is pending. The duration is
		// whole seconds: a start 2500 ms earlier gives "2".
		if (functionMap.containsKey(functionName)) {
			long lastTime = functionMap.get(functionName);
			long duaring = (System.currentTimeMillis() - lastTime) / 1000;
			mDaRecord.setSpiderData("功能点事件", functionName, FUNCTIONTYPE, ""
					+ duaring, curActivityName, extend, moduleDetail);
			// Removing the entry pairs each end with one begin. A second end call without a new
			// begin only prints a stack trace.
			functionMap.remove(functionName);
		} else {
			// The exception is created and caught at once, only to print a stack trace; nothing
			// reaches the caller.
			try {
				throw new Exception(
						"use of recordFunctionEnd method must be used before recordFunctionBegin method!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能点事件，有结束时间
	 * 
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * 
	 * 
	 *            存功能点事件结束，执行记录方法将结束时间计算进去
	 */
	public void recordFunctionEnd(String functionName, String curActivityName) {
		recordFunctionEnd(functionName, curActivityName, "", "");
	}

	/**
	 * 点击事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param context
	 *            当前页面，取其类名作为页面名称
	 */
	public void clickEvent(String functionName, Context context) {
		// The page name is the full class name of the given context, such as
		// com.gardebex.DASpider.MainActivity.
		clickEvent(functionName, context.getClass().getName(), "", "");
	}

	/**
	 * 点击事件
	 * 
	 * @param functionName
	 * @param curActivityName
	 */
	public void clickEvent(String functionName, String curActivityName) {
		clickEvent(functionName, curActivityName, "", "");
	}

	/**
	 * 点击事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 */
	public void clickEvent(String functionName, String curActivityName,
			String extend) {
		// This form always leaves moduleDetail empty.
		mDaRecord.setSpiderData("点击事件", functionName, CLICKTYPE, "",
				curActivityName, extend, "");
	}

	/**
	 * 点击事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 * @param moduleDetail
	 *            模块内属性
	 */
	public void clickEvent(String functionName, String curActivityName,
			String extend, String moduleDetail) {
		mDaRecord.setSpiderData("点击事件", functionName, CLICKTYPE, "",
				curActivityName, extend, moduleDetail);
	}

	/**
	 * 搜索事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param content
	 *            搜索内容
	 * @param context
	 *            当前页面，取其类名作为页面名称
	 */
	public void searchEvent(String functionName, String content, Context context) {
		searchEvent(functionName, content, context.getClass().getName(), "", "");
	}

	/**
	 * 搜索事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param content
	 *            搜索内容
	 * @param curActivityName
	 *            当前页面名称
	 */
	public void searchEvent(String functionName, String content,
			String curActivityName) {
		searchEvent(functionName, content, curActivityName, "", "");
	}

	/**
	 * 搜索事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param content
	 *            搜索内容
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 */
	public void searchEvent(String functionName, String content,
			String curActivityName, String extend) {
		searchEvent(functionName, content, curActivityName, extend, "");
	}

	/**
	 * 搜索事件
	 * 
	 * @param functionName
	 *            功能名称
	 * @param content
	 *            搜索内容
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 * @param moduleDetail
	 *            模块内属性
	 */
	public void searchEvent(String functionName, String content,
			String curActivityName, String extend, String moduleDetail) {
		// Search events keep the search text in tValue; every other click and custom event leaves
		// tValue empty.
		mDaRecord.setSpiderData("搜索事件", functionName, SEARCHTYPE, content,
				curActivityName, extend, moduleDetail);
	}

	/**
	 * 自定义事件
	 * 
	 * @param eventName
	 *            自定义事件名称
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 */
	public void customeEvent(String eventName, String functionName,
			String curActivityName) {
		// Fills extend and moduleDetail with empty strings before delegating.
		customEvent(eventName, functionName, curActivityName, "", "");
	}

	/**
	 * 自定义事件
	 * 
	 * @param eventName
	 *            自定义事件名称
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 */
	public void customEvent(String eventName, String functionName,
			String curActivityName, String extend) {
		customEvent(eventName, functionName, curActivityName, extend, "");
	}

	/**
	 * 自定义事件
	 * 
	 * @param eventName
	 *            自定义事件名称
	 * @param functionName
	 *            功能名称
	 * @param curActivityName
	 *            当前页面名称
	 * @param extend
	 *            自定义属性
	 * @param moduleDetail
	 *            模块内属性
	 */
	public void customEvent(String eventName, String functionName,
			String curActivityName, String extend, String moduleDetail) {
		mDaRecord.setSpiderData(eventName, functionName, CUSTOMETYPE, "",
				curActivityName, extend, moduleDetail);
	}

	/**
	 * Activity 进入事件
	 * 
	 * @param preActivityName
	 *            上一个页面名称
	 * @param curActivityName
	 *            当前页面名称
	 */
	public void activity_in(String preActivityName, String curActivityName) {
		// For entry events, tValue holds the name of the previous page.
		mDaRecord.setSpiderData("Activity进入", "", ACTIVITY_IN, preActivityName,
				curActivityName, "","");
	}

	/**
	 * Activity 退出事件
	 * 
	 * @param curActivityName
	 *            当前页面名称
	 * @param duaring
	 *            页面停留时间
	 */
	public void activity_out(String curActivityName, long duaring) {
		// The caller passes milliseconds, and integer division truncates, so 1999 ms is stored as
		// "1".
		duaring /= 1000;
		mDaRecord.setSpiderData("Activity退出", "", ACTIVITY_OUT, "" + duaring,
				curActivityName, "","");
	}

	/**
	 * App启动事件
	 * 
	 * @param tValue
	 *            事件值
	 * @param curActivityName
	 *            当前页面名称
	 */
	public void app_launch(String tValue, String curActivityName) {
		mDaRecord.setSpiderData("App启动事件", "", APP_LAUNCH, tValue,
				curActivityName, "","");
	}

	/**
	 * App退出事件
	 * 
	 * @param curActivityName
	 *            当前页面名称
	 * @param duaring
	 *            使用时长
	 */
	public void app_exit(String curActivityName, long duaring) {
		// Usage time arrives in milliseconds and is truncated to whole seconds, so 59999 ms
		// becomes "59".
		duaring /= 1000;
		mDaRecord.setSpiderData("App退出事件", "", APP_EXIT, "" + duaring,
				curActivityName, "","");
	}

}
