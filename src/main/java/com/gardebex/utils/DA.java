package com.gardebex.utils;

import android.content.Context;

import com.gardebex.DASpider.app.IActivityLifeCycle;

/**
 * Static entry points for analytics events. Each call resolves the spider through
 * IActivityLifeCycle.getInstance(context), and this class holds no state of its own.
 */
public class DA {
	public static void DAClick(Context context, String fun) {
		IActivityLifeCycle.getInstance(context).getDASpider().clickEvent(fun, context);
	}
	
	/** 
	 * 扩展的用户行为记录数据接口。 
	 * @param functionName 当前节点id  
	 * @param curActivityName 当前页面id 
	 * @param extend 用户行为记录扩展字段
	 * @param moduleDetail 模块分类信息 
	 * 
 	 */
	public static void DAClick(Context context, String functionName, String curActivityName, String extend, String moduleDetail) {
		// Unlike the two-argument overload, the context is used only to look up the spider and is
		// not passed on with the event.
		IActivityLifeCycle.getInstance(context).getDASpider().clickEvent(functionName, curActivityName, extend, moduleDetail);
	}

    public static void DASearch(Context context, String searhcText) {
        IActivityLifeCycle.getInstance(context).getDASpider().searchEvent(searhcText, searhcText, context);
    }
    /**
     * The caller supplies the function name separately from the searched content.
     */
    public static void DASearchEx(Context context, String functionName, String content) {
        IActivityLifeCycle.getInstance(context).getDASpider().searchEvent(functionName, content, context);
    }
    
    /** 
     * 扩展的用户搜索事件接口
     * @param functionName 当前节点id
     * @param searhcText 搜索内容
     * @param curActivityName 当前页面id
     * @param extend 扩展字段
     * @param moduleDetail 模块分类信息
     * 
     */
    public static void DASearch(Context context, String functionName, String searhcText, String curActivityName, String extend, String moduleDetail) {
        IActivityLifeCycle.getInstance(context).getDASpider().searchEvent(functionName, searhcText, curActivityName, extend, moduleDetail);
    }

	/**
	 * 
	 * @param context 上下文变量。
	 * @param moduleDetail 点击具体内容
	 * @param functionName 当前节点模块
	 * @param curActivityName 当前的页面id
	 */
	public static void DACustomeEvent(Context context, String moduleDetail, String functionName, String curActivityName) {
		IActivityLifeCycle.getInstance(context).getDASpider().customeEvent(moduleDetail, functionName, curActivityName);
	}
	
	/*
	 * 带附加数据参数的统计打点接口，附加数据strBundle不会被上报
	 */
	public static void DACustomeEventWithExtend(Context context, String moduleDetail, String functionName, String curActivityName, String strBundle) {
		IActivityLifeCycle.getInstance(context).getDASpider().customeEvent(moduleDetail, functionName, curActivityName);
	}
	
	/**
     * 扩展的自定义事件接口
     * 
     * @param moduleDetail
     *  当前事件
     * @param functionName
     *  当前节点模块
     * @param curActivityName
     *  当前页面id 
     * @param extend
     *  扩展字段
     * @param moduleInfo
     *  模块分类信息
     * 
     */
    public static void DACustomeEvent(Context context, String moduleDetail, String functionName, String curActivityName, String extend, String moduleInfo   ) {
        // This overload forwards to customEvent, a different spider method from the one the
        // four-argument overloads call.
        IActivityLifeCycle.getInstance(context).getDASpider().customEvent(moduleDetail, functionName, curActivityName, extend, moduleInfo);
    }
	
	/**
	 * 开始记录一个功能，与DAend配对使用
	 * @param context 上下文变量。
	 * @param functionName 当前节点模块
	 * @param curActivityName 当前的页面id
	 * @param extend 扩展字段
	 * @param moduleDetail 模块分类信息
	 */
	public static void DAbegin(Context context, String functionName, String curActivityName,String extend,String moduleDetail) {
		// Must be matched by a DAend call with the same functionName and curActivityName so the
		// spider can pair begin and end.
		IActivityLifeCycle.getInstance(context).getDASpider().recordFunctionBegin(functionName, curActivityName, extend,moduleDetail);
	}
	
	/**
	 * 结束记录一个功能，与DAbegin配对使用
	 * @param context 上下文对象
	 * @param functionName   当前节点模块
	 * @param curActivityName   当前页面id
	 * @param extend 扩展字段
	 * @param moduleDetail 模块分类信息
	 */
	public static void DAend(Context context, String functionName, String curActivityName,String extend,String moduleDetail) {
		IActivityLifeCycle.getInstance(context).getDASpider().recordFunctionEnd(functionName, curActivityName, extend,moduleDetail);
	}
}
