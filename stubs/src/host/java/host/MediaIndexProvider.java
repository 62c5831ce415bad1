package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's media index (the system media provider, authority "media", and its media scanner):
 * the Files table (content://media/external/file) and its video view (content://media/external/video/media) with
 * the files found on the device's external storage (_id, _data, _size, _display_name, title, mime_type,
 * media_type, date_modified), kept in memory. A scan ({@link #scan}, the call "scan", or the
 * ACTION_MEDIA_SCANNER_SCAN_FILE broadcast that host.Host forwards) brings the index in line with the storage and
 * notifies content://media/external/file and its descendants when anything changed.
 */
public class MediaIndexProvider extends ContentProvider {
    static final String TABLE = "files";
    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_AUDIO = 2;
    static final int MEDIA_TYPE_VIDEO = 3;

    private static final Map<String, String> MIME = new HashMap<>();
    static {
        for (String e : new String[] {"mp4", "3gp", "avi", "mkv", "flv", "wmv", "rmvb"}) MIME.put(e, "video/" + e);
        for (String e : new String[] {"mp3", "wav", "amr", "aac", "ogg"}) MIME.put(e, "audio/" + e);
        for (String e : new String[] {"jpg", "jpeg", "png", "gif", "bmp"}) MIME.put(e, "image/" + e);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER, "
                + "_display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, date_modified INTEGER)");
        return true;
    }

    /** Brings the index in line with the external storage; notifies the Files uri when anything changed. */
    public static void scan(android.content.Context context) {
        context.getContentResolver().call(MediaStore.Files.getContentUri("external"), "scan", null, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan".equals(method)) return null;
        boolean changed = false;
        Map<String, long[]> known = new HashMap<>();
        try (Cursor c = db.query(TABLE, new String[] {"_data", "_size", "date_modified"}, null, null, null, null, null)) {
            while (c.moveToNext()) known.put(c.getString(0), new long[] {c.getLong(1), c.getLong(2)});
        }
        Map<String, File> found = new HashMap<>();
        walk(Environment.getExternalStorageDirectory(), found);
        db.beginTransaction();
        try {
            for (Map.Entry<String, File> e : found.entrySet()) {
                File f = e.getValue();
                long[] k = known.remove(e.getKey());
                if (k != null && k[0] == f.length() && k[1] == f.lastModified() / 1000) continue;
                db.insertWithOnConflict(TABLE, null, row(f), SQLiteDatabase.CONFLICT_REPLACE);
                changed = true;
            }
            for (String gone : known.keySet()) {
                db.delete(TABLE, "_data = ?", new String[] {gone});
                changed = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (changed) getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        Bundle b = new Bundle();
        b.putBoolean("changed", changed);
        return b;
    }

    private static void walk(File dir, Map<String, File> found) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) walk(f, found);
            else if (f.isFile()) found.put(f.getAbsolutePath(), f);
        }
    }

    private static ContentValues row(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MIME.get(ext);
        int type = MEDIA_TYPE_NONE;
        if (mime != null) {
            if (mime.startsWith("video/")) type = MEDIA_TYPE_VIDEO;
            else if (mime.startsWith("audio/")) type = MEDIA_TYPE_AUDIO;
            else if (mime.startsWith("image/")) type = MEDIA_TYPE_IMAGE;
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_size", f.length());
        v.put("_display_name", name);
        v.put("title", dot < 0 ? name : name.substring(0, dot));
        v.put("mime_type", mime);
        v.put("media_type", type);
        v.put("date_modified", f.lastModified() / 1000);
        return v;
    }

    /** The rows a uri names: every file, or only the videos. */
    private static String where(Uri uri, String selection) {
        String own = uri.getPath() != null && uri.getPath().contains("/video/") ? "media_type = " + MEDIA_TYPE_VIDEO : null;
        if (own == null) return selection;
        return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor c = db.query(TABLE, projection, where(uri, selection), args, null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(TABLE, values, where(uri, selection), args);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the index row goes; the file stays on storage, whereas Android's media provider
        // also deletes the file itself.
        int n = db.delete(TABLE, where(uri, selection), args);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // One fixed type for every uri, where Android gives a type per table and per item uri.
        return "vnd.android.cursor.dir/file";
    }
}
