/*
 * Static helpers for a location and school/area selection flow. They filter Area and School lists
 * by typed text, read an address out of a JSON reply and check connectivity. They also keep the
 * last located address and its time in a private SharedPreferences file. saveLocationToPreference
 * writes the flag, address and timestamp that isLocatedSuccess, isLocationTimeOut and
 * getLocatedAddr later read.
 */
package com.gardebex.onlinedownload.personal.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.gardebex.onlinedownload.personal.model.Address;
import com.gardebex.personal.database.Area;
import com.gardebex.personal.database.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalTool {
	public static final String DISK_A_PATH = Environment
			.getInternalStorageDirectory().toString();
	public static final String DISK_B_PATH = Environment
			.getExternalStorageDirectory().toString();
	public static final String IS_LOCATED = "is_located";
	public static final String LOCATION_TIME = "time";
	private static PersonalTool instance = null; 
	/**
	 * Result buffers owned by the filter methods: each call clears and refills the matching list,
	 * so a list returned by an earlier call changes on the next one.
	 */
	public static List<School> schoolListTemp = new ArrayList<School>();
	public static List<Area> areaListTemp = new ArrayList<Area>();
	private int mSchoolType = 0;

	private HashMap<Integer, String> SubjectNamesMap;
	private String mVersion = null;	
	private PersonalTool() {
	};
	/**
	 * 根据item返回的字符串，获取它的上上级的字符串,用于回退逻辑处理
	 */
	public static String getStrByClickBack(String subStr) {
		// Cuts off the last dash-ended segment: "a-b-c-" becomes "a-b-c" after the first cut and
		// "a-b-" after the second. Null, or a string with no dash, yields an empty string.
		String backStr = "";
		if (subStr == null) {
		} else {
			try {
				String str = subStr.substring(0, subStr.lastIndexOf("-"));
				backStr = str.substring(0, str.lastIndexOf("-") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return backStr;
	}
	
	/**
	 * 根据item返回的字符串，获取其中指定字符的个数
	 */
	public static int getSpecialStrNum(String subStr,char split) {
		// Counts occurrences of split, e.g. 3 for "a-b-c-" with '-'; subStr must not be null.
		int res=0;
		char[] chars=subStr.toCharArray();
		for(char c:chars){
			if(c==split){
				res++;
			}
		}
	
		return res;
	}




	public static List<Area> getAreaListFlitedByStr(List<Area> areaList,String flitedStr) {
		areaListTemp.clear();
		// Any exception, such as a null name or a pattern that does not compile, returns the
		// unfiltered input list rather than the partly filled buffer.
		try{
		String pattern = getPatternFromStr(flitedStr);
		Pattern p = Pattern.compile(pattern);
		String shengStr=null;
		for (Area sheng : areaList) {
			shengStr = sheng.getName();
			if (p.matcher(shengStr).find()) {
				areaListTemp.add(sheng);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			return areaList;
		}
		return areaListTemp;
	}




	/**
	 * Wraps each character in its own class, so "ab" becomes "[a]{1}[b]{1}", which matches those
	 * characters adjacent and in order anywhere in a name. An empty string gives an empty pattern
	 * that matches every name.
	 */
	public static String getPatternFromStr(String subStr) {
		char[] chars=subStr.toCharArray();
		String pattern="";
		for(char c:chars){
			pattern=pattern+"["+c+"]{1}";
		}
		return pattern;
	}




	public static List<School> getSchoolInfoFlitedByStr(List<School> schoolList,String flitedStr) {

		schoolListTemp.clear();
		try{
		String pattern = getPatternFromStr(flitedStr);
		Pattern p = Pattern.compile(pattern);
		String schoolName=null;
		for (School school : schoolList) {
			schoolName = school.getName();
			if (p.matcher(schoolName).find()) {
				schoolListTemp.add(school);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			return schoolList;
		}
		return schoolListTemp;

	}
	
	/**
	 * True only when an active network exists and reports connected; any exception gives false.
	 */
	public static boolean isNetwork(Context context){
		boolean res=false;
		try{
		ConnectivityManager manger=(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo info=manger.getActiveNetworkInfo();
		if(info!=null&&info.isConnected()){
			res=true;
		}}catch (Exception e) {
		}
		return res;
	}
	
	
	/**
	 * Expects result.addressComponent with province, district and city strings. If a key is
	 * missing, the JSONException is printed and the Address keeps only the fields set before that
	 * key, in that order.
	 */
	public static Address getAddrFromJsonStr(String jsonStr){
		Address addr=new Address();
		try {
			JSONObject json=new JSONObject(jsonStr);
			JSONObject result=(JSONObject)json.get("result");
			 JSONObject addressComponent = (JSONObject) result.get("addressComponent");
			 	addr.setProvince(addressComponent.getString("province"));
			 	addr.setDistrict(addressComponent.getString("district"));
				addr.setCity(addressComponent.getString("city"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		return addr;
	}
	public static final String SHARE_LOCATION_NAME = "share_location_name";
	public static final String PERSONAL_LOCATION = "location";
	public static final String CLEAR_ALL_APP_FLAG = "ClearAllSign";

	/**
	 * 定位成功,则在本地保存定位字符串地址
	 */
	public static void saveLocationToPreference(Context context,String addr){
		// commit writes synchronously; the time stored here is the one isLocationTimeOut measures
		// against.
		SharedPreferences preference=context.getSharedPreferences(SHARE_LOCATION_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putBoolean(IS_LOCATED, true);
		editor.putString(PERSONAL_LOCATION, addr);
		editor.putLong(LOCATION_TIME, System.currentTimeMillis());
		editor.commit();
	}
	
	public static boolean isLocatedSuccess(Context context){
		SharedPreferences preference=context.getSharedPreferences(SHARE_LOCATION_NAME, Context.MODE_PRIVATE);
		return preference.getBoolean(IS_LOCATED, false);
	}
	
	
	public static boolean isLocationTimeOut(Context context){
		SharedPreferences preference=context.getSharedPreferences(SHARE_LOCATION_NAME, Context.MODE_PRIVATE);
		Long nowTime=System.currentTimeMillis();
		Long lastTime = preference.getLong(LOCATION_TIME, 0);
		// A missing timestamp reads as 0 and counts as timed out.
		if(lastTime==0){
			return true;
		}
		
		System.out.println("nowTime " + nowTime);
		System.out.println("lastTime " + lastTime);
		System.out.println("abouttime " +  (nowTime - lastTime));
		// Dividing elapsed milliseconds by 3,600,000 truncates to whole hours, so 59.9 hours
		// counts as 59 and is still valid, while 60 or more means timed out.
		if ((nowTime - lastTime) / (1000 * 3600) >= 60) {			//设置定位无效时间
			return true;
		}
		
		return false;
	}
	
	public static String getLocatedAddr(Context context){
		SharedPreferences preference=context.getSharedPreferences(SHARE_LOCATION_NAME, Context.MODE_PRIVATE);
		// Returns an empty string when no location has been saved.
		return preference.getString(PERSONAL_LOCATION, "");
	}
	/**
	 * splitStr is a regular expression, and trailing empty strings are dropped: "a,b,," split on
	 * "," gives two elements.
	 */
	public static String[] getStrArrBySplite(String sourceStr,String splitStr){
		String[] strArr=sourceStr.split(splitStr);
		return strArr;
	}
}
