package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import host.StoreServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The store's update check for the shelf's books (UpdateService, a public call of the store). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreUpdateCheckTest {
    private static String serverFile(int id) {
        return StoreServer.get().book(id).get("filePath").getAsString();
    }

    /** The same book's file of an earlier version. */
    private static String older(String file) {
        return file.replaceFirst("/files/(\\d+)/\\d+/", "/files/$1/0/");
    }

    @Test
    public void reportsShelfBooksWithANewFileOfTheModuleAndRedownloadsOne() throws Exception {
        host.Host.start();
        Context app = RuntimeEnvironment.getApplication();
        HashMap<Long, String> shelf = new HashMap<>();
        shelf.put(101L, serverFile(101));          // the shelf has the server's file
        shelf.put(102L, older(serverFile(102)));   // an older file of a word-dictation book
        shelf.put(401L, older(serverFile(401)));   // an older file of another module
        Object[] result = new Object[1];
        UpdateService.unregisterUpdateBookShelf();
        UpdateService.setModuleName("单词听写");
        UpdateService.registerUpdateBookShelf(app, 1, shelf, (action, map) -> {
            result[0] = map;
            return true;
        });
        StoreRun.until(() -> result[0] != null);
        assertEquals(Map.of(102L, serverFile(102)), result[0]);
        assertTrue(StoreServer.get().requests().stream().anyMatch(r -> r.startsWith("/download/getDataListById?")
                && r.contains("ids=101") && r.contains("ids=102") && r.contains("ids=401")));

        // what re-downloads it: the server's new file, into the shelf's folder of the module
        DownloadInfo again = UpdateService.getDownloadInfo(102);
        assertEquals(serverFile(102), again.getUrl());
        DownloadCommond downloads = new DownloadCommond(app);
        assertTrue(downloads.addTask(again));
        StoreRun.until(() -> downloads.getDownloadInfoByResid(102) != null && downloads.getDownloadInfoByResid(102).getState() == DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(again.getSavePath(), again.getSavePath().endsWith("/小学/单词听写"));
        UpdateService.unregisterUpdateBookShelf();
    }
}
