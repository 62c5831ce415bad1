/*
 * Stand-in for the device's serial-number service (com.gardebex.bbksn.BBKSn, part of the device
 * firmware, not available off the device). It reports the build serial, falling back to the
 * Settings.Secure.ANDROID_ID of the running application when the serial is hidden ("unknown").
 */
package com.gardebex.bbksn;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class BBKSn {

    @SuppressWarnings("deprecation")
    public static String getBBKSn() {
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
            return serial;
        }
        Application app = currentApplication();
        if (app != null) {
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        }
        return serial;
    }

    /** The running Application, found without a Context argument (callers pass none). */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
