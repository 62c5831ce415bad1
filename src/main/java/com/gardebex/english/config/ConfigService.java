/*
 * Base for services over one SQLite database: it owns a DBOpenHelper at schema version
 * VERSION_TYPE and caches separate read and write handles. getWriteDB and getReadDB open a handle
 * lazily and reuse it until the matching Close method closes it and clears the field. Either
 * getter returns null if opening throws a SQLiteException.
 */
package com.gardebex.english.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class ConfigService 
{
    /**
     * Schema version handed to DBOpenHelper; changing it makes onUpgrade drop and recreate the
     * book table, which discards the stored rows.
     */
    private static final int VERSION_TYPE = 102;
    private DBOpenHelper mDbOpenHelper = null;
    private SQLiteDatabase mReadDB;
    private SQLiteDatabase mWriteDB;

    public ConfigService(Context context, String dbName)
    {
        mDbOpenHelper = new DBOpenHelper(context, dbName, null, VERSION_TYPE);
    }

    /**
     * Removes every row of the book table but keeps the table, then closes the write handle.
     */
    public void deleteTable()
    {
        if(null != mDbOpenHelper)
        {
            SQLiteDatabase sqLiteDatabase = getWriteDB();
            if(null != sqLiteDatabase)
            {
                sqLiteDatabase.delete(DBOpenHelper.BOOKINFO_TABLE, null, null);
                CloseWriteDB();
            }
        }
        
    }

    public void CloseDB()
    {
        CloseWriteDB();
        CloseReadDB();
    }


    protected DBOpenHelper getDbOpenHelper()
    {
        return this.mDbOpenHelper;
    }

    /**
     * Clearing the field makes the next getWriteDB reopen the database instead of returning a
     * closed handle.
     */
    protected void CloseWriteDB()
    {
        if(this.mWriteDB != null)
        {
            this.mWriteDB.close();
            this.mWriteDB = null;
        }
    }

    protected void CloseReadDB()
    {
        if(this.mReadDB != null)
        {
            this.mReadDB.close();
            this.mReadDB = null;
        }
    }

    protected SQLiteDatabase getWriteDB()
    {
        if(mWriteDB == null)
        {
            try
            {
                mWriteDB = mDbOpenHelper.getWritableDatabase();
            }
            catch(SQLiteException e)
            {
                System.out.println("write db exception");
                e.printStackTrace();
            }
        }
        return mWriteDB;
    }

    protected SQLiteDatabase getReadDB()
    {
        if(mReadDB == null)
        {
            try
            {
                mReadDB = mDbOpenHelper.getReadableDatabase();
            }
            catch(SQLiteException e)
            {
                System.out.println("read db exception");
                e.printStackTrace();
            }
        }
        return mReadDB;
    }
}
