package com.gardebex.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.dm.util.DownloadManagerPro;
import com.gardebex.dm.util.FileExtractorUtils;
import com.google.gson.JsonObject;
import host.StoreServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the download jobs rest on: the address handed to the download service, MD5 failures, unpacking failures. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private Context app;
    private DownloadCommond dc;

    @Before
    public void setUp() {
        host.Host.start();
        host.DownloadService.setBytesPerSecond(4 << 20);
        app = RuntimeEnvironment.getApplication();
        dc = new DownloadCommond(app);
    }

    private DownloadInfo task(int id, String url) {
        JsonObject b = StoreServer.get().book(id);
        return new DownloadInfo("单词听写", 1, id, url, b.get("title").getAsString(), 1 << 20, b.get("fileExt").getAsString(),
                "三年级", "英语", "北京师范大学出版社", b.get("md5").getAsString());
    }

    private DownloadInfo finished(int id) throws InterruptedException {
        for (int i = 0; i < 200 && (dc.getDownloadInfoByResid(id) == null || dc.getDownloadInfoByResid(id).getState() < 8); i++) {
            RunApp.waitFor(50);
        }
        return dc.getDownloadInfoByResid(id);
    }

    @Test
    public void theAddressIsPercentEncodedForTheServiceAndDecodesBackExactly() throws Exception {
        // Chinese, spaces, a '+' and an escape the server already wrote (upper case) in one address
        String url = StoreServer.HOST + "/files/131/1/Unit 1 Hello+你好 %E4%BD%A0.hsr";
        assertTrue(dc.addTask(task(131, url)));
        DownloadInfo d = finished(131);
        assertEquals(8, d.getState());
        assertTrue(StoreServer.get().requests().contains("/files/131/1/Unit%201%20Hello+%e4%bd%a0%e5%a5%bd%20%E4%BD%A0.hsr"));
        // what the list row and the shelf compare with the server's address to offer an update
        assertEquals(url, DownloadManagerPro.decodeUTF_8(d.getUrl()));
    }

    @Test
    public void aFileWhoseMd5DiffersFromTheListedOneFailsAsAnMd5Error() throws Exception {
        JsonObject b = StoreServer.get().book(135);
        assertTrue(dc.addTask(task(135, b.get("filePath").getAsString())));
        DownloadInfo d = finished(135);
        assertEquals(16, d.getState());
        assertTrue(dc.isMD5Error(d.getDLId()));
        assertFalse(new File(d.getSavePath()).exists());
        assertFalse(dc.addTask(task(135, b.get("filePath").getAsString())));   // the failed task still holds the resource
    }

    @Test
    public void anArchiveThatCannotBeUnpackedLeavesNoFolderAndReportsFailureOrException() throws Exception {
        File dir = new File(app.getFilesDir(), "dl");
        dir.mkdirs();
        File zip = new File(dir, "逃逸.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("第一单元.hsr"));
            z.write(1);
            z.putNextEntry(new ZipEntry("../外面.hsr"));
            z.write(2);
        }
        DownloadInfo info = new DownloadInfo();
        info.setResId(900);
        info.setSavePath(zip.getPath());
        info.setFileName(zip.getName());
        assertEquals(FileExtractorUtils.COMPRESS_STATUS_FAILURE, FileExtractorUtils.unZipOrRarFile(app, info));
        assertFalse(new File(dir, "外面.hsr").exists());
        assertFalse(new File(dir, "逃逸").exists());
        assertTrue(zip.exists());

        File rar = new File(dir, "坏的.rar");
        Files.write(rar.toPath(), "Rar!\u001a\u0007\u0000 not an archive".getBytes(StandardCharsets.ISO_8859_1));
        info.setSavePath(rar.getPath());
        info.setFileName(rar.getName());
        assertEquals(FileExtractorUtils.COMPRESS_STATUS_EXCEPTION, FileExtractorUtils.unZipOrRarFile(app, info));
        assertFalse(new File(dir, "坏的").exists());
    }
}
