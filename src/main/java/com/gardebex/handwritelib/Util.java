/*
 * Static helper that reports whether the given context's current configuration is in landscape
 * orientation.
 */
package com.gardebex.handwritelib;

import android.content.Context;
import android.content.res.Configuration;

public class Util {
    private static final String TAG = "Util";
    
    public static boolean isLandScape(Context context) {
          Configuration config = context.getResources().getConfiguration();
          return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
