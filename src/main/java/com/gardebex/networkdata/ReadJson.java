/*
 * Static helpers that turn server JSON strings into model objects with Gson and fetch such strings
 * over HTTP. Each list method parses the input into a wrapper model through a TypeToken and
 * returns that model's inner list. When Gson yields null, as it does for empty input, the method
 * prints a console message and returns null; malformed JSON makes fromJson throw, and that
 * exception is not caught here. getJSONFormat returns the response body, null when there is none,
 * or the marker "error_type" when any exception occurs, so callers must check for that marker
 * before parsing.
 */
package com.gardebex.networkdata;

import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.BookModel;
import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.GradeInfoModel;
import com.gardebex.pojo.ModelInfo;
import com.gardebex.pojo.SiftInfo;
import com.gardebex.pojo.SiftModel;
import com.gardebex.pojo.SiftSubjectInfo;
import com.gardebex.pojo.SiftSubjectModel;
import com.gardebex.pojo.SubjectInfoModel;
import com.gardebex.pojo.pager.PagerModel;
import com.gardebex.pojo.video.VideoModel;
import com.gardebex.utils.DebugTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class ReadJson
{
	/**
	 * Used only by the debug logs in getJSONFormat.
	 */
	private static String TAG = "=====";

	public static List<GradeInfo> getGradeList(String jsonFormat)
	{
		Gson gson = new Gson();
		// The anonymous TypeToken subclass supplies the Type of the wrapper model that fromJson
		// fills.
		Type type = new TypeToken<GradeInfoModel>()
		{
		}.getType();
		// toString on a String returns the same string; a null jsonFormat throws a
		// NullPointerException here.
		GradeInfoModel mBookInfo = gson.fromJson(jsonFormat.toString(), type);
		// 获取对象
		List<GradeInfo> mList = null;
		if (mBookInfo != null)
		{
			mList = mBookInfo.getGradeInfoList();
		}
		else
		{
			System.out.println("=========grade list empty=======");
		}
		return mList;
	}
	
	public static List<SiftInfo> getPressList(String jsonFormat)
	{
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<SiftModel>()
		{
		}.getType();
		SiftModel mSiftInfo = gson.fromJson(jsonFormat.toString(), type);
		// 获取对象
		List<SiftInfo> mList = null;
		if (mSiftInfo != null)
		{
			mList = mSiftInfo.getSiftInfoList();
		}
		else
		{
			System.out.println("=========press list empty=======");
		}
		return mList;
	}
	
	public static List<ModelInfo> getModelList(String jsonFormat)
	{
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<SubjectInfoModel>()
		{
		}.getType();
		SubjectInfoModel mSiftInfo = gson.fromJson(jsonFormat.toString(), type);
		// 获取对象
		List<ModelInfo> mList = null;
		if (mSiftInfo != null)
		{
			mList = mSiftInfo.getSubjectInfoList();
		}
		else
		{
			System.out.println("=========model list empty=======");
		}
		return mList;
	}

	public static List<SiftSubjectInfo> getSubjectList(String jsonFormat)
	{
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<SiftSubjectModel>()
		{
		}.getType();
		SiftSubjectModel mSiftInfo = gson.fromJson(jsonFormat.toString(),
				type);
		// 获取对象
		List<SiftSubjectInfo> mList = null;
		if (mSiftInfo != null)
		{
			mList = mSiftInfo.getSubjectList();
		}
		else
		{
			System.out.println("=========subject list empty=======");
		}
		return mList;
	}
	
	public static List<BookInfo> getBookList(String jsonFormat)
	{
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<BookModel>()
		{
		}.getType();
		BookModel mSiftInfo = gson.fromJson(jsonFormat.toString(),
				type);
		// 获取对象
		List<BookInfo> mList = null;
		if (mSiftInfo != null)
		{
			mList = mSiftInfo.getBookInfoList();
		}
		else
		{
			System.out.println("=========book list empty=======");
		}
		return mList;
	}

	public static BookInfo getBookInfo(String jsonFormat) {
		BookInfo b = null;
		Gson gson = new Gson();
		// Parses straight into BookInfo with no wrapper model; the empty branch means a null
		// result is only logged.
		b = gson.fromJson(jsonFormat.toString(),
				BookInfo.class);
		if (b != null){
		}
		else
		{
			System.out.println("=========book list empty=======");
		}
		return b;
	}
	
	public static List<BookInfo> getPagerModel(String jsonFormat)
	{
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<PagerModel>()
		{
		}.getType();
		PagerModel mSiftInfo = gson.fromJson(jsonFormat.toString(),
				type);
		// 获取对象
		List<BookInfo> mList = null;
		if (mSiftInfo != null)
		{
			mList = mSiftInfo.getDataList();
		}
		else
		{
			System.out.println("=========PagerModel list empty=======");
		}
		return mList;
	}
	
	public static VideoModel getVideoModel(String jsonFormat)
	{
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<VideoModel>()
		{
		}.getType();
		// Returns the whole VideoModel rather than a list, null when Gson yields null.
		VideoModel mSiftInfo = gson.fromJson(jsonFormat.toString(),
				type);
		// 获取对象
		if (mSiftInfo != null)
		{
		}
		else
		{
			System.out.println("=========VideoModel list empty=======");
		}
		return mSiftInfo;
	}
	
	public static String getJSONFormat(String url){
		String result = null;

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();

			// Builds a new client for each call from a BasicHttpParams that has no values set
			// here.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			result = JsonTool.getRequest(url, httpClient);
			if(result != null){
				DebugTool.Logd(TAG, " url " + url + " 服务器数据 ========= " + result.toString());
			}else{
				DebugTool.Loge(TAG,"==================");
				DebugTool.Loge(TAG,"服务器JSON返回数据为空");
				DebugTool.Loge(TAG,"The server returns JSON data is empty");
				DebugTool.Loge(TAG,"==================");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("========" + "getJSONFormat" + "========");
			// Any exception, whether network or parsing, becomes this marker, so callers can tell
			// a failure apart from a null (empty) response.
			result = "error_type";
		}
		return result;
		
	}
}
