/*
 * Stores the shelf's book list in the bookinfo table of a local SQLite database and reads it back.
 * saveBookInfoConfig replaces all rows with one per SynBookInfo in the list and joins each book's
 * folder entries into one "##"-terminated string. getBookInfoConfig rebuilds SynBookInfo objects,
 * keeping only rows and folder entries whose paths pass the file and suffix check. deleteBookInfo
 * removes rows by path, and each operation closes the handle it took from the ConfigService base.
 */
package com.gardebex.english.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.utils.FileUtils;

import java.util.ArrayList;

public class BookInfoConfigService extends ConfigService
{

    public BookInfoConfigService(Context context, String dbName)
    {
        super(context, dbName);
    }

    /**
     * Save the configuration.
     *
     * @param bookInfoLists
     */
    public void saveBookInfoConfig(ArrayList<BookInfo> bookInfoLists)
    {
        // A null list leaves the table untouched, while an empty list still clears it below.
        if(bookInfoLists==null)
            return;
        // deleteTable clears every row and closes the write handle, so getWriteDB opens a new one.
        // The clear runs before the transaction begins, not inside it.
        deleteTable();
        SQLiteDatabase db = getWriteDB();
        if(db!=null )
        {
            // Running all the inserts in one transaction commits them together.
            db.beginTransaction();
            for(BookInfo bookInfo : bookInfoLists)
            {
                // Only SynBookInfo entries are written; other BookInfo types are skipped and so
                // are lost after the clear above.
                if(bookInfo instanceof SynBookInfo)
                {
                    SynBookInfo synBookInfo = (SynBookInfo)bookInfo;
                    ContentValues values = new ContentValues();
                    values.put(DBOpenHelper.BOOKINFO_BOOKPATH, synBookInfo.bookPath);
                    values.put(DBOpenHelper.BOOKINFO_NAME, synBookInfo.bookName);
                    values.put(DBOpenHelper.BOOKINFO_PRESS, synBookInfo.press);
                    values.put(DBOpenHelper.BOOKINFO_VERSION, synBookInfo.pressVersion);
                    values.put(DBOpenHelper.BOOKINFO_INTRODUCE, synBookInfo.bookIntroduce);
                    values.put(DBOpenHelper.BOOKINFO_DOWNTIME, synBookInfo.time_download);
                    values.put(DBOpenHelper.BOOKINFO_OPENFLAG, synBookInfo.beOpened);
                    values.put(DBOpenHelper.BOOKINFO_FILEOK, synBookInfo.fileCompleshment);
                    values.put(DBOpenHelper.BOOKINFO_DOWNSTATE, synBookInfo.downloadState);
                    values.put(DBOpenHelper.BOOKINFO_FOLDERFLAG, synBookInfo.isFolder);
                    values.put(DBOpenHelper.BOOKINFO_TERM, synBookInfo.term);
                    values.put(DBOpenHelper.BOOKINFO_BOOKVERSION, synBookInfo.vesion);

                    if(synBookInfo.file_in_folder != null)
                    {
                        // Each entry gets a trailing "##", so ["a.mp3", "b.mp3"] becomes
                        // "a.mp3##b.mp3##". getBookInfoConfig's parser relies on that trailing
                        // marker to find the last entry. A null list leaves the column NULL.
                        String fileString = "";
                        for(String string : synBookInfo.file_in_folder)
                        {
                            fileString += (string + "##");
                        }
                        values.put(DBOpenHelper.BOOKINFO_FOLDERLIST, fileString);
                    }
                    values.put(DBOpenHelper.BOOKINFO_GRADE, synBookInfo.grade);
                    values.put(DBOpenHelper.BOOKINFO_SUBJECT, synBookInfo.subject);
                    // While isLastOpen is set, weight grows by one on each save, and the increment
                    // stays in the caller's object as well as in the row.
                    if(synBookInfo.isLastOpen)
                    {
                        synBookInfo.weight ++;
                    }
                    values.put(DBOpenHelper.BOOKINFO_WEIGHT, synBookInfo.weight);
                    values.put(DBOpenHelper.BOOKINFO_COVER_COUNT, synBookInfo.coverCounts);

                    try
                    {
                    	db.insert(DBOpenHelper.BOOKINFO_TABLE, null, values);
					}
                    catch (SQLiteException e)
					{
						db.setTransactionSuccessful();
                        db.endTransaction();
                        CloseWriteDB();
						e.printStackTrace();
					}
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            CloseWriteDB();
        }
    }

    /**
     * Returns null rather than an empty list when supportSuffix is null, the database can't be
     * opened, or no row passes the file check. bookCover is always left null because covers are
     * not stored in the table.
     */
    public ArrayList<SynBookInfo> getBookInfoConfig(String[] supportSuffix)
    {
        if(supportSuffix==null)
        {
            return null;
        }
        ArrayList<SynBookInfo> synBookInfos = new ArrayList<SynBookInfo>();
        SQLiteDatabase db = getReadDB();
        if(db!=null )
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " +DBOpenHelper.BOOKINFO_TABLE, null);
            while(cursor.moveToNext())
            {
                SynBookInfo synBookInfo = new SynBookInfo();
                synBookInfo.bookPath 
                = cursor.getString(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_BOOKPATH));
                // A row whose path is empty, fails FileUtils.isFileExist or lacks an accepted
                // suffix is dropped before the rest of it is read.
                if(!isSupportFile(synBookInfo.bookPath, supportSuffix))
                {
                    continue;
                }
                synBookInfo.bookName
                = cursor.getString(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_NAME));
                synBookInfo.press
                = cursor.getString(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_PRESS));
                synBookInfo.pressVersion
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_VERSION));
                synBookInfo.bookIntroduce
                = cursor.getString(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_INTRODUCE));
                synBookInfo.bookCover = null;
                synBookInfo.time_download
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_DOWNTIME));
                int temp
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_OPENFLAG));
                // Booleans are stored as 0 or 1, and any nonzero value reads back as true.
                synBookInfo.beOpened = (temp==0?false:true);
                synBookInfo.fileCompleshment
                = cursor.getFloat(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_FILEOK));
                synBookInfo.downloadState
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_DOWNSTATE));
                temp
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_FOLDERFLAG));
                synBookInfo.isFolder = (temp==0?false:true);
                // The folder list is parsed only when the folder flag is set; a non-folder row
                // keeps file_in_folder null.
                if(synBookInfo.isFolder)
                {
                    synBookInfo.file_in_folder = new ArrayList<String>();
                    boolean flag = false;
                    String folderList = cursor.getString(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_FOLDERLIST));;
                    if(folderList!=null && folderList.contains("##"))
                    {
                        // Each pass cuts off one entry and keeps the text after its "##". With
                        // "a.mp3##b.txt##" and suffix ".mp3" it keeps "a.mp3", drops "b.txt" and
                        // stops when the remainder is empty. Every entry must end with "##", as
                        // saveBookInfoConfig writes it.
                        while(!flag)
                        {
                            String over = folderList.substring(0, folderList.indexOf("##"));
                            if(isSupportFile(over, supportSuffix))
                            {
                                synBookInfo.file_in_folder.add(over);
                            }
                            folderList = folderList.substring(over.length() + 2,folderList.length());

                            if(folderList==null || folderList.length()==0)
                            {
                                flag = true;
                            }
                        }
                    }
                }
                synBookInfo.grade
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_GRADE));
                synBookInfo.subject
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_SUBJECT));
                synBookInfo.weight
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_WEIGHT));
                synBookInfo.coverCounts
                = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_COVER_COUNT));

                synBookInfo.term = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_TERM));
                synBookInfo.vesion = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.BOOKINFO_BOOKVERSION));
                synBookInfos.add(synBookInfo);
            }
            cursor.close();
            CloseReadDB();
            // An empty result is returned as null, so callers see the same value as for an
            // unreadable database.
            if(synBookInfos==null || synBookInfos.isEmpty())
            {
                return null;
            }
            return synBookInfos;
        }
        return null;
    }

    /**
     * True only when the path is non-empty, passes FileUtils.isFileExist and, lowercased, ends
     * with one of the suffixes. The suffixes are not lowercased, so "/s/a.MP3" matches ".mp3" but
     * nothing matches ".MP3".
     */
    private boolean isSupportFile(String filePath, String[] suffix)
    {
        boolean isSupportFile = false;
        if(TextUtils.isEmpty(filePath) || !FileUtils.isFileExist(filePath))
        {
            return isSupportFile;
        }
        for(String fileSuffix : suffix)
        {
            if(filePath.toLowerCase().endsWith(fileSuffix))
            {
                return true;
            }
        }
        return isSupportFile;
    }

    /**
     * Deletes every row whose path equals bookInfo.bookPath, so duplicate rows for one path all
     * go. A SQLiteException is printed, and the write handle is closed either way.
     */
    public void deleteBookInfo(BookInfo bookInfo)
    {
        if(bookInfo==null)
        {
            return;
        }
        String path = bookInfo.bookPath;
        String[] paras = new String[]{ path };
        try
        {
        	SQLiteDatabase db = getWriteDB();
        	if(db!=null)
        	{
        		db.delete(DBOpenHelper.BOOKINFO_TABLE, DBOpenHelper.BOOKINFO_BOOKPATH+"=?", paras);
        	}
		}
        catch (SQLiteException e)
		{	
			e.printStackTrace();
		}
        CloseWriteDB();
    }
}
