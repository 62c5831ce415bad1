/*
 * Holds the fixed strings of a download service client: a base server address, request parameter
 * keys, action names for the service's calls, keys for custom request error kinds, and keys for
 * device details. It has no methods or state. Each member is a public static final String, so the
 * Java compiler copies its value into every class that reads it, and a changed value reaches those
 * classes only when they are recompiled too.
 */
package com.gardebex.network;

/**
 * <p>@Description:请求常量类</p>
 */
public class HttpConfig {

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~请求信息~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
	public static final String SERVER_NAME = "http://mini.vendor.example/download/";
	
	/*~~~~~~~~~~~~~~~~~~~~~公用请求常量~~~~~~~~~~~~~~~~~~~~~*/
	public static final String IDS = "ids";//一组ids值  以,隔开
	public static final String MACHINE_ID = "machineId";//终端号
	public static final String VERSION_NAME = "versionName";//版本号
	public static final String PACKAGENAME = "packageName";//包名
	public static final String JF_ID = "jfId";//模块名
	/**
	 * The constant's name and its text differ, so code or logs carrying this key show "istb", not
	 * IS_SYS.
	 */
	public static final String IS_SYS = "istb";//是否是系统应用
	
	/*~~~~~~~~~~~~~~~~~~~~~~Ids请求常量~~~~~~~~~~~~~~~~~~~~~*/
	public static final String TYPE_GET_DATA_LIST_BY_ID = "getDataListById";//图书地址
	public static final String TYPE_GET_LOCAL_DOWNLOAD = "getLocalDownload";//普通地址
	public static final String TYPE_GET_VIDEO_LOCAL_DOWNLOAD = "getVideoLocalDownload";//视频类型
	
	
	/*~~~~~~~~~~~~~~~~~~~~~~非TP 请求常量~~~~~~~~~~~~~~~~~~~~~*/
	public static final String GRADE_TYPE= "gradeType";//年级类型
	public static final String BOOK_ID = "bookId";//二级分类
	public static final String PRESS_ID = "pressId";//三级分类
	
	public static final String KEY_WORD = "keyword";//搜索关键字
	public static final String NOW_PAGE= "nowPage";//当前页
	public static final String TITLE = "title";
	
	//接口请求头
	public static final String TYPE_GET_MODULE_LIST = "getModuleList";//模块调换
	public static final String TYPE_GET_GRADE_LIST = "getGradeList";//年级列表
	
	public static final String TYPE_GET_SUBJECT_LIST = "getSubjectList";//获取二级书格
	/**
	 * The Old and New variants share a prefix and differ only by suffix, so each pair names two
	 * distinct actions.
	 */
	public static final String TYPE_GET_BOOK_LIST_BY_MODULE_OLD = "getBookListByModuleOld";
	public static final String TYPE_GET_BOOK_LIST_BY_MODULE_NEW = "getBookListByModuleNew";
	
	public static final String TYPE_GET_CHAPTER_BY_BOOK_ID = "getChapterByBookId";
	public static final String TYPE_GET_BOOK_LIST_BY_SUBJECT_OLD = "getBookListBySubjectOld";
	public static final String TYPE_GET_BOOK_LIST_BY_SUBJECT_NEW = "getBookListBySubjectNew";
	
	public static final String TYPE_GET_BOOK_INFO = "getBookInfo";
	
	
	public static final String TYPE_GET_SEARCH_DATA = "getSearchData";//搜索
	public static final String TYPE_GET_SUBJECT_FOR_SIFTING = "getSubjectForSifting";//获取二级筛选分类(广东)
	public static final String TYPE_GET_PRESS_FOR_SIFTING = "getPressForSifting";//获取三级筛选分类(广东)

	/*~~~~~~~~~~~~~~~~~~~~TP 请求常量~~~~~~~~~~~~~~~~~~~~~*/
	public static final String PARENT_ID = "parentId";
	public static final String GRADE_ID = "gradeId";
	public static final String SUBJECT_ID= "subjectId";
	
	//接口请求头
	public static final String TYPE_GET_CHILD_LIST_BY_PARENT_ID = "getChildListByParentId";//根据parentId访问子页面
	public static final String TYPE_GET_TP_LIST = "getTPList";//获取tp列表
	/**
	 * Unlike the camel-case action names above, these two use underscores, and the text is kept
	 * exactly as written.
	 */
	public static final String TYPE_GET_SCHOOL = "get_school";
	public static final String TYPE_GET_CITY = "get_city";
	
	/*~~~~~~~~~~~~~~~~~~~~~自定义请求错误类型~~~~~~~~~~~~~~~~~~~*/
	public static final String ERROR_NO_DATA= "error_no_data";//服务器返回数据为NULL错误
	/**
	 * Key paired with one of the error values in this block, ERROR_NO_DATA through
	 * ERROR_CANCEK_TYPE, so those five values must stay distinct from one another.
	 */
	public static final String ERROR_TYPE = "error_type";//错误类型 KEY
	public static final String ERROR_NETWORK_TYPE = "error_net_type";//网络错误
	public static final String ERROR_ERROE_SEVER = "error_sever";//服务器错误
	public static final String ERROR_TIME_OUT = "error_time_out";//服务器响应超时错误
	public static final String ERROR_CANCEK_TYPE = "error_cancel_type";//请求主动取消错误
	
	
	/***************************设备信息************************/
    public static final String MODULE_ID="module"; //模块ID
    public static final String DEVICE_MODEL = "devicemodel";//机型
    public static final String DEVICE_VERSIOM = "deviceosversion";//系统
}
