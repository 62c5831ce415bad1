/*
 * Opens the personal database read-only from the first storage location that already holds a copy,
 * and falls back to the standard SQLiteOpenHelper path in the app's database directory. One helper
 * is kept in a static field and handed out by getInstance, and DatabaseManager runs every query
 * through the overridden getReadableDatabase.
 */
package com.gardebex.personal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper{
    private Context mContext;
    /**
     * Sub-folder appended to each storage root; every candidate path is root + mPath + mDBName.
     */
    private String mPath = "PersonalControlData" + File.separator;
    private String mDBName;
    private static int mVersion = 1;
    public final static String FLASH_A = Environment.getInternalStorageDirectory().toString() + "/";
    private final static String FLASH = Environment.getExternalStorageDirectory().toString() + "/";
    private final static String SDCARD = Environment.getExternalFlashStorageDirectory().toString() + "/";
    
    /**
     * Created once by getInstance; later calls return it whatever context or dbName they pass.
     */
    private static DatabaseHelper mHelper;
    
    public static DatabaseHelper getInstance(Context context, String dbName){
        if(null == mHelper){
            mHelper = new DatabaseHelper(context, dbName);
        }
        return mHelper;
    }
    
    private DatabaseHelper(Context context, String dbName) {
        // Delegates with a null cursor factory and the fixed version, then records the context and
        // name. Only this constructor sets them, and getReadableDatabase reads both.
        this(context, dbName, null, mVersion);
        this.mContext = context;
        this.mDBName = dbName;
        Log.d("enha","enha DatabaseHelper");
    }
    
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }
    
    /**
     * Opens the first existing copy of the database, checking internal flash,
     * external storage, the flash card and finally the app's own database path.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database = null;  
        try {  
            File file = new File(FLASH + mPath + mDBName);
            File file_a = new File(FLASH_A + mPath + mDBName);
            File file_s = new File(SDCARD + mPath + mDBName);
            Log.d("enha","enha file_a.exists(): " + file_a.exists());
            // Every branch opens with OPEN_READONLY, so handles to these copies cannot write. The
            // first existing path wins and the later ones are not checked.
            if(file_a.exists()){
                database = SQLiteDatabase.openDatabase(file_a.getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            }else if(file.exists()){  //file
                if(file.canRead()){
                    file.setWritable(true,true);
                }
                database = SQLiteDatabase.openDatabase(file.getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            }else if(file_s.exists()){  //sdcard
                database = SQLiteDatabase.openDatabase(file_s.getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            }else if(mContext.getDatabasePath(this.mDBName).exists()){  //database
                database = super.getReadableDatabase();
            }
        }catch (Exception e) {  
            // After any failure above, only the FLASH_A copy is retried; an error there is printed
            // and null is returned.
            File file_a = new File(FLASH_A + mPath + mDBName);
            try{
                if(file_a.exists()){
                    database = SQLiteDatabase.openDatabase(file_a.getPath(), null,
                            SQLiteDatabase.OPEN_READONLY);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return database;
    }
    
    /**
     * Nothing is created or migrated here, so queries depend on a database file that already
     * contains the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
