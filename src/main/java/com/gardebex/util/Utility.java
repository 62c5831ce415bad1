package com.gardebex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.utils.Utils;

import java.io.File;

/**
 * Small helpers shared by the bookshelf, its items and the searcher.
 */
public class Utility {

    /**
     * Marks an int (or float) field that holds no value yet.
     */
    public static final int UNINIT_INT = -1;

    /** downloadState of a finished download, see BookShelfItemView.DOWNLOAD_COMPLETE. */
    private static final int DOWNLOAD_STATE_COMPLETE = 8;

    private Utility() {
    }

    /**
     * True for an entry that carries a real download record. A DownloadBookInfo subclass that was
     * only read from storage has no download id yet and does not count.
     */
    public static boolean isDownloadBookInfo(BookInfo info) {
        if (info instanceof DownloadBookInfo) {
            DownloadInfo downloadInfo = ((DownloadBookInfo) info).downloadInfo;
            return downloadInfo != null && downloadInfo.getDLId() != 0;
        }
        return false;
    }

    /** A download entry that is not complete yet (running, paused, waiting, failed, unpacking). */
    public static boolean isDownloadingBookInfo(BookInfo info) {
        return isDownloadBookInfo(info) && info.downloadState != DOWNLOAD_STATE_COMPLETE;
    }

    /** A download entry whose download has completed. */
    public static boolean isDownloadOverBookInfo(BookInfo info) {
        return isDownloadBookInfo(info) && info.downloadState == DOWNLOAD_STATE_COMPLETE;
    }

    /**
     * True when the path names an existing, readable file or folder.
     */
    public static boolean access(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /**
     * Recomputes the download progress (0..1) from the loaded and total size of the download.
     * An unknown size gives 0.
     */
    public static void updateFileCompleshment(DownloadBookInfo info) {
        if (info == null || info.downloadInfo == null) {
            return;
        }
        long size = info.downloadInfo.getFileSize();
        long loaded = info.downloadInfo.getLoadedSize();
        float compleshment = 0;
        if (size > 0) {
            compleshment = ((float) loaded) / ((float) size);
        }
        if (compleshment < 0) {
            compleshment = 0;
        } else if (compleshment > 1) {
            compleshment = 1;
        }
        info.fileCompleshment = compleshment;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deletefile(String path) throws Exception {
        return Utils.deletefile(path);
    }

    /**
     * Readable size, e.g. 1572864 gives "1.5MB".
     */
    public static String getSizeString(long size) {
        return Utils.SizeLongToStr(size);
    }

    /**
     * Intrinsic height in pixels; 0 for a missing drawable or one without a size.
     */
    public static int getDrawableHeight(Context context, Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        return Math.max(0, drawable.getIntrinsicHeight());
    }

    /**
     * Intrinsic width in pixels; 0 for a missing drawable or one without a size.
     */
    public static int getDrawableWidth(Context context, Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        return Math.max(0, drawable.getIntrinsicWidth());
    }
}
