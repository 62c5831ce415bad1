/*
 * Defines the bookinfo table, its column names and its creation and reset through
 * SQLiteOpenHelper. BookInfoConfigService uses these constants as keys for ContentValues and
 * cursor lookups, so renaming one changes which stored column it reaches. onCreate builds the
 * table on first open, and onUpgrade drops and rebuilds it when the version changes.
 */
package com.gardebex.english.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper
{
    /**
     * Each column constant must match a column created in createBookInfo_TABLE, or the inserts and
     * getColumnIndex lookups in BookInfoConfigService fail for it.
     */
    public static final String BOOKINFO_TABLE = "bookinfo_table";
    public static final String BOOKINFO_ID = "bookinfo_id";
    public static final String BOOKINFO_BOOKPATH = "bookinfo_path";
    public static final String BOOKINFO_NAME = "bookinfo_name";
    public static final String BOOKINFO_PRESS = "bookinfo_press";
    public static final String BOOKINFO_VERSION = "bookinfo_version";
    public static final String BOOKINFO_BOOKVERSION = "bookinfo_book_version";
    public static final String BOOKINFO_INTRODUCE = "bookinfo_introduce";
    public static final String BOOKINFO_DOWNTIME = "bookinfo_downtime";
    public static final String BOOKINFO_OPENFLAG = "bookinfo_openflag";
    public static final String BOOKINFO_FILEOK = "bookinfo_fileok";
    public static final String BOOKINFO_DOWNSTATE = "bookinfo_downstate";
    public static final String BOOKINFO_FOLDERFLAG = "bookinfo_folderflag";
    public static final String BOOKINFO_FOLDERLIST = "bookinfo_file_in_folder";
    public static final String BOOKINFO_GRADE = "bookinfo_grade";
    public static final String BOOKINFO_SUBJECT = "bookinfo_subject";
    public static final String BOOKINFO_WEIGHT = "bookinfo_weight";
    public static final String BOOKINFO_COVER_COUNT = "bookinfo_cover_count";
    public static final String BOOKINFO_TERM = "bookinfo_term";


    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createBookInfo_TABLE(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The table is dropped rather than migrated, so every saved row is discarded when the
        // version passed in by ConfigService changes.
        if(oldVersion!=newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + BOOKINFO_TABLE);
            onCreate(db);
        }
    }

    /**
     * IF NOT EXISTS makes a repeat call harmless. SQLite assigns bookinfo_id itself. The file-ok
     * column is FLOAT to match the getFloat read, and booleans sit in INTEGER columns as 0 or 1.
     */
    public void createBookInfo_TABLE(SQLiteDatabase db)
    {
        String sql_bookInfo = "CREATE TABLE IF NOT EXISTS " + BOOKINFO_TABLE +
                " (" 
                +  BOOKINFO_ID + " INTEGER primary key autoincrement, "
                +  BOOKINFO_BOOKPATH + " TEXT, " 
                +  BOOKINFO_NAME + " TEXT, " 
                +  BOOKINFO_PRESS + " TEXT, " 
                +  BOOKINFO_VERSION + " INTEGER, " 
                +  BOOKINFO_INTRODUCE + " TEXT, " 
                +  BOOKINFO_DOWNTIME + " INTEGER, " 
                +  BOOKINFO_OPENFLAG + " INTEGER, " 
                +  BOOKINFO_FILEOK + " FLOAT, " 
                +  BOOKINFO_DOWNSTATE + " INTEGER, " 
                +  BOOKINFO_FOLDERFLAG + " INTEGER, " 
                +  BOOKINFO_FOLDERLIST + " TEXT, " 
                +  BOOKINFO_GRADE + " INTEGER, " 
                +  BOOKINFO_SUBJECT + " INTEGER, " 
                +  BOOKINFO_WEIGHT + " INTEGER, " 

                + BOOKINFO_TERM + " INTEGER, "
                + BOOKINFO_BOOKVERSION + " INTEGER, "
                + BOOKINFO_COVER_COUNT + " INTEGER)";
        db.execSQL(sql_bookInfo);
    }

}
