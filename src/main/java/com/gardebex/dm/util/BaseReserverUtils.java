/*
 * Reads and writes the compression status and picture path kept as JSON in a DownloadInfo's
 * reserver string, using Gson to convert between that string and BaseReserver.
 */
package com.gardebex.dm.util;

import android.util.Log;

import com.gardebex.dm.bean.BaseReserver;
import com.gardebex.dm.bean.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BaseReserverUtils {
	private static final String TAG = "BaseReserverUtils";

	/**
	 * Parses the current reserver and replaces only the compression status, so an existing picture
	 * path survives. It then writes the JSON both to the DownloadInfo and through
	 * DownloadCommond.updateReserver under the resource id.
	 */
	public static void setReserverValue(DownloadInfo mDownloadInfo,
			DownloadCommond mDLCommond, int compressStatus) {
		// 获取预留字段的值
		Log.d(TAG, "compressStatus " + compressStatus);
		String reserverStr = mDownloadInfo.getReserver();
		BaseReserver mBaseReserver = null;
		Gson gson = new Gson();
		if (reserverStr == null) {
			mBaseReserver = new BaseReserver();
			Log.d(TAG, "reserverStr == null");
		} else {
			Type mapType = new TypeToken<BaseReserver>() {
			}.getType();
			mBaseReserver = gson.fromJson(reserverStr, mapType);
		}
		// Gson can yield null, for instance for an empty string, so a fresh object is used in that
		// case.
		if (mBaseReserver == null) {
			mBaseReserver = new BaseReserver();
		}
		mBaseReserver.setCompressStatus(compressStatus);
		// 赋值之后，以字符串的形式保存
		String gsonStr = gson.toJson(mBaseReserver);
		mDownloadInfo.setReserver(gsonStr);
		Log.d(TAG, "gsonStr " + gsonStr.toString());
		mDLCommond.updateReserver(mDownloadInfo.getResId(), gsonStr);
		Log.d("Ace", "Reserver " + mBaseReserver.getCompressStatus());
		Log.d("Ace", "Reserver " + mBaseReserver.getPicPath());
	}

	public static BaseReserver getReserverValue(DownloadInfo mDownloadInfo) {
		// 获取预留字段的值
		String reserverStr = mDownloadInfo.getReserver();
		BaseReserver mBaseReserver = null;
		Gson gson = new Gson();
		if (reserverStr == null) {
			mBaseReserver = new BaseReserver();
			Log.d(TAG, "reserverStr == null");
		} else {
			Type mapType = new TypeToken<BaseReserver>() {
			}.getType();
			mBaseReserver = gson.fromJson(reserverStr, mapType);
		}
		// Unlike setReserverValue there is no fallback here, so callers can receive null.
		if(mBaseReserver!=null){
			Log.d("Ace", "Reserver " + mBaseReserver.getCompressStatus());
			Log.d("Ace", "Reserver " + mBaseReserver.getPicPath());
		}
		return mBaseReserver;
	}
}
