package com.gardebex.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Sizes for the cover cache.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Bytes a cached drawable takes: the bitmap's byte count for a BitmapDrawable, otherwise its
     * intrinsic area at 4 bytes a pixel. Never less than 1, so the LRU always counts the entry.
     */
    public static int getDrawableSize(Drawable drawable) {
        int size = 0;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                size = bitmap.getByteCount();
            }
        } else if (drawable != null) {
            size = Math.max(0, drawable.getIntrinsicWidth())
                    * Math.max(0, drawable.getIntrinsicHeight()) * 4;
        }
        return Math.max(1, size);
    }

    /**
     * The per-app memory class of the device, in megabytes.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
    }
}
