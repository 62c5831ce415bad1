/*
 * Keeps usage rows in an in-memory SQLite table that is created anew in each onCreate. Every
 * operation ignores the URI except for change notifications.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.gardebex.datajar.RecordTime;

/**
 * Stand-in for the device's usage-statistics app: its provider content://com.gardebex.DataInformation.MyContentProvider,
 * which keeps the time spent in each app (rows of RecordTime's columns), in memory.
 */
public class DataInformationProvider extends ContentProvider {
    private static final String TABLE = "records";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + RecordTime.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecordTime.USER_NAME + " TEXT, " + RecordTime.STR_TIME + " TEXT, " + RecordTime.END_TIME + " TEXT, "
                + RecordTime.SHOP + " TEXT, " + RecordTime.ALL_TIME + " TEXT, " + RecordTime.COURSE + " TEXT, "
                + RecordTime.WAY + " TEXT, " + RecordTime.CLASSIFICATION + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor c = db.query(TABLE, projection, selection, args, null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        System.out.println("DataInformation: recorded " + values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(TABLE, values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(TABLE, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.gardebex.datainformation";
    }
}
