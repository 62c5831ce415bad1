/*
 * Holds one open helper for the dictation log database and caches a separate write handle and read
 * handle. Each handle is opened on first use and set back to null when closed, so a later get
 * reopens it. Subclasses use these handles for their queries.
 */
package com.gardebex.english.lesson.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DictationLogBaseConfigService {
	
	/**
	 * Passed to the open helper as the database version.
	 */
	private static final int VERSION_TYPE = 102;
	
	private DictataionLogDBOpenHelper mDbOpenHelper = null;
	private SQLiteDatabase mWriteDB;
	private SQLiteDatabase mReadDB;
	
	public DictationLogBaseConfigService(Context context, String dbPath) {
		mDbOpenHelper = new DictataionLogDBOpenHelper(context, dbPath, null, VERSION_TYPE);
	}
	
	/**
	 * 删除该表的所有内容
	 */
	public void deleteTable() {
		if (mDbOpenHelper != null) {
			SQLiteDatabase sqliteDatabase = getWriteDB();
			// Removes every row of dictation_log_table, then closes the write handle.
			sqliteDatabase.delete("dictation_log_table", null, null);
			CloseWriteDB();
		}
	}	
	
	//关闭数据库
	public void CloseDB(){
		CloseWriteDB();
		CloseReadDB();
	}
	
	protected DictataionLogDBOpenHelper getDbOpenHelper() {
		return mDbOpenHelper;
	}
	
	protected void CloseWriteDB(){
		if(mWriteDB != null){
			mWriteDB.close();
			mWriteDB = null;
		}
		
	}
	
	protected void CloseReadDB(){
		if(mReadDB != null){
			mReadDB.close();
			mReadDB = null;
		}
	}
	
	protected SQLiteDatabase getWriteDB(){
		if(mWriteDB == null)
			try {
				// If opening fails, the exception is printed and null is returned, so callers must
				// check for null.
				mWriteDB = mDbOpenHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				System.out.println("write db exception");
				e.printStackTrace();
			}
		return mWriteDB;
	}
	
	protected SQLiteDatabase getReadDB(){
		if(mReadDB == null)
			try {
				mReadDB = mDbOpenHelper.getReadableDatabase();
			} catch (SQLiteException e) {
				System.out.println("read db exception");
				e.printStackTrace();
			}
		return mReadDB;
	}

}
