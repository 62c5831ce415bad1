/*
 * Base activity that registers each instance with the shared ActivityManager from onCreate to
 * onDestroy, so exit can finish every open screen at once. It can also keep the screen bright
 * through a wake lock when the app's manifest requests WAKE_LOCK. It offers shortcuts for starting
 * activities with extras and for showing a one-time user guide.
 */
package com.gardebex.english.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.gardebex.english.view.userguide.UserGuide;
import com.gardebex.english.view.userguide.UserGuidePreferences;

import org.apache.http.message.BasicNameValuePair;

public class BaseActivity extends Activity {
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	private ActivityManager mManager;
	/**
	 * Fetches the shared manager at construction, so mManager is set before onCreate registers
	 * this instance.
	 */
	public BaseActivity(){
		mManager = ActivityManager.getActivityManager(this);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivities(Intent[] intents) {
		super.startActivities(intents);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mManager.putActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();	
        mManager.removeActivity(this);	
	}
 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void exit(){
		mManager.exit();
	}
	
	/**
	 * Acquires the lock only on the first call while none is held; later calls do nothing until
	 * disableScreenOn clears it. The whole step is skipped when WAKE_LOCK is not requested.
	 */
	public void enableScreenOn() {
		if(getWakeLockPermisson(this))
		{
			// 获取电源管理器对象
			if (null == mPowerManager)
				mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (null == mWakeLock) {
				// 获取WakeLock对象，这里设为不使用休眠
			mWakeLock = mPowerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SinogramStudy");
				// 当引用计数有效时，每次调用WakeLock.acquire()会增加引用计数，调用
				// WakeLock.release()时会减少引用计数。当引用计数为0时，系统不会再持有该WakeLock。
				mWakeLock.setReferenceCounted(false);
				// 取得WakeLock
				mWakeLock.acquire();
			}
		}
	}

	/**
	 * Because the lock is not reference-counted, one release frees it however often it was
	 * acquired; nulling it lets enableScreenOn build a fresh lock.
	 */
	public void disableScreenOn() {
		if(getWakeLockPermisson(this) && null != mWakeLock)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	/**
	 * Reads the permissions this package requests in its manifest and reports whether WAKE_LOCK is
	 * among them. Returns false when none are requested or the package lookup fails.
	 */
	private boolean getWakeLockPermisson(Context context){
		boolean result=false;
		try {
			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(
					context.getPackageName(), 0);
			String mPkgName = mPackageInfo.packageName;// 获取包名
			PackageInfo mPkgInfo = mPackageManager.getPackageInfo(mPkgName,
					PackageManager.GET_PERMISSIONS);// 获取包的详细信息
			String[] mSharedPkgList = mPkgInfo.requestedPermissions;
			if (mSharedPkgList == null)
				return result;
			for (int mI = mSharedPkgList.length - 1; mI >= 0; mI--) {
				if (mSharedPkgList[mI].
						equals("android.permission.WAKE_LOCK")) {// 匹配是否有“android.permission.WAKE_LOCK”权限
					result=true;
					return result;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Copies each name/value pair into the intent as a String extra keyed by its name, then starts
	 * className from the given activity; with no pairs the intent carries no extras.
	 */
	public void start_activity(Activity activity,Class<?> className,BasicNameValuePair... name) {
		Intent intent=new Intent();
		intent.setClass(activity, className);
		for (int i = 0; i < name.length; i++) {
			BasicNameValuePair basicNameValuePair=name[i];
			intent.putExtra(basicNameValuePair.getName(), basicNameValuePair.getValue());
		}
		activity.startActivity(intent);
	}

	/**
	 * A null bundle starts the activity without extras.
	 */
	public void startActivity(Activity activity, Class<?> className,Bundle bundle) {
		Intent intent=new Intent();
		intent.setClass(activity, className);
		if (null!=bundle) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}
	
	public void startActivity(Activity activity, Class<?> className) {
		startActivity(activity, className, null);
	}

	/**
	 * The result comes back to the given activity's onActivityResult with requestCode.
	 */
	public void startActivityForResult(Activity activity, Class<?> className,Bundle bundle, int requestCode) {
		Intent intent=new Intent();
		intent.setClass(activity, className);
		if (null!=bundle) {
			intent.putExtras(bundle);
		}
			activity.startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(Activity activity, Class<?> className, int requestCode) {
		startActivityForResult(activity, className, null, requestCode);
	}
	
	//用户引导界面
		public void showUserGuide(View rootView,String activityName,int userGudieResId,int frameX,int frameY,int giveUpBtnX,int giveUpBtnY){
			// Frame and give-up button coordinates fill the first, second, fifth and sixth
			// constructor slots; the other four are passed as 0.
			UserGuide UserGuide=new UserGuide(frameX,frameY,0,0,giveUpBtnX,giveUpBtnY,0,0);
			UserGuide.showGuideWindow(BaseActivity.this, rootView,activityName, userGudieResId);
		}
		public void showUserGuide(UserGuide.OnUserGuideListener onUserGuideListener,View rootView,String activityName,int userGudieResId,int frameX,int frameY,int giveUpBtnX,int giveUpBtnY){
			UserGuide UserGuide=new UserGuide(frameX,frameY,0,0,giveUpBtnX,giveUpBtnY,0,0);
			// Same as the form above, but the listener is registered before the window is shown.
			UserGuide.setUserGuideListener(onUserGuideListener);
			UserGuide.showGuideWindow(BaseActivity.this, rootView,activityName, userGudieResId);
		}
		public boolean isShowedUserGuide(Context context,String activityName){
			// Delegates to UserGuidePreferences to check whether the guide for activityName has
			// already been recorded as shown.
			return UserGuidePreferences.activityIsGuided(context, activityName);
		}
	
}
