package com.gardebex.english.lesson.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and upgrades the dictation log table of one book. The name passed in is the absolute
 * path from ConfigUtils.getConfigLogPath, so the database lives beside the book.
 */
public class DictataionLogDBOpenHelper extends SQLiteOpenHelper
{
    public static final String DICTATION_LOG_TABLE = "dictation_log_table";
    public static final String DICTATION_LOG_ID = "_id";
    public static final String DICTATION_LOG_LESSON = "lesson";
    public static final String DICTATION_LOG_SCORE = "score";
    public static final String DICTATION_LOG_DICTATIONED = "dictationed";
    /**
     * Spelled with three s, as DictationLogConfigService reads and writes it.
     */
    public static final String DICTATION_LOG_LESSONINDEX = "lesssonindex";

    public DictataionLogDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createDictationLog_TABLE(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade does not migrate data. The table is dropped and recreated empty.
        if(oldVersion!=newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + DICTATION_LOG_TABLE);
            onCreate(db);
        }
    }

    public void createDictationLog_TABLE(SQLiteDatabase db)
    {
        String sql_dictationLog = "CREATE TABLE IF NOT EXISTS " + DICTATION_LOG_TABLE +
                " ("
                +  DICTATION_LOG_ID + " INTEGER primary key autoincrement, "
                +  DICTATION_LOG_LESSON + " TEXT, "
                +  DICTATION_LOG_SCORE + " INTEGER, "
                +  DICTATION_LOG_DICTATIONED + " INTEGER, "
                +  DICTATION_LOG_LESSONINDEX + " INTEGER)";
        db.execSQL(sql_dictationLog);
    }

}
