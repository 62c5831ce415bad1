/*
 * Application subclass that logs its creation and registers the shared activity lifecycle tracker
 * for all activities.
 */
package com.gardebex.DASpider.app;

import android.app.Application;

import com.gardebex.DASpider.DP;

public class DAApp extends Application {

    @Override
    public void onCreate() {
        DP.D("Application onCreate");
        super.onCreate();
        registerActivityLifecycleCallbacks(IActivityLifeCycle.getInstance(getApplicationContext()));
    }

}
