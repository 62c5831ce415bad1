/*
 * Saves and loads per-lesson dictation results in dictation_log_table. A save runs on an AsyncTask
 * and replaces the whole table: it deletes all rows, then inserts every LessonInfo in one
 * transaction. A load reads all rows back into LessonInfo objects and closes the read handle.
 */
package com.gardebex.english.lesson.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import java.util.ArrayList;

public class DictationLogConfigService extends DictationLogBaseConfigService {

	public DictationLogConfigService(Context context, String dbPath) {
		super(context, dbPath);
	}

	public void saveDictationLog(ArrayList<LessonInfo> lessonInfoList) {
		// A null list is ignored; an empty list still clears the table.
		if (lessonInfoList == null) {
			return ;
		}
		
		SaveLogTask task = new SaveLogTask(lessonInfoList);
		task.execute();	
	}
	
	public ArrayList<LessonInfo> getDictationLog() {
		ArrayList<LessonInfo> lessonInfoList = null;
		
		SQLiteDatabase sqliteDatabase = getReadDB();
		
		if(sqliteDatabase != null){
			Cursor cursor = sqliteDatabase
					.rawQuery("SELECT * FROM dictation_log_table", null);
			
			// Each LessonInfo is first given its row order, then its lessonIndex is overwritten
			// from the "lesssonindex" column.
			lessonInfoList = new ArrayList<LessonInfo>();
			int index = 0;
			
			while (cursor.moveToNext()) {
				LessonInfo lessonInfo = new LessonInfo(index);
				lessonInfo.setLessonName(cursor.getString(cursor
						.getColumnIndex("lesson")));				
				
				lessonInfo.setDictationed(cursor.getInt(cursor
						.getColumnIndex("dictationed")) != 0);
				
				lessonInfo.setLessonIndex(cursor.getInt(cursor
						.getColumnIndex("lesssonindex")));
				
				lessonInfo.setScore(cursor.getInt(cursor
						.getColumnIndex("score")));
				
				lessonInfoList.add(lessonInfo);
				index++;
			}
			
			// An empty table gives null, not an empty list.
			if(lessonInfoList.size() == 0){
				lessonInfoList = null;
			}
			
			cursor.close();
			
			CloseReadDB();
		}
		return lessonInfoList;
	}
	
	private void saveLog(ArrayList<LessonInfo> lessonInfoList) {
		// The existing rows are cleared first, so the table holds only this list afterwards.
		deleteTable();
		SQLiteDatabase sqliteDatabase = getWriteDB();
		// 开启事务
		if (sqliteDatabase != null) {
			sqliteDatabase.beginTransaction();
			for (LessonInfo dictationInfo : lessonInfoList) {

				ContentValues contentValues = new ContentValues();
	
				contentValues.put("lesson",
						dictationInfo.getLessonName());
	
				contentValues.put("score",
						dictationInfo.getScore());
	
				contentValues.put("dictationed",
						dictationInfo.isDictationed() ? 1 : 0);
	
				contentValues.put("lesssonindex",
						dictationInfo.getLessonIndex());
	
				// 插入数据
				try {
					sqliteDatabase.insert("dictation_log_table", null, contentValues);
				} catch (SQLiteException e) {
					sqliteDatabase.setTransactionSuccessful();
					sqliteDatabase.endTransaction();
					CloseWriteDB();
					e.printStackTrace();
				}
			}
			sqliteDatabase.setTransactionSuccessful();
			sqliteDatabase.endTransaction();
			CloseWriteDB();
		}
	}

	/**
	 * Runs saveLog off the main thread; the returned 1 is not read here.
	 */
	class SaveLogTask extends AsyncTask<Void, Integer, Integer> {
		
		ArrayList<LessonInfo> mLessonInfoList = null;
		
		public SaveLogTask(ArrayList<LessonInfo> lessonInfoList) {
			mLessonInfoList = lessonInfoList;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			saveLog(mLessonInfoList);
			return 1;
		}
	}

}
