/*
 * Wraps the Wi-Fi and connectivity system services for a given Context. The constructor fetches
 * both services and snapshots the current Wi-Fi connection info, and the two connection checks
 * re-take that snapshot before reading it. Callers can switch Wi-Fi on or off, read its state, or
 * test whether it is enabled and connected. One variant of that test also shows a prompt that
 * leads the user to the Wi-Fi settings screen.
 */
package com.gardebex.english.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class NetUtils{
	 private Context context = null;

	 /**声明WifiManager对象*/
	 private WifiManager mWifiManager = null;

	 /**声明WifiInfo对象*/
	 private WifiInfo mWifiInfo = null;

	 /**声明ConnectivityManager对象*/
	 private ConnectivityManager mConnectivityManager = null;

	 /**声明NetworkInfo对象*/
	 private NetworkInfo mNetworkInfo = null;

	 /**构造函数*/
	 public NetUtils(Context context) {
		 this.context = context;
		 InitWifiSupport();
	 }

	 /**
	  * 初始化WifiManager
	  */
	 private void InitWifiSupport() {
	  // Both services come from the Context given to the constructor. The WifiInfo and NetworkInfo
	  // stored here are snapshots taken at this moment, so a caller needing current data must run
	  // this method again.
	  mWifiManager = 
	   (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	  mWifiInfo = mWifiManager.getConnectionInfo();
	  mConnectivityManager = 
		   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	 }

	 /**
	  * Wifi处于打开状态:如果为关闭的，则打开
	  */
	 public void openWifi() {

	  if (!mWifiManager.isWifiEnabled()) {
	   mWifiManager.setWifiEnabled(true);
	  }
	 }

	 /**
	  * Wifi处于关闭状态:如果打开的，则关闭
	  */
	 public void closeWifi() {

	  if (mWifiManager.isWifiEnabled()) {
	   mWifiManager.setWifiEnabled(false);
	  }
	 }

	 /**
	  * Wifi开关检测
	  */
	 public int checkState() {
	  // Returns one of the WifiManager.WIFI_STATE_* constants rather than a boolean.
	  return mWifiManager.getWifiState();
	 }
	 /**
	  * 检测Wifi是否已连接
	  */
	 public boolean isWifiOpened(){

		InitWifiSupport();
		if(mWifiManager.isWifiEnabled() && mNetworkInfo.isConnected()){
		  return true;
		}
		return false;
		 
	 }
	 /**
	  * 检测Wifi连接，未连接时弹框提示打开Wifi设置
	  */
	 public boolean isWifiOpen(){		

		InitWifiSupport();
		boolean flag = false;
		if(mWifiManager.isWifiEnabled() && mNetworkInfo.isConnected()){
		  flag = true;
		}else{
		  // The dialog does not block, so false is returned at once. Its button switches Wi-Fi on
		  // and then opens the system Wi-Fi settings screen.
		  new AlertDialog.Builder(context).setTitle("温馨提示")
		  .setMessage("\ufffd?\ufffd\ufffd\u5230\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u8fde\u63a5\u7f51\u7edc")
		  .setPositiveButton("确定", 
		  new DialogInterface.OnClickListener(){

		  public void onClick(DialogInterface dialog, int which) {
		   openWifi();			   
		   context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		  }
		}).show();
		}
		return flag;	
	 }

	 /**
	  * 获取mac地址
	  */
	 public String getMacAddress() {
	  // Reads the WifiInfo from the latest InitWifiSupport call, so it can lag behind the current
	  // connection.
	  return (mWifiInfo == null)?null:mWifiInfo.getMacAddress();
	 }


}
