package com.gardebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import com.gardebex.utils.FileUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Loads images kept in assets/. Every method returns null when the asset is missing or can't be
 * decoded; callers check for that.
 */
public class AssetsObtain {

    private static final String TAG = "AssetsObtain";

    private static final String NINE_PATCH_SUFFIX = ".9.png";

    /** Border pixel that marks a stretch or content range. */
    private static final int MARK_COLOR = 0xFF000000;

    /** Colour hint of a region that has to be drawn from the bitmap. */
    private static final int NO_COLOR = 0x00000001;

    /** Size of the chunk header: 4 bytes of counts, 2 offsets, 4 paddings, 1 offset. */
    private static final int CHUNK_HEADER_SIZE = 32;

    private AssetsObtain() {
    }

    public static Bitmap GetBitmapFromAssets(Context context, String fileName) {
        byte[] buffer = FileUtils.getAssetsFileBuffer(context, fileName);
        if (buffer == null || buffer.length == 0) {
            Log.e(TAG, "asset not found: " + fileName);
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory decoding " + fileName);
        }
        return bitmap;
    }

    public static Drawable GetDrawableFromAssets(Context context, String fileName) {
        Bitmap bitmap = GetBitmapFromAssets(context, fileName);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Loads a nine-patch image from assets. Files in assets are not compiled by aapt, so the
     * 1-px frame is still in the picture: the black runs on the top and left edges mark the
     * stretchable ranges and those on the bottom and right edges the content area. The frame is
     * read into a nine-patch chunk and cut off. A file without the .9.png suffix, or one whose
     * frame marks no stretch range, comes back as a plain BitmapDrawable.
     */
    public static Drawable get9PatchFromAssets(Context context, String fileName) {
        Bitmap bitmap = GetBitmapFromAssets(context, fileName);
        if (bitmap == null) {
            return null;
        }
        if (!fileName.toLowerCase().endsWith(NINE_PATCH_SUFFIX)
                || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] top = new int[width];
        int[] bottom = new int[width];
        int[] left = new int[height];
        int[] right = new int[height];
        bitmap.getPixels(top, 0, width, 0, 0, width, 1);
        bitmap.getPixels(bottom, 0, width, 0, height - 1, width, 1);
        bitmap.getPixels(left, 0, 1, 0, 0, 1, height);
        bitmap.getPixels(right, 0, 1, width - 1, 0, 1, height);

        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        int[] xDivs = findMarkedRuns(top);
        int[] yDivs = findMarkedRuns(left);
        if (xDivs.length == 0 || yDivs.length == 0) {
            Log.e(TAG, "no stretch range marked in " + fileName);
            return new BitmapDrawable(context.getResources(), content);
        }

        // The content area defaults to the stretch range when the bottom or right edge has no mark.
        int[] xContent = findMarkedRuns(bottom);
        int[] yContent = findMarkedRuns(right);
        if (xContent.length == 0) {
            xContent = xDivs;
        }
        if (yContent.length == 0) {
            yContent = yDivs;
        }
        Rect padding = new Rect(xContent[0], yContent[0],
                content.getWidth() - xContent[xContent.length - 1],
                content.getHeight() - yContent[yContent.length - 1]);

        byte[] chunk = buildChunk(xDivs, yDivs, padding, content.getWidth(), content.getHeight());
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            return new BitmapDrawable(context.getResources(), content);
        }
        try {
            return new NinePatchDrawable(context.getResources(), content, chunk, padding, fileName);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad nine-patch " + fileName + ": " + e);
            return new BitmapDrawable(context.getResources(), content);
        }
    }

    /**
     * Start (inclusive) and end (exclusive) of every marked run on one frame edge, in the
     * coordinates of the picture without its frame. The two corner pixels are not part of the edge.
     */
    private static int[] findMarkedRuns(int[] edge) {
        ArrayList<Integer> runs = new ArrayList<Integer>();
        boolean inRun = false;
        for (int i = 1; i < edge.length - 1; i++) {
            boolean marked = edge[i] == MARK_COLOR;
            if (marked != inRun) {
                runs.add(i - 1);
                inRun = marked;
            }
        }
        if (inRun) {
            runs.add(edge.length - 2);
        }
        int[] result = new int[runs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = runs.get(i);
        }
        return result;
    }

    /** Number of non-empty regions the divs cut a side of the given length into. */
    private static int countRegions(int[] divs, int length) {
        int count = 0;
        int pos = 0;
        for (int div : divs) {
            if (div > pos) {
                count++;
            }
            pos = div;
        }
        if (length > pos) {
            count++;
        }
        return count;
    }

    /**
     * Builds the chunk in the layout the framework reads (Res_png_9patch in native byte order):
     * counts, room for the offsets the framework fills in itself, padding, then the divs and
     * one colour hint per region.
     */
    private static byte[] buildChunk(int[] xDivs, int[] yDivs, Rect padding, int width, int height) {
        int numColors = countRegions(xDivs, width) * countRegions(yDivs, height);
        if (xDivs.length > 255 || yDivs.length > 255 || numColors > 255) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(CHUNK_HEADER_SIZE
                + 4 * (xDivs.length + yDivs.length + numColors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) numColors);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
