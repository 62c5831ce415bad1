/*
 * Measures how long each activity and the whole app stay in the foreground by hooking the activity
 * lifecycle callbacks, and forwards every callback first to an optional ActivityLifecycleListener.
 * onActivityResumed stamps a resume time in maps and reports the move from the last paused
 * activity through DATools.activity_in. onActivityPaused turns that stamp into elapsed
 * milliseconds, adds them to preservemaps and removes the stamp. The first destroy that happens
 * while no activity is resumed, outside a configuration change, reports every accumulated duration
 * and the app lifetime once. The process-wide singleton owns one DATools and sets the static
 * provider authority and URI.
 */
package com.gardebex.DASpider.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.gardebex.DASpider.DP;
import com.gardebex.DASpider.action.DARecord;
import com.gardebex.DASpider.action.DATools;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 该单例对象须在Aplication onCreate()里注册
 * 1、记录App在前台显示的时间
 * 2、记录各个Activity在前台显示的时间
 * 3、记录Activity之间的跳转
 * 生命周期回调会同时转发给ActivityLifecycleListener
 * </pre>
 *
 */

public class IActivityLifeCycle implements Application.ActivityLifecycleCallbacks{

    /**
     * Created lazily by getInstance; every later call returns it and ignores its Context argument.
     */
    private static IActivityLifeCycle mSingleInstance = null;
    private String appName = "unknown";
    /**
     * Resume timestamps keyed by activity class name; an entry lives only from resume to pause, so
     * an empty map means no activity is in the foreground.
     */
    private HashMap<String, Long> maps = null;
    /**
     * Total foreground milliseconds per activity class name, summed over every resume/pause pair
     * and reported at exit.
     */
    private HashMap<String, Long> preservemaps = null;
    /**
     * Set in the constructor, so the reported lifetime is counted from the first getInstance call.
     */
    private long app_launch_time;
    private long app_exit_time;

    public DATools getmDASpider() {
        return mDASpider;
    }

    public void setmDASpider(DATools mDASpider) {
        this.mDASpider = mDASpider;
    }

    /**
     * Class name of the most recently paused activity, passed as the source of the next
     * activity_in; empty until the first pause.
     */
    private String preActivityName = "";
    private DATools mDASpider = null;
    /**
     * Limits the exit report to one per instance; nothing resets it.
     */
    private boolean hasSaved = false;
    private Context mContext = null;


    private IActivityLifeCycle(Context pApplicationContext) {
        mContext = pApplicationContext;
        maps = new HashMap<String, Long>();
        preservemaps = new HashMap<String, Long>();
        app_launch_time = System.currentTimeMillis();
        mDASpider = new DATools( pApplicationContext );
        initProviderAuthority();
    }

    /**
     * Only the first caller's context is kept; DAApp passes the application context.
     */
    public static IActivityLifeCycle getInstance(Context pApplicationContext) {
        if (mSingleInstance == null) {
            mSingleInstance = new IActivityLifeCycle(pApplicationContext);
        }
        return mSingleInstance;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    /**
     * Stays null if initProviderAuthority fails, since its exception is swallowed.
     */
    public static Uri content_uri = null;
    public static String authority = "";

        public static Uri getContent_uri() {
            return content_uri;
        }

        public static String getAuthority() {
            return authority;
        }

    public DATools getDASpider() {
        return mDASpider;
    }

    /**
     * 未指定应用名时，从DARecord获取模块名并缓存
     */
    private String getAppName(Context c) {
        // Only the "unknown" placeholder triggers a lookup; a failed lookup keeps the placeholder,
        // so the next call tries again.
        if ("unknown".equals(appName)) {
            try {
                appName = DARecord.getAppModuleName(c);
            } catch (Exception e) {
            }
        }
        return appName;
    }

    /*
    * 生成provider的authority及content_uri
      authority = getPackageName() + ".DA"
      * */
    private void initProviderAuthority() {

        try {
            authority = mContext.getPackageName()+".DA";
            content_uri = Uri
                    .parse( "content://" + authority+ "/DASpiderTable" );
        } catch (Exception e) {
        }
        DP.D( "da app content_uri:" + content_uri );

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivityResumed(activity);
        }
        DP.D("onActivityResumed");
        // every time when an activity in the app get to the foreground,
        // it will record: activity_name;  activity_enter_time;
        if(maps != null) {
            String activity_name = activity.getClass().getName();
            long activity_in_time = System.currentTimeMillis();
            // Resuming the same class again overwrites its stamp, so only the latest resume is
            // timed.
            maps.put(activity_name, activity_in_time);
            // On the first resume preActivityName is still empty.
            mDASpider.activity_in(preActivityName, activity_name);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivityPaused(activity);
        }
        // Accumulate the time the activity stayed in the foreground
        DP.D("onActivityPaused");
        if(maps != null) {
            String activity_name = activity.getClass().getName();
            long activity_out = System.currentTimeMillis();
            // Example: resumed at 1000 ms and paused at 4500 ms gives 3500; with 2000 already
            // stored the new total is 5500.
            long duraring = activity_out - maps.get(activity_name);
            if(preservemaps.get(activity_name) != null) {
                duraring += preservemaps.get(activity_name);
            }
            preservemaps.put(activity_name, duraring);
            // Removing the stamp keeps maps empty while nothing is in the foreground, which the
            // create and destroy checks depend on.
            maps.remove(activity_name);
            preActivityName = activity_name;
        }
    }

    /**
     * 没有前台Activity时只上报一次：各Activity的显示时长及App退出和存活时长
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivityDestroyed(activity);
        }
        DP.D("onActivityDestroyed: sizi " + maps.size());
        // Configuration-change recreation is excluded so a rotation does not look like the app
        // ending.
        if(maps.size() == 0 && !hasSaved && !activity.isChangingConfigurations()) {
            hasSaved = true;
            app_exit_time = System.currentTimeMillis();
            // Lifetime runs from singleton construction to this destroy.
            long app_life_time = app_exit_time - app_launch_time;
            for(Map.Entry<String, Long> entry: preservemaps.entrySet()) {
                String name = entry.getKey();
                long duaring = entry.getValue();
                mDASpider.activity_out(name, duaring);
            }
            // The destroyed activity's class name is reported as the exit point.
            mDASpider.app_exit(activity.getClass().getName(), app_life_time);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivityCreated(activity,savedInstanceState);
        }

        // Both maps empty means nothing is resumed and no time has been accumulated yet;
        // preservemaps is never cleared, so after the first pause no further launch is reported.
        if(maps.size() == 0) {
            DP.D("appName:"+DARecord.getAppModuleName(activity));
            if(preservemaps.size() ==0) {
                mDASpider.app_launch( "桌面启动", activity.getClass().getName());

            }
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivitySaveInstanceState(activity,outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activityLifecycleListener!=null){
            activityLifecycleListener.onActivityStopped(activity);
        }
    }

    /**
     * Optional receiver; each overridden callback calls it before doing its own bookkeeping.
     */
    private ActivityLifecycleListener activityLifecycleListener=null;

    public ActivityLifecycleListener getActivityLifecycleListener() {
        return activityLifecycleListener;
    }

    public void setActivityLifecycleListener(ActivityLifecycleListener activityLifecycleListener) {
        this.activityLifecycleListener = activityLifecycleListener;
    }


}
