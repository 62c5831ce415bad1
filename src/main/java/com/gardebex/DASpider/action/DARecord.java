/*
 * Builds one DAInfo per tracked event and hands it to a background thread for storage.
 * setSpiderData fills in the event fields and a timestamp. getSpiderOtherInfo then adds device,
 * user and app fields to the same record, and a DASpiderRecordThread is started on it. The only
 * shared state is mDAInfo, which each call replaces, so the private helpers always write into the
 * record created by the current call.
 */
package com.gardebex.DASpider.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.gardebex.DASpider.DP;
import com.gardebex.DASpider.entity.DAInfo;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DARecord {
	/**
	 * Replaced on each setSpiderData call, so a thread started earlier keeps its own record and
	 * later events never overwrite it.
	 */
	private DAInfo mDAInfo;
	private Context mContext;
	private static final String TAG_APPID = "app_id";
	private static final String DACONFIG = "DAConfig";
	private Gson gson = new Gson();

	public DARecord(Context _context) {
		mContext = _context;
	}

	/**
	 * Needs setSpiderData to have created mDAInfo first; on a fresh instance the first setter call
	 * would hit a null reference.
	 */
	public void getSpiderOtherInfo() {
		getSystemInfo();
		getUserInfo();
		getAppInfo();
	}

	@SuppressLint("SimpleDateFormat")
	public void setSpiderData(String eventName, String functionName,
			int evtType, String tValue, String curActivityName, String extend,
			String moduleDetail) {
		mDAInfo = new DAInfo();
		mDAInfo.setEvtName(eventName);
		mDAInfo.setFunctionName(functionName);
		mDAInfo.setEvtType(evtType);
		mDAInfo.settValue(tValue);
		mDAInfo.setExtend(extend);
		mDAInfo.setActivity(curActivityName);
		mDAInfo.setModuleDetail(moduleDetail);
		// A new formatter per call, so no formatter is shared between threads; output is local
		// time to the second, as year-month-day hour:minute:second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = sdf.format(new Date());
		mDAInfo.settTime(nowTime);

		// 其他属性
		getSpiderOtherInfo();

		// The thread receives this exact record. Any failure to create or start it is dropped
		// without logging, and the event is not stored.
		try {
			DASpiderRecordThread mRecordThread = new DASpiderRecordThread(
					mContext, mDAInfo);
			mRecordThread.start();
		} catch (Exception e) {

		}
	}

	/**
	 * 应用模块名 应用ID 应用版本 包名
	 */
	private void getAppInfo() {
		mDAInfo.setAppId(getAPPID());
		mDAInfo.setPackageName(mContext.getPackageName());
		mDAInfo.setModuleName(getAppModuleName(mContext));
		mDAInfo.setAppVer(getAppVersionName());
	}

	/**
	 * 用户名，姓名，性别，年级，年级属性（文理）,学校等
	 */
	private void getUserInfo() {
		// Keys missing from the map come back as null, and the matching DAInfo fields stay null.
		HashMap<String, String> userInfo = PersonalInfo.getInfoContent(mContext);
		mDAInfo.setUserName(userInfo.get("name"));
		mDAInfo.setSex(userInfo.get("sex"));
		mDAInfo.setAge(userInfo.get("age"));
		mDAInfo.setSchool(userInfo.get("school"));
		mDAInfo.setGrade(userInfo.get("grade"));
		mDAInfo.setGradeType(userInfo.get("type"));
		mDAInfo.setUserId(userInfo.get("_id"));
		// Subjects is always stored as an empty string.
		mDAInfo.setSubjects("");

	}

	/**
	 * 序列号，设备名，系统版本
	 */
	private void getSystemInfo() {
		// The device serial number serves as the machine id and is echoed to standard output.
		mDAInfo.setmId(Build.SERIAL);
		System.out.println("SERIAL:" + mDAInfo.getmId());
		mDAInfo.setDevName(Build.DEVICE);
		// INCREMENTAL is the build number string, not the release name.
		mDAInfo.setOsVer(Build.VERSION.INCREMENTAL);
	}

	private String getAPPID() {
		// The app id is the package name; "0" remains only if getPackageName throws.
		String appId = "0";
		try {
			appId = mContext.getPackageName();
			DP.D(".....app id :" + appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}

	/*
	 * APP版本名
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
			// A null or empty versionName is normalized to "", so callers never receive null.
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前应用名称
	 * 
	 * @param mContext
	 * @return 应用名称，获取失败时为空串
	 */
	public static String getAppModuleName(Context mContext) {
		String moduleName = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// The user-visible application label; a missing package or any other exception leaves
			// "".
			moduleName = packageInfo.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();
			if (TextUtils.isEmpty(moduleName)) {
				moduleName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moduleName;
	}

}
