/*
 * Worker thread that stores one DAInfo as a row through the ContentResolver at the URI from
 * IActivityLifeCycle.getContent_uri. run calls insert on the new thread. insert copies every field
 * into ContentValues under its column key and inserts the row. Any exception, including a null
 * URI, is caught and logged, and the row is dropped.
 */
package com.gardebex.DASpider.action;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.gardebex.DASpider.DP;
import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.DASpider.entity.DAInfo;

public class DASpiderRecordThread extends Thread {
	/**
	 * Used only to reach the ContentResolver.
	 */
	private Context context;
	private DAInfo minfo;

	public DASpiderRecordThread(Context _context, DAInfo info) {
		context = _context;
		minfo = info;
	}

	@Override
	public void run() {

		insert(minfo);
	}

	// 以ContentValues的方式保存数据
	public void insert(DAInfo info) {
		// Keys must match the column names the receiving provider expects; null field values go in
		// as nulls.
		ContentValues values = new ContentValues();
		values.put("mId", info.getmId());
		values.put("devName", info.getDevName());
		values.put("osVer", info.getOsVer());
		values.put("userName", info.getUserName());
		values.put("sex", info.getSex());
		values.put("age", info.getAge());
		values.put("school", info.getSchool());
		values.put("grade", info.getGrade());

		values.put("gradeType", info.getGradeType());
		values.put("subjects", info.getSubjects());
		values.put("appId", info.getAppId());
		values.put("packageName", info.getPackageName());
		values.put("moduleName", info.getModuleName());
		values.put("appVer", info.getAppVer());
		values.put("evtName", info.getEvtName());
		// The event type is stored as an integer; all other values are strings.
		values.put("evtType", info.getEvtType());

		values.put("tTime", info.gettTime());
		values.put("tValue", info.gettValue());
		values.put("activity", info.getActivity());
		values.put("extend", info.getExtend());

		values.put("userId", info.getUserId());
		values.put("moduleDetail", info.getModuleDetail());
		values.put("functionName", info.getFunctionName());

		try {
			// If the URI is null, toString throws here, and the catch below logs it.
			DP.D("getContent_uri():"
					+ IActivityLifeCycle.getContent_uri().toString());
			context.getContentResolver().insert(
					IActivityLifeCycle.getContent_uri(), values);
		} catch (Exception e) {
			// The message is the same whatever the exception was.
			Log.e("DA", "Application have not initialized! ");
		}

	}
}
