package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.IBinder;
import com.gardebex.uploadmanager.FTPManager;
import com.gardebex.uploadmanager.Provider.FTPTaskColumns;
import com.gardebex.uploadmanager.Provider.UploadTaskColumns;
import com.gardebex.uploadmanager.UploadManager;
import com.gardebex.uploadmanager.task.DefaultFtpTask;
import com.gardebex.uploadmanager.task.FTPTask;
import com.gardebex.uploadmanager.task.UploadTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the upload service app's service (action com.gardebex.uploadservice.service.UploadService, package
 * com.gardebex.uploadservice), which UploadUtils/FTPManager start. It works off the waiting rows of UploadTaskProvider,
 * on its own thread, when it is started and whenever the client API notifies .../uploadtask/insert or
 * .../ftptask/service: each file goes by FTP (commons-net) to the task's server (an upload task's url is
 * ftp://[user:password@]host[:port]/dir/, by default anonymous on port 21) and the row's state follows the upload.
 */
public class UploadService extends Service {
    public static final String ACTION = "com.gardebex.uploadservice.service.UploadService";
    public static final String PACKAGE = "com.gardebex.uploadservice";
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    /** A task is tried this many times, a second apart, before it is left failed. */
    public static final int MAX_TRIES = 3;
    private static final String WAITING = "state=?";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            workOff();
        }
    };

    /** Installs the service on the device, answering its action (ShadowServiceStarter starts it). */
    public static void install() {
        ComponentName service = new ComponentName(PACKAGE, UploadService.class.getName());
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(service);
        if (pm.getIntentFiltersForService(service).isEmpty()) {
            pm.addIntentFilterForService(service, new IntentFilter(ACTION));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getContentResolver().registerContentObserver(UploadTaskColumns.CONTENT_URI_INSERT, false, observer);
        getContentResolver().registerContentObserver(FTPTaskColumns.CONTENT_URI_SERVICE, false, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        workOff();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void workOff() {
        worker.execute(() -> {
            try {
                ContentResolver cr = getContentResolver();
                String[] waiting = {String.valueOf(FTPTask.STATE_WAITING)};
                for (FTPTask task : FTPManager.query(cr, WAITING, waiting)) {
                    send(cr, task);
                }
                for (List<UploadTask> l; !(l = UploadManager.query(cr, WAITING, waiting)).isEmpty(); ) {
                    for (UploadTask task : l) {
                        send(cr, task);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();   // the app that owned the queue has gone (the test ended)
            }
        });
    }

    /** Sends the task's files (pathList, separated by ';') into firstDir/secondDir/thirdDir of its server. */
    private static void send(ContentResolver cr, FTPTask task) {
        FTPManager.changeFtpTask(cr, task.getId(), STATE_UPLOADING);
        ContentValues row = new ContentValues();
        for (int tries = 1; !row.containsKey(FTPTaskColumns.STATE); tries++) {
            FTPClient ftp = new FTPClient();
            try {
                open(ftp, task.getServerAddress(), task.getServerPort(), task.getUserName(), task.getPassword());
                String dir = enter(ftp, task.getFirstDir(), task.getSecondDir(), task.getThirdDir());
                String[] files = String.valueOf(task.getPathList()).split(";");
                long start = System.currentTimeMillis();
                long bytes = 0;
                for (int i = 0; i < files.length; i++) {
                    File file = new File(files[i]);
                    String name = file.getName();
                    String suffix = task.getFileSuffix();
                    if (suffix != null && !name.endsWith(suffix)) name += suffix;
                    store(ftp, file, name);
                    bytes += file.length();
                    row.put(FTPTaskColumns.CURLOCAL_FILE, file.getPath());
                    row.put(FTPTaskColumns.CURREMOTE_FILE, dir + name);
                    row.put(FTPTaskColumns.OUTPUT, (task.getHttpPrefix() == null ? "" : task.getHttpPrefix()) + dir + name);
                    row.put(FTPTaskColumns.PROGRESS, (i + 1) * 100 / files.length);
                    row.put(FTPTaskColumns.DATA_RATE, "" + bytes * 1000f / Math.max(1, System.currentTimeMillis() - start));
                    update(cr, task.getId(), row);
                    log("ftp task " + task.getId(), file, task.getServerAddress(), task.getServerPort(), dir + name);
                }
                row.put(FTPTaskColumns.STATE, STATE_DONE);
            } catch (IOException e) {
                System.out.println("UploadService: ftp task " + task.getId() + " failed: " + e);
                if (tries < MAX_TRIES) {
                    pause();
                } else {
                    row.put(FTPTaskColumns.STATE, STATE_FAILED);
                    row.put(FTPTaskColumns.ERROR_CODE, ftp.getReplyCode() >= 400 ? ftp.getReplyCode() : -1);   // FTP's, or -1
                }
            } finally {
                close(ftp);
            }
        }
        update(cr, task.getId(), row);
    }

    private static void update(ContentResolver cr, int id, ContentValues row) {
        cr.update(FTPTaskColumns.CONTENT_URI_TABLE, row, FTPTaskColumns._ID + "=?", new String[] {"" + id});
    }

    /** Sends the task's file, under its own name, to the folder of the task's url; a failed try is counted. */
    private static void send(ContentResolver cr, UploadTask task) {
        UploadManager.updateTask(cr, task.getId(), STATE_UPLOADING);
        FTPClient ftp = new FTPClient();
        try {
            URI url = URI.create(task.getUrl());
            String[] account = url.getUserInfo() == null
                    ? new String[] {DefaultFtpTask.DEFAULT_USER_NAME, DefaultFtpTask.DEFAULT_PASSWORD}
                    : url.getUserInfo().split(":", 2);
            open(ftp, url.getHost(), url.getPort() > 0 ? url.getPort() : DefaultFtpTask.DEFAULT_SERVER_PORT,
                    account[0], account.length > 1 ? account[1] : "");
            enter(ftp, url.getPath());
            File file = new File(task.getFilePath());
            store(ftp, file, file.getName());
            UploadManager.updateTask(cr, task.getId(), STATE_DONE);
            log("task " + task.getId(), file, url.getHost(), ftp.getRemotePort(), url.getPath() + file.getName());
        } catch (IOException | IllegalArgumentException e) {
            System.out.println("UploadService: task " + task.getId() + " failed: " + e);
            int tries = task.getExceptionCounter() + 1;
            UploadManager.updateTask(cr, task.getId(), tries < MAX_TRIES ? FTPTask.STATE_WAITING : STATE_FAILED, tries);
            if (tries < MAX_TRIES) pause();
        } finally {
            close(ftp);
        }
    }

    /** The wait before a task is tried again. */
    private static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void log(String task, File file, String host, int port, String path) {
        System.out.println("UploadService: " + task + " sent " + file + " to ftp://" + host + ":" + port + path);
    }

    private static void open(FTPClient ftp, String host, int port, String user, String password) throws IOException {
        ftp.setConnectTimeout(10000);
        ftp.setDefaultTimeout(10000);
        ftp.connect(host, port);
        if (!ftp.login(user, password)) throw new IOException("login refused: " + ftp.getReplyString());
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /** Goes into (making as needed) each folder of the paths, from the account's home; returns the path. */
    private static String enter(FTPClient ftp, String... paths) throws IOException {
        StringBuilder at = new StringBuilder("/");
        for (String path : paths) {
            for (String dir : path == null ? new String[0] : path.split("/")) {
                if (dir.isEmpty()) continue;
                if (!ftp.changeWorkingDirectory(dir) && !(ftp.makeDirectory(dir) && ftp.changeWorkingDirectory(dir))) {
                    throw new IOException("can't enter " + at + dir + ": " + ftp.getReplyString());
                }
                at.append(dir).append('/');
            }
        }
        return at.toString();
    }

    private static void store(FTPClient ftp, File file, String name) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            if (!ftp.storeFile(name, in)) throw new IOException("can't store " + name + ": " + ftp.getReplyString());
        }
    }

    private static void close(FTPClient ftp) {
        try {
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException ignored) {
            // the server went first
        }
    }
}
