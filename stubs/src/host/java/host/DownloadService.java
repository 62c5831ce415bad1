package host;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands for the device's download service: the downloads provider and downloader behind android.app.DownloadManager,
 * with the device's extensions (the resource fields of a request, the res id / module name / middle flag filters,
 * pause, resume, restart, the raw status and the reserve column). A Robolectric shadow of DownloadManager
 * (robolectric.properties shadows=): each enqueued URL is fetched over HTTP on a worker thread into the path the request
 * gives, its rows are kept in memory (one table per application, so per test), query() answers with every column of
 * the device's table, a given MD5 is checked at the end (a mismatch gives the raw status 470, failed), and each change
 * is notified on content://downloads/all_downloads; a download that ends sends ACTION_DOWNLOAD_COMPLETE. The transfer
 * speed is the system property download.bytesPerSecond (default 256 KiB/s) or setBytesPerSecond.
 */
@Implements(DownloadManager.class)
public class DownloadService {
    public static final Uri ALL_DOWNLOADS = Uri.parse("content://downloads/all_downloads");
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

    // raw statuses of the device's downloads table
    static final int RAW_PENDING = 190;
    static final int RAW_RUNNING = 192;
    static final int RAW_PAUSED_BY_APP = 193;
    static final int RAW_SUCCESS = 200;
    static final int RAW_MD5_MISMATCH = 470;
    static final int RAW_HTTP_DATA_ERROR = 495;

    private static final String[] COLUMNS = {
        "_id", "res_id", "module_name", "middle_flag", "priority", "uri", "title", "description", "media_type",
        "total_size", "file_size", "fill_extension", "res_grade", "res_subject", "res_publisher", "local_filename",
        "local_uri", "status", "reason", "bytes_so_far", "current_speed", "reserve", "last_modified_timestamp"
    };

    private static Table table;

    /** One download row. Fields are guarded by the table. */
    static final class Row {
        long id;
        String uri;
        String title;
        String description;
        String mimeType;
        String path;
        int priority;
        int middleFlag;
        String moduleName;
        int resId;
        String grade;
        String subject;
        String publisher;
        String extension;
        int fileSize;
        String md5;
        String reserve;
        int raw = RAW_PENDING;
        long total = -1;
        long soFar;
        int speed;
        long modified = System.currentTimeMillis();
        /** Raised whenever the row's worker must stop (pause, restart, remove); a worker runs for one value. */
        int generation;
    }

    /** The downloads of one application (a test's or the start driver's). */
    static final class Table {
        final Application app;
        final Map<Long, Row> rows = new LinkedHashMap<>();
        final Handler main = new Handler(Looper.getMainLooper());
        long nextId = 1;
        volatile long bytesPerSecond = Long.getLong("download.bytesPerSecond", 256 * 1024);

        Table(Application app) {
            this.app = app;
        }
    }

    static synchronized Table table() {
        Application app = RuntimeEnvironment.getApplication();
        if (table == null || table.app != app) {
            if (table != null) {
                synchronized (table) {
                    for (Row r : table.rows.values()) {
                        r.generation++;
                    }
                }
            }
            table = new Table(app);
        }
        return table;
    }

