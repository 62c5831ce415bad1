/*
 * Stores, reads, updates and removes FTP upload task rows through a ContentResolver, converting
 * between FTPTask objects and the ftptask columns declared in Provider.FTPTaskColumns. Writes go
 * through getContentValues and reads go through getFTPTaskFromCuror, so both must agree on the
 * column names and on how dataRate is encoded as text. Adding a task first calls
 * UploadUtils.startUploadService, and it can also notify the service URI so that a listener on
 * that URI sees the new row. Update, delete and state-change calls address a row by its _ID, which
 * is an autoincrement primary key in the table schema.
 */
package com.gardebex.uploadmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.gardebex.platform.utils.UploadUtils;
import com.gardebex.uploadmanager.Provider.FTPTaskColumns;
import com.gardebex.uploadmanager.task.FTPTask;

import java.util.ArrayList;
import java.util.List;

public class FTPManager {
    private static final String TAG = FTPManager.class.getSimpleName();

    /**
     * This overload inserts the task without sending a notification to the service URI.
     */
    public static Uri addFtpTask(Context context, FTPTask ftpTask) {
        return addFtpTask(context, ftpTask, false);
    }

    /**
     * Returns the URI of the inserted row, or null when the insert fails. Any exception from the
     * resolver is caught and printed, so the caller sees only the null result.
     */
    public static Uri addFtpTask(Context context, FTPTask ftpTask, boolean isNotifyChange) {

        // The upload service is started before the row is written, so this call happens even when
        // the insert later fails.
        UploadUtils.startUploadService(context);

        ContentValues contentValues = getContentValues(ftpTask);
        ContentResolver resolver = context.getContentResolver();
        Uri resultUri = null;
        try {
            resultUri = resolver.insert(
                    Provider.FTPTaskColumns.CONTENT_URI_TABLE, contentValues);
            // The notification goes to CONTENT_URI_SERVICE and not to the table URI. When
            // isNotifyChange is false, this method sends no notification.
            if (isNotifyChange) {

                resolver.notifyChange(
                        Provider.FTPTaskColumns.CONTENT_URI_SERVICE, null);
            }

            Log.d(TAG, "insert ftp task uri: " + resultUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultUri;
    }

    /**
     * Copies every mapped column except _ID. An insert therefore gets its id from the
     * autoincrement key, and an update leaves the existing id unchanged. A null string from a
     * getter is stored as SQL NULL.
     */
    private static ContentValues getContentValues(FTPTask ftpTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FTPTaskColumns.STATE, ftpTask.getState());
        contentValues.put(FTPTaskColumns.PROGRESS, ftpTask.getProgress());
        contentValues.put(FTPTaskColumns.CURLOCAL_FILE, ftpTask.getCurLocalFile());
        contentValues.put(FTPTaskColumns.CURREMOTE_FILE, ftpTask.getCurRemoteFile());
        contentValues.put(FTPTaskColumns.MODULE_NAME, ftpTask.getModuleName());
        contentValues.put(FTPTaskColumns.REMARK, ftpTask.getRemark());
        contentValues.put(FTPTaskColumns.PATH_LIST, ftpTask.getPathList());
        contentValues.put(FTPTaskColumns.SERVER_ADDRESS, ftpTask.getServerAddress());
        contentValues.put(FTPTaskColumns.SERVER_PORT, ftpTask.getServerPort());
        contentValues.put(FTPTaskColumns.USER_NAME, ftpTask.getUserName());
        contentValues.put(FTPTaskColumns.PASSWORD, ftpTask.getPassword());
        contentValues.put(FTPTaskColumns.OUTPUT, ftpTask.getOutput());
        contentValues.put(FTPTaskColumns.FIRST_DIR, ftpTask.getFirstDir());
        contentValues.put(FTPTaskColumns.SECOND_DIR, ftpTask.getSecondDir());
        contentValues.put(FTPTaskColumns.THIRD_DIR, ftpTask.getThirdDir());
        contentValues.put(FTPTaskColumns.FILE_SUFFIX, ftpTask.getFileSuffix());
        contentValues.put(FTPTaskColumns.HTTP_PREFIX, ftpTask.getHttpPrefix());
        contentValues.put(FTPTaskColumns.UPDATE_STEP, ftpTask.getUpdateStep());
        contentValues.put(FTPTaskColumns.ERROR_CODE, ftpTask.getErrorCode());
        contentValues.put(FTPTaskColumns.COMPRESS_MAX_HEIGHT, ftpTask.getCompressMaxHeight());
        contentValues.put(FTPTaskColumns.COMPRESS_QUALITY, ftpTask.getCompressQuality());
        contentValues.put(FTPTaskColumns.COMPRESS_MAX_WIDTH, ftpTask.getCompressMaxWidth());
        // dataRate is stored as text, so 1.5f becomes "1.5", and getFTPTaskFromCuror parses it
        // back with Float.parseFloat.
        contentValues.put(FTPTaskColumns.DATA_RATE, "" + ftpTask.getDataRate());
        return contentValues;
    }

    /**
     * Overwrites all mapped columns of the row whose _ID equals ftpTask.getId(). The id is passed
     * as a string argument for the ? placeholder, and the count of updated rows is discarded.
     */
    public static void updateFtpTask(ContentResolver contentResolver, FTPTask ftpTask) {
        ContentValues contentValues = getContentValues(ftpTask);

        contentResolver.update(FTPTaskColumns.CONTENT_URI_TABLE, contentValues, BaseColumns._ID
                + " =?", new String[]{ftpTask.getId() + ""});
    }

    /**
     * Returns the number of rows that the provider reports as removed for the given _ID.
     */
    public static int deleteFtpTask(ContentResolver contentResolver, int taskId) {
        return contentResolver.delete(FTPTaskColumns.CONTENT_URI_TABLE, BaseColumns._ID + " =?",
                new String[]{taskId + ""});
    }

    /**
     * Changes only the STATE column and leaves progress, paths and all other stored columns as
     * they are. Returns the updated-row count reported by the provider.
     */
    public static int changeFtpTask(ContentResolver contentResolver, int taskId, int state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FTPTaskColumns.STATE, state);
        return contentResolver.update(FTPTaskColumns.CONTENT_URI_TABLE, contentValues, BaseColumns._ID
                + " =?", new String[]{taskId + ""});
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. Each column is looked up by name, which means the projection must contain
     * every FTPTaskColumns column. Both callers pass a null projection, which requests all
     * columns.
     */
    private static FTPTask getFTPTaskFromCuror(Cursor cursor) {

        cursor.getPosition();

        int id = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns._ID));
        int state = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.STATE));
        int progress = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.PROGRESS));
        String curLocalFile = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.CURLOCAL_FILE));
        String curRemoteFile = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.CURREMOTE_FILE));
        String moduleName = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.MODULE_NAME));
        String remark = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.REMARK));
        String pathList = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.PATH_LIST));
        String serverAddress = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.SERVER_ADDRESS));
        int serverPort = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.SERVER_PORT));
        String userName = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.USER_NAME));
        String password = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.PASSWORD));
        String output = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.OUTPUT));
        String firstDir = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.FIRST_DIR));
        String secondDir = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.SECOND_DIR));
        String thirdDir = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.THIRD_DIR));
        String fileSuffix = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.FILE_SUFFIX));
        String httpPrefix = cursor.getString(cursor.getColumnIndex(FTPTaskColumns.HTTP_PREFIX));
        int errorCode = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.ERROR_CODE));

        int updateStep = cursor.getInt(cursor
                .getColumnIndex(FTPTaskColumns.UPDATE_STEP));
        int compressMaxWidth = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.COMPRESS_MAX_WIDTH));
        int compressMaxHeight = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.COMPRESS_MAX_HEIGHT));
        // A null or non-numeric dataRate value makes parseFloat throw. Rows must therefore hold
        // the text that getContentValues writes.
        float dataRate = Float.parseFloat(cursor.getString(cursor.getColumnIndex(FTPTaskColumns.DATA_RATE)));
        int compressQuality = cursor.getInt(cursor.getColumnIndex(FTPTaskColumns.COMPRESS_QUALITY));
        // The arguments are passed in the order of the FTPTask constructor's signature, which
        // differs from the order in which the columns are read above.
        return new FTPTask(id, errorCode, state, progress, curLocalFile, curRemoteFile,
                output, moduleName, remark, pathList, serverAddress,
                serverPort, userName, password, firstDir, secondDir, thirdDir, fileSuffix, httpPrefix,
                updateStep, compressMaxWidth, compressMaxHeight, dataRate, compressQuality);
    }

    /**
     * Returns every matching row as an FTPTask in cursor order, or an empty list when nothing
     * matches. A null selection matches all rows.
     */
    public static List<FTPTask> query(ContentResolver resolver, String selection,
                                      String[] selectionArgs) {
        List<FTPTask> taskList = new ArrayList<FTPTask>();
        Cursor cursor = resolver.query(FTPTaskColumns.CONTENT_URI_TABLE, null, selection,
                selectionArgs, null);
        if (cursor.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                FTPTask task = getFTPTaskFromCuror(cursor);
                taskList.add(task);
            }
        }
        cursor.close();
        return taskList;
    }

    /**
     * Queries the given URI and maps only its first row. Returns null when the cursor has no rows.
     */
    public static FTPTask queryFromUri(ContentResolver resolver, Uri uri, String selection,
                                       String[] selectionArgs) {
        FTPTask task = null;
        Cursor cursor = resolver.query(uri, null, selection,
                selectionArgs, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            task = getFTPTaskFromCuror(cursor);
        }
        cursor.close();
        return task;
    }


    /**
     * Starts the service with an implicit intent built from the action string. Any exception from
     * startService is swallowed, so a failure to start produces no error.
     */
    public static void startService(Context context) {
        Intent intent = new Intent("com.gardebex.uploadservice.service.UploadService");
        try {
            context.startService(intent);
        } catch (Exception e) {

        }
    }
}
