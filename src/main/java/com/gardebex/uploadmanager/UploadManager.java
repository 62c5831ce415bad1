/*
 * Converts UploadTask objects to and from rows of the uploadtask table and runs inserts, queries,
 * state updates and deletes through a ContentResolver. getContentValues and getTaskFromCuror are
 * the two halves of the mapping, and updateTime passes between them as a decimal string. Update
 * and delete calls address a row by _ID. addTask rejects a task that lacks a file name or file
 * path before it touches the resolver.
 */
package com.gardebex.uploadmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.gardebex.uploadmanager.Provider.UploadTaskColumns;
import com.gardebex.uploadmanager.task.UploadTask;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {
    /**
     * Maps every column except _ID, so the id of a new row comes from the autoincrement key.
     */
    private static ContentValues getContentValues(UploadTask task) {
        ContentValues values = new ContentValues();

        values.put(UploadTaskColumns.STATE, task.getState());
        values.put(UploadTaskColumns.URL, task.getUrl());
        values.put(UploadTaskColumns.FILE_NAME, task.getFileName());
        values.put(UploadTaskColumns.FILE_PATH, task.getFilePath());
        values.put(UploadTaskColumns.REMARK, task.getRemark());
        // Concatenation turns the long into text, for example 12345L becomes "12345", which
        // Long.parseLong later reads back.
        values.put(UploadTaskColumns.UPDATE_TIME, task.getUpdateTime() + "");
        values.put(UploadTaskColumns.EXCEPTION_COUNTER, task.getExceptionCounter());

        return values;
    }

    /**
     * Returns all matching rows in cursor order, or an empty list. A null selection returns every
     * row.
     */
    public static List<UploadTask> query(ContentResolver resolver,
                                         String selection, String[] selectionArgs) {
        List<UploadTask> taskList = new ArrayList<UploadTask>();

        Cursor cursor = resolver.query(UploadTaskColumns.CONTENT_URI_TABLE, null, selection,
                selectionArgs, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                UploadTask task = getTaskFromCuror(cursor);
                taskList.add(task);
            }
        }

        cursor.close();

        return taskList;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. Columns are looked up by name, so the projection must contain each
     * UploadTaskColumns column.
     */
    public static UploadTask getTaskFromCuror(Cursor cursor) {
        cursor.getPosition();

        int id = cursor.getInt(cursor.getColumnIndex(UploadTaskColumns._ID));
        int state = cursor.getInt(cursor.getColumnIndex(UploadTaskColumns.STATE));
        int exceptionCounter = cursor.getInt(cursor.getColumnIndex(UploadTaskColumns.EXCEPTION_COUNTER));

        String url = cursor.getString(cursor.getColumnIndex(UploadTaskColumns.URL));
        String fileName = cursor.getString(cursor.getColumnIndex(UploadTaskColumns.FILE_NAME));
        String filePath = cursor.getString(cursor.getColumnIndex(UploadTaskColumns.FILE_PATH));
        String remark = cursor.getString(cursor.getColumnIndex(UploadTaskColumns.REMARK));
        // A null or non-numeric updateTime value makes Long.parseLong throw.
        long updateTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(UploadTaskColumns.UPDATE_TIME)));

        UploadTask task = new UploadTask(id, state, exceptionCounter, url, fileName, filePath,
                remark, updateTime);

        return task;
    }

    /**
     * Changes only the STATE column of the row whose _ID equals id, and returns the updated-row
     * count reported by the provider.
     */
    public static int updateTask(ContentResolver contentResolver, int id, int state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UploadTaskColumns.STATE, state);

        return contentResolver.update(UploadTaskColumns.CONTENT_URI_TABLE, contentValues, UploadTaskColumns
                ._ID + " =?", new String[]{id + ""});
    }

    /**
     * Writes the state and the exception counter in a single update, so both change together for
     * that row.
     */
    public static int updateTask(ContentResolver contentResolver, int id, int state, int exceptionCounter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UploadTaskColumns.STATE, state);
        contentValues.put(UploadTaskColumns.EXCEPTION_COUNTER, exceptionCounter);

        return contentResolver.update(UploadTaskColumns.CONTENT_URI_TABLE, contentValues, UploadTaskColumns
                ._ID + " =?", new String[]{id + ""});
    }

    public static int deleteTask(ContentResolver contentResolver, int taskId) {
        return contentResolver.delete(UploadTaskColumns.CONTENT_URI_TABLE,
                UploadTaskColumns._ID + " =?", new String[]{taskId + ""});
    }

    public static Uri addTask(ContentResolver resolver, UploadTask task) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing file name or file path
        // returns null without any insert.
        if (task == null || TextUtils.isEmpty(task.getFileName()) || TextUtils.isEmpty(task.getFilePath())) {
            System.out.println("参数不合法！");
            return null;
        }

        Uri resultUri = null;

        ContentValues contentValues = getContentValues(task);

        resultUri = resolver.insert(UploadTaskColumns.CONTENT_URI_TABLE,
                contentValues);
        // Observers of CONTENT_URI_INSERT are notified only when the insert returned a URI for the
        // new row.
        if(resultUri != null){
            resolver.notifyChange(UploadTaskColumns.CONTENT_URI_INSERT, null);
        }

        System.out.println("insert uri : " + resultUri);

        return resultUri;
    }
}
