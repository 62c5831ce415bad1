package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.gardebex.uploadmanager.Provider;
import com.gardebex.uploadmanager.Provider.FTPTaskColumns;
import com.gardebex.uploadmanager.Provider.UploadTaskColumns;

/**
 * Stand-in for the upload service app's providers com.gardebex.uploadmanager.provider.uploadtask (/uploadtasks) and
 * com.gardebex.uploadmanager.provider.ftptask (/ftptasks): the queued upload and FTP tasks, kept in memory in the
 * tables that com.gardebex.uploadmanager.Provider's own SQL makes. A row can also be named by its id (/ftptasks/7).
 * Host registers one instance per authority; UploadService works the rows off.
 */
public class UploadTaskProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL(UploadTaskColumns.CREATE_TABLE_SQL);
        db.execSQL(FTPTaskColumns.CREATE_TABLE_SQL);
        return true;
    }

    private static String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (first.equals(UploadTaskColumns.TABLE_NAME + "s")) return UploadTaskColumns.TABLE_NAME;
        if (first.equals(FTPTaskColumns.TABLE_NAME + "s")) return FTPTaskColumns.TABLE_NAME;
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    /** The selection, narrowed to the row a /table/id uri names ... */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() < 2 ? selection : DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    /** ... and its arguments. */
    private static String[] args(Uri uri, String[] args) {
        return uri.getPathSegments().size() < 2 ? args
                : DatabaseUtils.appendSelectionArgs(args, new String[] {uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor c = db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri), values, where(uri, selection), args(uri, args));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), where(uri, selection), args(uri, args));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? Provider.CONTENT_TYPE : Provider.CONTENT_ITEM_TYPE;
    }
}
