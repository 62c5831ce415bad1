/*
 * Keeps one shared registry of live activities so they can all be finished at once. Activities
 * register under their toString() key and are held through SoftReferences, so the map does not by
 * itself keep them from being collected. exit finishes whatever is still reachable and empties the
 * map.
 */
package com.gardebex.english.dictation;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ActivityManager {
    
    private final HashMap<String,SoftReference<Activity>> taskMap=new HashMap<String,SoftReference<Activity>>();
    private static ActivityManager activityManager=null;
    
    private ActivityManager(Context cxt){
        
    }
    
    /**
     * Lazily creates the single instance; the context argument is not stored.
     */
    public static ActivityManager getActivityManager(Context cxt){
       if(activityManager==null){
           activityManager=new ActivityManager(cxt);
       }
       return activityManager;
    }
    
    public final void putActivity(Activity activity){
    	taskMap.put(activity.toString(), new SoftReference<Activity>(activity));
    }
    
    public final void removeActivity(Activity activity){
    	taskMap.remove(activity.toString());
    }
    
    public final void exit(){
    	for(Map.Entry<String, SoftReference<Activity>> entry : taskMap.entrySet()) {
    		SoftReference<Activity> softReference = entry.getValue();
    		// A cleared reference yields null and is skipped.
    		Activity activity =  softReference.get();
    		if(activity != null){
    			activity.finish();
    		}
    	}
    	taskMap.clear();
    }
}