    /** Transfer speed of the downloads from now on (the device's network). */
    public static void setBytesPerSecond(long bytesPerSecond) {
        table().bytesPerSecond = bytesPerSecond;
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
        Table t = table();
        Row row = new Row();
        row.uri = String.valueOf(r.getUri());
        row.title = r.getTitle() == null ? null : r.getTitle().toString();
        row.description = r.getDescription() == null ? null : r.getDescription().toString();
        row.mimeType = r.getMimeType() == null ? null : r.getMimeType().toString();
        if (request.getDestinationDir() != null) {
            row.path = new File(request.getDestinationDir(), request.getDestinationFileName()).getPath();
        } else if (r.getDestination() != null) {
            row.path = r.getDestination().getPath();
        } else {
            row.path = new File(t.app.getCacheDir(), Uri.parse(row.uri).getLastPathSegment()).getPath();
        }
        row.priority = request.getPriority();
        row.middleFlag = request.getMiddleFlag();
        row.moduleName = request.getModuleName();
        row.resId = request.getResID();
        row.grade = request.getResGrade();
        row.subject = request.getResSubject();
        row.publisher = request.getResPublisher();
        row.extension = request.getFileExtension();
        row.fileSize = request.getFileSize();
        row.md5 = request.getResMD5();
        row.reserve = request.getReserve();
        synchronized (t) {
            row.id = t.nextId++;
            t.rows.put(row.id, row);
            start(t, row);
        }
        changed(t);
        return row.id;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
        int[] resIds = query.getFilterByResID();
        String[] modules = query.getFilterByModuleName();
        MatrixCursor c = new MatrixCursor(COLUMNS);
        Table t = table();
        synchronized (t) {
            for (Row r : t.rows.values()) {
                if (ids != null && !contains(ids, r.id)
                        || statusFlags != null && (statusFlags & status(r.raw)) == 0
                        || resIds != null && !contains(resIds, r.resId)
                        || query.isFilterByMiddleFlag() && query.getFilterByMiddleFlag() != r.middleFlag
                        || modules != null && !Arrays.asList(modules).contains(r.moduleName)) {
                    continue;
                }
                c.addRow(new Object[] {
                    r.id, r.resId, r.moduleName, r.middleFlag, r.priority, r.uri, r.title, r.description, r.mimeType,
                    r.total, r.fileSize, r.extension, r.grade, r.subject, r.publisher, r.path,
                    Uri.fromFile(new File(r.path)).toString(), status(r.raw), reason(r.raw), r.soFar,
                    String.valueOf(r.speed), r.reserve, r.modified
                });
            }
        }
        c.setNotificationUri(t.app.getContentResolver(), ALL_DOWNLOADS);
        return c;
    }

    /**
     * Stops and forgets the downloads and deletes their files, whole or partial: as on the device, the rows go at once
     * and the service deletes the files after the call (here on the main looper's next turn), unless a download
     * enqueued meanwhile writes to the same path.
     */
    @Implementation
    protected int remove(long... ids) {
        Table t = table();
        int n = 0;
        synchronized (t) {
            for (long id : ids) {
                Row r = t.rows.remove(id);
                if (r != null) {
                    r.generation++;
                    t.main.post(() -> {
                        synchronized (t) {
                            if (t.rows.values().stream().noneMatch(o -> r.path.equals(o.path))) new File(r.path).delete();
                        }
                    });
                    n++;
                }
            }
        }
        changed(t);
        return n;
    }

    /** Downloads finished (successfully or not) once more from the start. */
    @Implementation
    protected void restartDownload(long... ids) {
        Table t = table();
        synchronized (t) {
            for (long id : ids) {
                Row r = t.rows.get(id);
                if (r == null) {
                    continue;
                }
                int s = status(r.raw);
                if (s != DownloadManager.STATUS_SUCCESSFUL && s != 16) {
                    throw new IllegalArgumentException("Cannot restart incomplete download: " + id);
                }
                new File(r.path).delete();
                r.soFar = 0;
                r.total = -1;
                start(t, r);
            }
        }
        changed(t);
    }

    @Implementation
    protected void pauseDownload(long... ids) {
        Table t = table();
        synchronized (t) {
            for (long id : ids) {
                Row r = t.rows.get(id);
                if (r != null && (r.raw == RAW_PENDING || r.raw == RAW_RUNNING)) {
                    r.generation++;
                    r.raw = RAW_PAUSED_BY_APP;
                    r.speed = 0;
                    r.modified = System.currentTimeMillis();
                }
            }
        }
        changed(t);
    }

    /** Paused downloads go on from the bytes they have. */
    @Implementation
    protected void resumeDownload(long... ids) {
        Table t = table();
        synchronized (t) {
            for (long id : ids) {
                Row r = t.rows.get(id);
                if (r != null && r.raw == RAW_PAUSED_BY_APP) {
                    start(t, r);
                }
            }
        }
        changed(t);
    }

    @Implementation
    protected int getReallyStatus(long id) {
        Table t = table();
        synchronized (t) {
            Row r = t.rows.get(id);
            return r == null ? -1 : r.raw;
        }
    }

    @Implementation
    protected void updateReserve(long id, String reserve) {
        Table t = table();
        synchronized (t) {
            Row r = t.rows.get(id);
            if (r == null) {
                return;
            }
            r.reserve = reserve;
        }
        changed(t);
    }

