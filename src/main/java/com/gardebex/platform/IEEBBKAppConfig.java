package com.gardebex.platform;

/**
 * Single hook, called by initApplication after the crash handler is initialized.
 */
public interface IEEBBKAppConfig {

	void onConfigureCrashStats();
	
}
