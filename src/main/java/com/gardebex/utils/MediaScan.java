/*
 * Queries the external MediaStore for videos and other files and matches file names against the
 * results. The list queries all work the same way: project one column (title or data path), sort
 * by title, walk the cursor once, then close it; the suffix variants add a case-sensitive endsWith
 * filter. The existence checks take the part of each path after the last '/' and compare it with
 * exact equality. Invalid arguments yield null or a status code, while a missing resolver or
 * cursor yields an empty list.
 */
package com.gardebex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 1、 查找视频文件 <br>
 * 2、 判断视频文件是否存在
 */
public class MediaScan {
    /**
     * Private so the class is used only through its static methods.
     */
    private MediaScan() {
    }

    /**
     * 查找视频文件
     *
     * @param context：上下文对象
     *
     * @return 视频名称列表
     */
    public static ArrayList<String> getVideoNameList(Context context) {
        // A null context gives null, but a null resolver or cursor further down gives an empty
        // list, so callers must handle both results.
        if (context == null) {
            return null;
        }
        ArrayList<String> videoNameList = new ArrayList<String>();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String[] projection = new String[] { MediaStore.Video.VideoColumns.TITLE };
            // The selection is null, so every video row on external storage is returned; the sort
            // argument puts the list in title order.
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.VideoColumns.TITLE);
            if (cursor != null) {
                // The result of moveToFirst is not checked; the loop is bounded by getCount, so
                // with zero rows nothing is read, and each pass advances exactly one row.
                cursor.moveToFirst();
                int fileNum = cursor.getCount();
                for (int counter = 0; counter < fileNum; counter++) {
                    videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return videoNameList;
    }

    /**
     * 查找视频文件
     *
     * @param context：上下文对象
     *
     * @param videoSuffix：视频文件后缀
     * @return 视频名称列表
     */
    public static ArrayList<String> getVideoNameList(Context context, String videoSuffix) {
        // A missing suffix or context returns null rather than an empty list.
        if (TextUtils.isEmpty(videoSuffix) || context == null) {
            return null;
        }
        ArrayList<String> videoNameList = new ArrayList<String>();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String[] projection = new String[] { MediaStore.Video.VideoColumns.TITLE };
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.VideoColumns.TITLE);
            if (cursor != null) {
                cursor.moveToFirst();
                int fileNum = cursor.getCount();
                for (int counter = 0; counter < fileNum; counter++) {
                    // The suffix test runs on the TITLE value, not the path, and is
                    // case-sensitive: suffix "mp4" keeps "lesson.mp4" but not "lesson.MP4".
                    if (cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)).endsWith(
                            videoSuffix)) {
                        videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));
                    }
                    cursor.moveToNext();
                } // end for
                cursor.close();
            } // end if
        } // end if
        return videoNameList;
    }

    /**
     * 查找视频文件
     *
     * @param context：上下文对象
     *
     * @return 视频路径列表
     */
    public static ArrayList<String> getVideoPathList(Context context) {
        if (context == null) {
            return null;
        }
        ArrayList<String> videoNameList = new ArrayList<String>();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            // The DATA column holds the file path, but rows are still sorted by title, so the
            // paths come out in title order rather than path order.
            String[] projection = new String[] { MediaStore.Video.VideoColumns.DATA };
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.VideoColumns.TITLE);
            if (cursor != null) {
                cursor.moveToFirst();
                int fileNum = cursor.getCount();
                for (int counter = 0; counter < fileNum; counter++) {
                    videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return videoNameList;
    }

    /**
     * 获取视频路径列表
     *
     * @param context：上下文对象
     * @param videoSuffix：视频文件后缀
     * @return 视频路径集合
     */
    public static ArrayList<String> getVideoPathList(Context context, String videoSuffix) {
        if (context == null || TextUtils.isEmpty(videoSuffix)) {
            return null;
        }
        ArrayList<String> videoNameList = new ArrayList<String>();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String[] projection = new String[] { MediaStore.Video.VideoColumns.DATA };
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.VideoColumns.TITLE);
            if (cursor != null) {
                cursor.moveToFirst();
                int fileNum = cursor.getCount();
                for (int counter = 0; counter < fileNum; counter++) {
                    // Here the suffix is matched against the full path; for example ".mp4" keeps
                    // "/sdcard/a/b.mp4".
                    if (cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)).endsWith(
                            videoSuffix)) {
                        videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                    }
                    cursor.moveToNext();
                } // end for
                cursor.close();
            } // end if
        } // end if
        return videoNameList;
    }

    /**
     * 判断视频文件是否存在
     *
     * @param context：上下文对象
     * @param fileName：文件名称
     * @return 返回视频文件路径,如果不存在则返回null
     */
    public static String checkVideoIsExist(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        // Each call runs a full MediaStore video query.
        ArrayList<String> videoPathList = getVideoPathList(context);
        String path = null;
        if (videoPathList != null) {
            for (String videoPath : videoPathList) {
                // Keeps only the name after the last '/', so "/sdcard/v/a.mp4" gives "a.mp4". The
                // comparison is exact and case-sensitive, and the first match in title order wins.
                String videoName = videoPath.substring(videoPath.lastIndexOf('/') + 1, videoPath.length());
                if (videoName.equals(fileName)) {
                    path = videoPath;
                    break;
                } // end if
            } // end for
        } // end if
        return path;
    }

    /**
     * 判断视频文件是否存在
     *
     * @param context：上下文对象
     * @param videoList：视频文件名称集合
     * @return 返回值：0：数据不完整,1：全部存在，2：全部不存在
     */
    public static int checkVideoListIsExist(Context context, ArrayList<String> videoList) {
        // Empty or null input also returns 0, so the caller cannot tell it apart from a partial
        // match by the return value.
        if (context == null || videoList == null || videoList.size() <= 0) {
            return 0;
        }
        // Starts at 0, which is the result when some but not all names are found. It becomes 1
        // when every name matched and 2 when none did.
        int isExist = 0;
        ArrayList<String> videoPathList = getVideoPathList(context);
        if (videoPathList != null) {
            int index = 0;
            int voideoIndex = 0;
            for (String videoPath : videoList) {
                voideoIndex++;
                for (String path : videoPathList) {
                    String videoName = path.substring(path.lastIndexOf('/') + 1, path.length());
                    if (videoName.equals(videoPath)) {
                        // Each name counts at most once because of the break. Duplicate names each
                        // count separately: ["a.mp4","a.mp4"] with one a.mp4 indexed reaches index
                        // 2, which equals the size, so 1 is returned.
                        index++;
                        break;
                    } // end if
                } // end inner for
                // The outer loop stops as soon as every name is found. With ["a.mp4","b.mp4"] and
                // only a.mp4 indexed, index ends at 1, neither branch sets a code, and 0 is
                // returned.
                if (index == videoList.size()) {
                    isExist = 1;
                    break;
                } // end if
            } // end outer for
            if (index == 0) {
                isExist = 2;
            } // end if
        } // end if
        return isExist;
    }

    /**
     * 判断视频文件是否存在
     *
     * @param srcVideoList 视频文件源路径集合
     *
     * @param videoList 视频文件名称集合
     *
     * @return 返回值：1：都不存在 ，2：至少有一个存在
     */
    public static int checkVideoListIsExist(List<String> srcVideoList, ArrayList<String> videoList) {
        // Invalid input here maps to 1, the same code as "none exist", unlike the other overload,
        // which returns 0.
        if (null == srcVideoList || videoList == null || videoList.size() <= 0) {
            return 1;
        }
        int isExist = 1;
        for (String dstVideoPath : videoList) {
            for (String srcVideoPath : srcVideoList) {
                String videoName = srcVideoPath.substring(srcVideoPath.lastIndexOf('/') + 1, srcVideoPath.length());
                // A match needs both equal names and the source file actually present on disk, so
                // an entry for a deleted file does not count.
                if (videoName.equals(dstVideoPath) && FileUtils.isFileExist(srcVideoPath)) {
                    isExist = 2;
                    // The break leaves only the inner loop. The outer loop keeps running, but
                    // isExist is never set back to 1, so any single match gives 2.
                    break;
                } // end if
            } // end inner for
        } // end outer for
        return isExist;
    }

    /**
     * 在磁盘上查看是否存在该视频文件
     *
     * @param videoNames：视频路径列表
     * @param fileName：视频文件名称
     * @return 若存在，则返回視頻路徑；若不存在则返回null
     */
    public static String haveVideo(ArrayList<String> videoNames, String fileName) {
        // No query runs here: the caller supplies the path list.
        if (videoNames == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        for (String vp : videoNames) {
            // When there is no '/', lastIndexOf returns -1 and the whole string is compared.
            String vName = vp.substring(vp.lastIndexOf('/') + 1);
            if (vName.equals(fileName)) {
                return vp;
            } // end if
        } // end for
        return null;
    }

    /**
     * 获取同步文件路徑
     *
     * @param context：上下文对象
     * @param srcPathName：源路径
     * @return 文件路径
     */
    public static String getSynFilePath(Context context, String srcPathName) {
        if (context == null || TextUtils.isEmpty(srcPathName)) {
            return null;
        } // end if
        String filePath = null, suffix = null;
        // The suffix is everything after the last '.': for "/dl/unit1.mp4" it is "mp4". With no
        // '.', lastIndexOf gives -1 and the whole path becomes the suffix.
        int indexFile = srcPathName.lastIndexOf('.');
        suffix = srcPathName.substring(indexFile + 1, srcPathName.length());

        // A parameterised LIKE with the argument "%mp4" matches any indexed file whose path ends
        // with the suffix, which narrows the candidates before the exact name test below.
        String linkType = MediaStore.Files.FileColumns.DATA + " LIKE ?";
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            Uri uri = MediaStore.Files.getContentUri("external");
            Cursor cursor = contentResolver.query(uri, new String[] { MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE }, linkType, new String[] { "%" + suffix }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the file name of srcPathName is compared, so the same name in any
                    // folder matches. The sort order is null, so the first existing match in the
                    // cursor's unspecified order is returned.
                    String fileName = srcPathName.substring(srcPathName.lastIndexOf('/') + 1, srcPathName.length());
                    do {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        String name = path.substring(path.lastIndexOf('/') + 1, path.length());
                        if (name.equals(fileName) && FileUtils.isFileExist(path)) {
                            filePath = path;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } // end cursor != null
        } // end contentResolver != null
        return filePath;
    }

    /**
     * 获取Sd卡中支持的文件
     *
     * @param context：上下文对象
     * @param searchFileSuffix：可搜索文件后缀
     * @return 文件路径列表
     */
    public static ArrayList<String> getSupportFileList(Context context, String[] searchFileSuffix) {
        if (context == null || searchFileSuffix == null || searchFileSuffix.length == 0) {
            return null;
        } // end if
        // 获得查询语句
        String searchPath = "";
        // Adds one OR'ed LIKE clause per suffix. For {".pdf", ".doc"} the selection is "_data LIKE
        // ? or _data LIKE ? " with the arguments "%.pdf" and "%.doc", so placeholders and
        // arguments always pair up.
        int length = searchFileSuffix.length;
        String[] selectionArgs = new String[length];
        for (int index = 0; index < length; index++) {
            searchPath += MediaStore.Files.FileColumns.DATA + " LIKE ? ";
            selectionArgs[index] = "%" + searchFileSuffix[index];
            if ((index + 1) < length) {
                searchPath += "or ";
            } // end if
        } // end for

        ArrayList<String> filelist = new ArrayList<String>();

        Uri uri = MediaStore.Files.getContentUri("external");
        // Unlike the other queries, this one does not null-check the resolver.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE }, searchPath,
                selectionArgs, null);

        // A null cursor is only printed, and an empty list is still returned; invalid arguments
        // return null instead.
        if (cursor == null) {
            System.out.println("Cursor 获取失败!");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // Only paths that still exist on disk are kept, which drops index rows for
                    // removed files.
                    if (FileUtils.isFileExist(filepath)) {
                        try {
                            // The path is encoded to UTF-8 bytes and decoded back with the
                            // platform default charset. If encoding throws, that entry is skipped
                            // and the scan goes on.
                            filelist.add(new String(filepath.getBytes("UTF-8")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            } // end if
            if (!cursor.isClosed()) {
                cursor.close();
            } // end if
        } // end if
        return filelist;
    }
}