    /** The public status of a raw one, as the framework's DownloadManager translates it. */
    static int status(int raw) {
        if (raw == RAW_PENDING) return DownloadManager.STATUS_PENDING;
        if (raw == RAW_RUNNING) return DownloadManager.STATUS_RUNNING;
        if (raw >= 193 && raw <= 196) return DownloadManager.STATUS_PAUSED;
        if (raw >= 200 && raw < 300) return DownloadManager.STATUS_SUCCESSFUL;
        return 16; // STATUS_FAILED
    }

    private static int reason(int raw) {
        if (raw >= 193 && raw <= 196) return raw - 192; // PAUSED_WAITING_TO_RETRY 1 ... PAUSED_UNKNOWN 4
        return status(raw) == 16 ? raw : 0;
    }

    /** Starts (or continues) a row's transfer on a new worker; caller holds the table. */
    private static void start(Table t, Row r) {
        int generation = ++r.generation;
        r.raw = RAW_PENDING;
        r.speed = 0;
        r.modified = System.currentTimeMillis();
        Thread worker = new Thread(() -> transfer(t, r, generation), "download-" + r.id);
        worker.setDaemon(true);
        worker.start();
    }

    /** Fetches the row's URL into its path, reporting progress, until done, failed or stopped. */
    private static void transfer(Table t, Row r, int generation) {
        String md5;
        File file;
        long from;
        synchronized (t) {
            if (r.generation != generation) return;
            r.raw = RAW_RUNNING;
            md5 = r.md5;
            file = new File(r.path);
            from = file.isFile() ? Math.min(r.soFar, file.length()) : 0;
        }
        changed(t);
        int result;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(r.uri).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (from > 0) {
                c.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = c.getResponseCode();
            if (code != 200 && code != 206) {
                result = code >= 400 && code < 600 ? code : 494; // 494: unhandled HTTP code
            } else {
                boolean append = code == 206;
                long length = c.getContentLengthLong();
                synchronized (t) {
                    if (r.generation != generation) return;
                    r.soFar = append ? from : 0;
                    r.total = length < 0 ? -1 : r.soFar + length;
                }
                file.getParentFile().mkdirs();
                if (append) {   // drops what a stopped worker wrote past the bytes it had counted
                    try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(file, "rw")) {
                        f.setLength(from);
                    }
                }
                if (!copy(t, r, generation, c.getInputStream(), new FileOutputStream(file, append))) {
                    return; // paused, restarted or removed meanwhile
                }
                synchronized (t) {
                    result = r.total >= 0 && r.soFar != r.total ? RAW_HTTP_DATA_ERROR
                            : md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(file)) ? RAW_MD5_MISMATCH
                            : RAW_SUCCESS;
                }
            }
            c.disconnect();
        } catch (IOException e) {
            result = RAW_HTTP_DATA_ERROR;
        }
        synchronized (t) {
            if (r.generation != generation) return;
            r.raw = result;
            r.speed = 0;
            r.modified = System.currentTimeMillis();
            if (result == RAW_SUCCESS) {
                r.total = r.soFar;
            } else {
                file.delete();
                r.soFar = 0;
            }
        }
        changed(t);
        long id = r.id;
        t.main.post(() -> t.app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE)
                .setPackage(t.app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
    }

    /** Copies at the table's speed; false when the row's worker was stopped. */
    private static boolean copy(Table t, Row r, int generation, InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[4096];
            long started = System.nanoTime();
            long copied = 0;
            long lastNotice = 0;
            int n;
            while ((n = i.read(buf)) > 0) {
                o.write(buf, 0, n);
                copied += n;
                long due = copied * 1000L / Math.max(1, t.bytesPerSecond);
                long spent = (System.nanoTime() - started) / 1000000L;
                if (due > spent) {
                    try {
                        Thread.sleep(due - spent);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    spent = due;
                }
                synchronized (t) {
                    if (r.generation != generation) return false;
                    r.soFar += n;
                    r.speed = (int) (copied * 1000L / Math.max(1, spent));
                    r.modified = System.currentTimeMillis();
                }
                if (spent - lastNotice >= 100) {
                    lastNotice = spent;
                    changed(t);
                }
            }
        }
        return true;
    }

    private static String md5(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                d.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : d.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Tells the observers of the downloads (on the main thread, as the provider's notifications arrive). */
    private static void changed(Table t) {
        t.main.post(() -> t.app.getContentResolver().notifyChange(ALL_DOWNLOADS, null));
    }

    private static boolean contains(long[] a, long v) {
        for (long x : a) if (x == v) return true;
        return false;
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }
}
