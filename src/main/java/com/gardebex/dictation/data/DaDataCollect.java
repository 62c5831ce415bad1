package com.gardebex.dictation.data;

import android.content.Context;
import android.text.TextUtils;

import com.gardebex.DASpider.app.IActivityLifeCycle;

/**
 * 数据收集类
 *
 */
public class DaDataCollect{
    /**
     * Static helpers only; never instantiated.
     */
    private DaDataCollect(){}

    /**
     * 点击事件
     * 
     * @param functionName
     *            点击的事件名称
     * @param curActivityName
     *            行为实体(Activity)名
     * @param extend
     *            点击的事件相关内容，注意，这里的内容无特别需求可以为空
     * @param moduleDetail
     *            模块详细，注意，这里的内容无特别需求可以为空，每个模块都要设置。一般为：
     *            **_每日推荐,**_快速记录 (例如：查词_每日推荐)
     */
    public static void onClick(Context context,String functionName, String curActivityName,String extend, String moduleDetail) {
        // A null context skips the event silently.
        if(context != null) {
        	IActivityLifeCycle.getInstance(context).getDASpider().clickEvent(functionName, curActivityName,extend, moduleDetail);
        }
    }

    /**
     * 搜索事件
     * 
     * @param searchContext
     *            搜索文件名称
     */
    public static void onSearch(Context context, String searchContext) {
        // Empty search text is skipped too. The same text is passed as both the first and second
        // argument.
        if(context != null && !TextUtils.isEmpty(searchContext)) {
        	IActivityLifeCycle.getInstance(context).getDASpider().searchEvent(searchContext, searchContext,context);
        }
    }

    /**
     * 自定义事件
     * 
     * @param eventName
     *            事件名称
     * @param functionName
     *            行为名称
     * @param curActivityName
     *            行为实体(Activity)名
     */
    public static void onUserEvent(Context context, String eventName, String functionName, String curActivityName) {
        // All three names must be non-empty, otherwise the event is dropped.
        if(context != null && !TextUtils.isEmpty(curActivityName) && !TextUtils.isEmpty(functionName) && !TextUtils.isEmpty(eventName)) {
        	IActivityLifeCycle.getInstance(context).getDASpider().customeEvent(eventName, functionName, curActivityName);
        }
    }

    /**
     * 用户行为开始统计
     * 
     * @param functionName
     *            行为名称
     * @param curActivityName
     *            行为实体(Activity)名
     * @param extend
     *            扩展内容
     * @param moduleDetail
     *            模块详细，注意，这里的内容无特别需求可以为空，每个模块都要设置。要填写表头格式，如：
     *            文件名_当前页码_模块名 (例子：不忘初心_2_激光笔)
     */
    public static void onFunctionBegin(Context context, String functionName, String curActivityName,String extend, String moduleDetail) {

    	// No null guard here, unlike onClick: context goes straight to getInstance, so callers
    	// must pass a non-null one.
    	IActivityLifeCycle.getInstance(context).getDASpider().recordFunctionBegin(functionName,curActivityName, extend, moduleDetail);

    }

    /**
     * 用户行为结束统计
     * 
     * @param functionName
     *            行为名称
     * @param curActivityName
     *            行为实体(Activity)名
     * @param extend
     *            扩展内容
     * @param moduleDetail
     *            模块详细，注意，这里的内容无特别需求可以为空，每个模块都要设置。要填写表头格式，如：
     *            文件名_当前页码_模块名 (例子：不忘初心_2_激光笔)
     */
    public static void onFunctionEnd(Context context, String functionName, String curActivityName, String extend, String moduleDetail) {
    	IActivityLifeCycle.getInstance(context).getDASpider().recordFunctionEnd(functionName,curActivityName, extend, moduleDetail);
    }

    /**
     * 上报的事件名称规定
     * 
     * @return 调用者的类名
     */
    public static String getClassName() {
        StringBuffer strBuffer = new StringBuffer();

        // Frame 0 is getClassName itself, so frame 1 is the method that called it, and its class
        // name is returned.
        strBuffer.append(new Throwable().getStackTrace()[1].getClassName());

        return strBuffer.toString();
    }
}
