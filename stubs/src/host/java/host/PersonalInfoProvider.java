/*
 * Keeps two in-memory SQLite tables and chooses one per URI: a path starting with /presses goes to
 * the publisher table, any other path to the profile table. Insert, update and delete notify
 * observers of the given URI, and each query's cursor registers for those notifications.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.gardebex.DASpider.entity.PersonalInfo.InfoColumns;
import com.gardebex.DASpider.entity.PersonalInfo.PressColumns;

/**
 * Stand-in for the device's personal-centre app, which owns the user's profile (name, area, school, grade) and the
 * publisher chosen for each subject: its provider content://com.bbk.personal.content.MyContentProvider with the
 * tables /infos and /presses, kept in memory. Tests and the start driver write the profile through the provider.
 */
public class PersonalInfoProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + InfoColumns.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "personalSays TEXT, user TEXT, age TEXT, sex TEXT, area TEXT, areaID TEXT, type TEXT, school TEXT, "
                + "school_id TEXT, grade TEXT, user_number TEXT, imageURI TEXT, imageFrom TEXT, imageFile BLOB, "
                + "isGradeChanged TEXT, phone TEXT, isRegistered TEXT, province_id TEXT)");
        db.execSQL("CREATE TABLE " + PressColumns.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, subjectName TEXT, pressName TEXT, isPressChanged TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPath().startsWith("/presses") ? PressColumns.TABLE_NAME : InfoColumns.TABLE_NAME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor c = db.query(table(uri), projection, selection, args, null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri), values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.bbk.personal";
    }
}
