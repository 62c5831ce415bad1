package com.gardebex.DASpider.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives every activity lifecycle callback that IActivityLifeCycle gets, before it records it.
 */
public interface ActivityLifecycleListener {

	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
