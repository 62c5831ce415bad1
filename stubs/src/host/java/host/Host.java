package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.gardebex.datajar.RecordTime;
import com.gardebex.uploadmanager.Provider.FTPTaskColumns;
import com.gardebex.uploadmanager.Provider.UploadTaskColumns;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device and the other apps and servers around the app, as the start driver and the tests run them beside it
 * under Robolectric: each stand-in of this folder is started or registered here.
 */
public final class Host {
    private Host() { }

    /** Registers another app's provider once per application (each test has its own). */
    private static void register(Class<? extends ContentProvider> provider, String authority) {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(authority);
        if (client == null) {
            Robolectric.setupContentProvider(provider, authority);
        } else {
            client.close();
        }
    }

    /** Starts every stand-in the app needs; safe to call before each test. */
    public static synchronized void start() {
        // The device's media player: every sound the app hands it plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        register(PersonalInfoProvider.class, PersonalInfo.AUTHORITY);
        register(DataInformationProvider.class, RecordTime.CONTENT_URI.getAuthority());
        // The upload service app (its task queues and its service) and the FTP server it uploads to.
        register(UploadTaskProvider.class, UploadTaskColumns.AUTHORITY);
        register(UploadTaskProvider.class, FTPTaskColumns.AUTHORITY);
        UploadService.install();
        UploadFtpServer.start();
        // The store's servers (catalogue, comments, files, covers) on 127.0.0.1:80, with fresh comments.
        StoreServer.start();
        // The dictation ranking server on the same port, with no scores yet.
        RankingServer.start();
        // The device's network: Wi-Fi on and connected.
        Network.set(true);
        // The device's storage: 8 GiB free of 16 GiB on every volume (the downloads check for room).
        ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
        mountStorage();
        if (!(provider(MediaStore.AUTHORITY) instanceof MediaIndexProvider)) {   // in place of Robolectric's own
            Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
            // the media scanner: a file the app asks to scan (after a download) comes into the index
            IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFile.addDataScheme("file");
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MediaIndexProvider.scan(context);
                }
            }, scanFile);
        }
        MediaIndexProvider.scan(RuntimeEnvironment.getApplication());
        // The personal centre's area/school database and the location service that answers the store's request.
        PersonalDatabase.install();
        LocationService.register(RuntimeEnvironment.getApplication());
    }

    private static ContentProvider provider(String authority) {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(authority);
        if (client == null) return null;
        client.close();
        return client.getLocalContentProvider();
    }

    /**
     * The device's external storage: mounted, at a folder of its own whose path is lower case (the dictation menu
     * lowercases the paths of the books it opens, as the device's storage paths are).
     */
    private static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStorageDirectory();
        if (sdcard != null && sdcard.toFile().equals(dir)) return;
        try {
            if (sdcard == null) {
                sdcard = Files.createTempDirectory("sdcard");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(sdcard.toFile())));
            } else {
                // a new test: the same folder (the app keeps its storage paths in static fields), emptied
                File[] left = sdcard.toFile().listFiles();
                if (left != null) for (File f : left) delete(f);
            }
            ShadowEnvironment.setExternalStorageDirectory(sdcard);
        } catch (IOException e) {
            throw new IllegalStateException("no storage folder", e);
        }
    }

    /** The storage folder of this JVM's tests. */
    private static Path sdcard;

    private static void delete(File f) {
        File[] list = f.listFiles();
        if (list != null) for (File c : list) delete(c);
        f.delete();
    }

    /**
     * Sets the user's profile in the personal-centre app: the grade (e.g. "三年级") and the publisher of the user's
     * English books (its full name, e.g. "人民教育出版社").
     */
    public static void putProfile(String grade, String englishPress) {
        ContentValues info = new ContentValues();
        info.put(PersonalInfo.InfoColumns.GRADE, grade);
        RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalInfo.InfoColumns.CONTENT_URI, info);
        ContentValues press = new ContentValues();
        press.put(PersonalInfo.PressColumns.BNAME, "英语");
        press.put(PersonalInfo.PressColumns.PNAME, englishPress);
        RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalInfo.PressColumns.CONTENT_URI, press);
    }

    /**
     * Puts the sample book (see {@link SampleBook}) at that path of the external storage, as a user copies a book
     * onto the device, and lets the media scanner index it.
     * @param relativePath e.g. "英语/人教版三年级英语上册.hsr" (lower case); a name with "下册" makes a second-term book
     */
    public static File putBook(String relativePath) throws IOException {
        int term = relativePath.contains("下册") ? 2 : 3;
        File f = SampleBook.write(new File(Environment.getExternalStorageDirectory(), relativePath), term);
        MediaIndexProvider.scan(RuntimeEnvironment.getApplication());
        return f;
    }
}
