package com.gardebex.english.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gardebex.utils.Utils;

/**
 * 图片工具类。Byte conversion uses utils.Utils (PNG, so the transparent handwriting bitmap keeps
 * its alpha); null in gives null out.
 */
public class BitmapUtils {

	/**
	 * byte[] 转成 Bitmap
	 */
	public static Bitmap bytes2Bimap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return Utils.Bytes2Bimap(bytes);
	}

	/**
	 * Bitmap 转成 byte[]
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return Utils.Bitmap2Bytes(bitmap);
	}

	/**
	 * 把图片裁成圆形：取中间的正方形，圆外透明。The source bitmap is left as it is.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
