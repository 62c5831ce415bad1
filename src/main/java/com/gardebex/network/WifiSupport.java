/*
 * Wraps the system WifiManager and ConnectivityManager to switch Wi-Fi on or off and to tell
 * whether Wi-Fi is enabled and connected. The constructor runs initWifiSupport, which caches both
 * managers plus snapshots of the current connection info and the Wi-Fi NetworkInfo. Both
 * connection checks call initWifiSupport again so they read fresh snapshots. isWifiOpen also shows
 * a dialog when not connected, and its button turns Wi-Fi on and opens the system Wi-Fi settings.
 */
package com.gardebex.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiSupport { 
	
	/**
	 * Used for system services, the dialog and the settings activity, so it must be able to host a
	 * dialog when isWifiOpen is called.
	 */
	private Context context = null;
	private WifiManager mWifiManager = null;
	/**
	 * Snapshot from the latest initWifiSupport call; getMacAddress reads it without refreshing.
	 */
	private WifiInfo mWifiInfo = null;
	private ConnectivityManager mConnectivityManager = null;
	private NetworkInfo mNetworkInfo = null;
		
	public WifiSupport(Context context) {
		this.context = context;
		initWifiSupport();
	}
	
	/**
	 * 初始化变量
	 */
	private void initWifiSupport() {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}
	
	/**
	 * 打开Wifi连接
	 */
	public void openWifi() {
		if(!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}		
	}
	
	/**
	 * 关闭Wifi连接
	 */
	public void closeWifi() {
		if(mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}
	
	/**
	 * 检查现在Wifi状态 - WifiManager.WIFI_STATE_ENABLED(Wifi状态开启) 
	 * 					- WifiManager.WIFI_STATE_ENABLING(Wifi正在打开) 
	 *                  - WifiManager.WIFI_STATE_DISABLING(Wifi正在关闭)
	 *                  - WifiManager.WIFI_STATE_DISABLED(Wifi状态关闭)
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}
	
	/**
	 * 查看Wifi是否打开，并且已经连接
	 * 
	 * @return boolean value(true if Wifi is opened and connected ; false opposite)
	 */
	public boolean isWifiOpened() {
		initWifiSupport();
		// Enabled but not connected, such as while still joining a network, yields false.
		if(mWifiManager.isWifiEnabled() && mNetworkInfo.isConnected()) {
			return true;
		} else {		
			return false;
		}
	}
	
	/**
	 * 查看Wifi是否打开，并且已经连接；未连接时弹出提示框，确认后打开Wifi并进入Wifi设置
	 * 
	 * @return boolean value(true if Wifi is opened and connected ; false opposite)
	 */
	public boolean isWifiOpen() {
		initWifiSupport();
		boolean result = true;
		if(mWifiManager.isWifiEnabled() && mNetworkInfo.isConnected()) {
			Log.d("WifiSupport", "Wifi is Enable");
			Log.d("WifiSupport", "ip: " + mWifiInfo.getIpAddress() + "NetwordId: " + mWifiInfo.getNetworkId());
			result = true;
		} else {
			Log.d("WifiSupport", "Wifi is Disenable");
			// show() does not wait for the user, so false is returned at once and the button's
			// action runs later.
			new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("网络连接失败")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					openWifi();
					
					 context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				}
			}).show();
			result = false;
		}
				
		return result;
	}
	
	/**
	 * 返回Mac地址
	 * 
	 * @return Mac address(if wifi is enable)
	 */
	public String getMacAddress() {
		return (mWifiInfo == null) ? null : mWifiInfo.getMacAddress();
	}
	

}
