/*
 * Callback contract for setting up an image and supplying a local image as a Uri or a Bitmap.
 */
package com.gardebex.onlinedownload.personal.view;

import android.graphics.Bitmap;
import android.net.Uri;

public interface PopComeback {

    public void setupViewImage(int type, int val);

    public Uri getLocalUri();

    public Bitmap getLocalBitmap();
}
