/*
 * Takes a snapshot of the device model, OS version, machine id and the app's version name from
 * Utils when constructed, and afterwards only returns those stored values, so a value that changes
 * later is not seen until a new instance is made.
 */
package com.gardebex.dictation.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gardebex.utils.Utils;

/**
 * 发给服务器的设备和程序信息（机型、系统版本、机器号、版本名），取自 utils.Utils。
 *
 */
public class ApplicationInfo {

	private String mDevicemodel = null;
	private String mDeviceosversion = null;
	private String mMachineId = null;
	private String mVersionName = null;

	/**
	 * Reads every value once, on the calling thread.
	 */
	public ApplicationInfo(Context context){
		mDevicemodel = Utils.getDeviceModel();
		mDeviceosversion = Utils.getDeviceOsVersion();
		mMachineId = Utils.getMachineId();
		try {
			mVersionName = Utils.getVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves the version name empty.
			e.printStackTrace();
			// Callers then get an empty string rather than null as the version name on this
			// failure path.
			mVersionName = "";
		}
	}

	public String getDevicemodel() {
		return mDevicemodel;
	}

	public String getDeviceosversion() {
		return mDeviceosversion;
	}

	public String getMachineId() {
		return mMachineId;
	}

	public String getVersionName() {
		return mVersionName;
	}
}
