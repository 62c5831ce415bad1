/*
 * Application base that wires activity lifecycle tracking and crash handling at startup. onCreate
 * passes itself as both the application and its own configuration. initApplication registers
 * lifecycle callbacks, initializes the crash handler, lets the configuration adjust it, then
 * registers crash catching unless restarts have piled up.
 */
package com.gardebex.platform;

import android.app.Application;

import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.platform.crashstats.CrashHandler;
import com.gardebex.platform.utils.LogUtils;

/**
 * application基类，应用程序入口类应该继承此类。
 * 
 **/

public class GARDEBEXApplication extends Application implements IEEBBKAppConfig{
	
	private static final boolean DEBUG = true;
	private static final String TAG = "GARDEBEXApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication(this, this);
	}
	
	@Override
	public void onConfigureCrashStats() {
	}
	
	/**
	 * 初始化应用程序，请尽早调用
	 * @param application 应用程序对象
	 * @param cfg 应用程序配置对象
	 */
	public static void initApplication(Application application, IEEBBKAppConfig cfg) {
		// A null application returns before anything is registered.
		if(application == null) {
			return;
		}
		//注册Activity生命周期
		application.registerActivityLifecycleCallbacks(
				IActivityLifeCycle.getInstance(application.getApplicationContext()));
		//初始化crash
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(application);
		//配置crash
		if(cfg != null) {
			// Runs after crashHandler.init, so any configuration applies to a handler that is
			// already initialized.
			cfg.onConfigureCrashStats();
		}
		//注册crash监听
		if(crashHandler.needCatchCrash()) {
			// When restarts are too many, the counter is reset and no crash handler is registered
			// for this launch.
			if(crashHandler.isReStartTooMany()) {
				if(DEBUG) {
					LogUtils.d(TAG, "re-start is too many times we abandon crash handle !");
				}
				crashHandler.cleanReStartCount();
			} else {
				crashHandler.registerCrashHandler();
			}
		}
	}
}
