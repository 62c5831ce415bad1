/*
 * Covers two steps of the usage-record path. The first test clicks a demo activity until its
 * records reach the collector's threshold. It then polls the upload tasks until every one is
 * STATE_DONE, reads upload.txt from each distinct zip on the FTP root, and matches the lines
 * against the rows seen. The second test calls RecordFilledReceiver directly with a wrapping
 * context whose startService adds a record. It checks that the export removes only the rows it
 * took.
 */
package com.gardebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import com.gardebex.DASpider.MainActivity;
import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.DASpider.recevie.RecordFilledReceiver;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.uploadmanager.UploadManager;
import com.gardebex.uploadmanager.task.UploadTask;
import host.UploadFtpServer;
import host.UploadService;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A collector that reaches its threshold exports, zips and queues its records; the zip lands on the FTP server. */
@RunWith(RobolectricTestRunner.class)
public class UsageUploadTest {

    @Test
    public void fullCollectorIsZippedUploadedAndCleared() throws Exception {
        host.Host.start();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // setup() takes the demo through create, start and resume; the view clicked is the first
        // child of the content's first child.
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = demo.findViewById(android.R.id.content);
        for (int i = 0; i < 10; i++) {
            ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        }
        int records = 0;
        // The loop ends at the first poll that sees 10 rows, or after about 2 s.
        for (int i = 0; i < 100 && records < 10; i++) {   // the record threads insert; the main looper is still held
            Thread.sleep(20);
            records = rows(cr);
        }
        // More rows than the ten clicks may arrive, so the count is taken again; this final count
        // is what the zips must hold.
        Thread.sleep(100);
        records = rows(cr);
        List<UploadTask> tasks = new ArrayList<>();
        // Null selection returns every task. The loop needs a non-empty list because done() is
        // true for an empty one. It gives up after 200 polls of 50 ms.
        for (int i = 0; i < 200 && (tasks.isEmpty() || !done(tasks)); i++) {
            RunApp.waitFor(50);
            tasks = UploadManager.query(cr, null, null);
        }
        assertTrue("tasks " + tasks.size(), !tasks.isEmpty() && done(tasks));
        List<String> lines = new ArrayList<>();
        // Several tasks can name the same zip, so distinct names make each zip read once, looked
        // up under the server's root.
        for (String zip : tasks.stream().map(t -> new File(t.getFilePath()).getName()).distinct().toArray(String[]::new)) {
            lines.addAll(zipped(new File(UploadFtpServer.ROOT, zip)));
        }
        // Each exported row must come out as exactly one line of upload.txt.
        assertEquals(records, lines.size());
        // Of those lines, exactly ten must have evtType 5 and name MainActivity.
        assertEquals(10, lines.stream().filter(l -> l.contains("\"evtType\":5")
                && l.contains("\"activity\":\"" + MainActivity.class.getName() + "\"")).count());
        // After the upload, the collector's rows are gone.
        assertEquals(0, rows(cr));
    }

    @Test
    public void aRecordMadeDuringTheExportStaysForTheNextOne() throws Exception {
        host.Host.start();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.insert(IActivityLifeCycle.content_uri, record("before"));
        // The wrapper passes every other call to the application; only startService is
        // intercepted.
        Context app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ComponentName startService(Intent service) {   // the upload is queued: another process records meanwhile
                cr.insert(IActivityLifeCycle.content_uri, record("during"));
                return super.startService(service);
            }
        };
        // The intent's action is the package name followed by RecordFilledReceiver.ACTION, built
        // from the same constant the receiver declares.
        new RecordFilledReceiver().onReceive(app, new Intent(app.getPackageName() + RecordFilledReceiver.ACTION));
        try (Cursor c = cr.query(IActivityLifeCycle.content_uri, null, null, null, null)) {
            // Only "during" is left, so the receiver deleted the row it exported, not the whole
            // table.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("during", c.getString(c.getColumnIndexOrThrow("evtName")));
        }
    }

    /**
     * Only evtName is set; the provider gets no other columns.
     */
    private static ContentValues record(String evtName) {
        ContentValues v = new ContentValues();
        v.put("evtName", evtName);
        return v;
    }

    /**
     * allMatch is true on an empty list, so callers test isEmpty as well.
     */
    private static boolean done(List<UploadTask> tasks) {
        return tasks.stream().allMatch(t -> t.getState() == UploadService.STATE_DONE);
    }

    private static int rows(ContentResolver cr) {
        // A null projection and selection count every row in the collector.
        try (Cursor c = cr.query(IActivityLifeCycle.content_uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The lines of upload.txt in a zip on the server. */
    private static List<String> zipped(File zip) throws Exception {
        List<String> lines = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // An empty zip gives null here and fails the test on the next line.
            ZipEntry e = in.getNextEntry();
            assertEquals("upload.txt", e.getName());
            // The reader sits on the current entry; readLine returns null at that entry's end, so
            // only upload.txt is read.
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
        }
        return lines;
    }
}
