/*
 * Keeps a newest-first list of live activities so the whole app can be closed at once, and ends
 * the process when memory runs low. On startup initSynApplication registers the USB-mode receiver,
 * creates the list and registers this object as the IActivityLifeCycle listener. After that, the
 * create and destroy callbacks add and remove entries. exitAllActivity finishes every tracked
 * activity. onLowMemory detaches the listener, clears the list and kills the process.
 */
package com.gardebex.english.dictation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.gardebex.DASpider.app.ActivityLifecycleListener;
import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.english.util.ConnectUSBModeReceiver;
import com.gardebex.platform.GARDEBEXApplication;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 应用程序入口
 * 
 * 
 */
public class EnglishDictationApplication extends GARDEBEXApplication implements ActivityLifecycleListener {

	/**
	 * 存储存在的Activity数据
	 */
	private LinkedList<ActivityInfo> mExistedActivitys = null;

	@Override
	public void onCreate() {
		super.onCreate();

		initSynApplication();
	}

	@Override
	public void onConfigureCrashStats() {
		super.onConfigureCrashStats();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Rather than freeing memory, low memory ends the whole process: killProcess and then
		// System.exit.
		IActivityLifeCycle.getInstance(getApplicationContext()).setActivityLifecycleListener(null);
		if (mExistedActivitys != null) {
			mExistedActivitys.clear();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 此方法为AppLifeCycle回调，无需手动调用
	 */
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// The list is null until initSynApplication has run, so earlier callbacks are ignored.
		// offerFirst keeps the newest activity at the head.
		if (mExistedActivitys != null && activity != null) {
			ActivityInfo activityInfo = new ActivityInfo(activity, ActivityInfo.STATE_CREATE);
			mExistedActivitys.offerFirst(activityInfo);
		}
	}

	public void onActivityDestroyed(Activity activity) {
		if (mExistedActivitys != null && activity != null) {
			// Each create adds one entry and each destroy removes the first matching one, so an
			// activity that never reached the create callback is simply not found.
			ActivityInfo activityInfo = findActivityInfo(activity);
			if (activityInfo != null) {
				mExistedActivitys.remove(activityInfo);
			}
		}
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	/**
	 * 关闭所有的activity
	 */
	@SuppressLint("NewApi")
	public void exitAllActivity() {
	    if(mExistedActivitys != null){
	        // The listener is detached during the loop so that no destroy callback raised while
	        // finishing can change the list under the for-each iterator.
	        IActivityLifeCycle.getInstance(getApplicationContext()).setActivityLifecycleListener(null);
	        for (ActivityInfo activityInfo : mExistedActivitys) {
	            if (activityInfo != null && activityInfo.mActivity != null) {
	                try {
	                    activityInfo.mActivity.finish();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }

	        // Destroy callbacks that arrive after this find no entry and do nothing.
	        mExistedActivitys.clear();

	        // 重新注册listener
	        IActivityLifeCycle.getInstance(getApplicationContext()).setActivityLifecycleListener(this);
	    }
		
	}

	/**
	 * Scans from the newest entry and returns the first one whose activity equals the argument, or
	 * null when nothing matches or either input is null.
	 */
	private ActivityInfo findActivityInfo(Activity activity) {
		if ((activity != null) && (mExistedActivitys != null)) {
			for (Iterator<ActivityInfo> iterator = mExistedActivitys.iterator(); iterator.hasNext();) {
				ActivityInfo activityInfo = iterator.next();
				if ((activityInfo != null) && activity.equals(activityInfo.mActivity)) {
					return activityInfo;
				}
			}
		}
		return null;
	}

	private void initSynApplication() {
		ConnectUSBModeReceiver.registeredReceiver(this);
		// The list is created before the listener is registered, so the first callback already
		// finds it non-null.
		mExistedActivitys = new LinkedList<ActivityInfo>();
		IActivityLifeCycle.getInstance(getApplicationContext()).setActivityLifecycleListener(this);
	}

	/**
	 * 存储activity信息
	 * 
	 * 
	 */
	public final class ActivityInfo {
		/**
		 * 初始状态
		 */
		public static final int STATE_NONE = 0x0000;

		/**
		 * activity被创建
		 */
		public static final int STATE_CREATE = 0x0001;

		/**
		 * activity运行中
		 */
		public static final int STATE_RUNNING = 0x0002;

		/**
		 * activity被暂停
		 */
		public static final int STATE_PAUSE = 0x0003;

		Activity mActivity = null;

		int mState = STATE_NONE;

		ActivityInfo() {
		}

		ActivityInfo(Activity activity, int state) {
			mActivity = activity;
			mState = state;
		}
	}
}
