package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.dm.util.SDCardFileUtils;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;
import host.DownloadService;
import host.StoreServer;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The download jobs, each from the store screen as the shelf opens it, with the user's publisher 北师大 for English. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadJobsTest {
    private static final String UNIT1 = "三年级英语上册 第一单元 问候";
    private DownLoadActivity store;
    private GridView grid;

    @Before
    public void setUp() {
        host.Host.start();
        StoreRun.registeredUser();
        ContentValues v = new ContentValues();
        v.put(PersonalInfo.PressColumns.BNAME, "英语");
        v.put(PersonalInfo.PressColumns.PNAME, "北京师范大学出版社");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalInfo.PressColumns.CONTENT_URI, v);
    }

    private void openStore() throws Exception {
        store = StoreRun.openStoreFromShelf().get();
        grid = ((PullToRefreshGridView) store.findViewById(R.id.book_list)).getRefreshableView();
        StoreRun.until(() -> row(UNIT1) != null);
    }

    /** The list row of the book with that title, or null. */
    private View row(String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View r = grid.getChildAt(i);
            if (title.equals(((TextView) r.findViewById(R.id.tv_name)).getText().toString())) return r;
        }
        return null;
    }

    /** The row's download button text ("下载", "打开", ...), or its progress text when the button is hidden. */
    private String state(String title) {
        View b = row(title).findViewById(R.id.button1);
        return b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString()
                : ((TextView) row(title).findViewById(R.id.textView1)).getText().toString();
    }

    private long fetches(int id) {
        return StoreServer.get().requests().stream().filter(r -> r.startsWith("/files/" + id + "/")).count();
    }

    private static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void downloadShowsProgressAndEndsInTheModuleFolderReadyToOpen() throws Exception {
        DownloadService.setBytesPerSecond(400 * 1024);
        openStore();
        assertEquals("下载", state(UNIT1));
        row(UNIT1).findViewById(R.id.button1).performClick();
        // a second tap after the button's lockout, before the row has heard of the task: the second add is refused
        Thread.sleep(900);
        row(UNIT1).findViewById(R.id.button1).performClick();

        StoreRun.until(() -> state(UNIT1).matches("[1-9]\\d?%"));
        assertEquals(View.VISIBLE, row(UNIT1).findViewById(R.id.loading).getVisibility());
        StoreRun.until(() -> "打开".equals(state(UNIT1)));

        DownloadInfo d = new DownloadCommond(store).getDownloadInfoByResid(131);
        File file = new File(d.getSavePath());
        assertEquals(new File(SDCardFileUtils.DISK_B_PATH + "/小学/单词听写/" + UNIT1 + ".hsr"), file);
        assertEquals(StoreServer.get().book(131).get("md5").getAsString(), md5(file));
        assertEquals(1, new DownloadCommond(store).getDownloadListByModule("单词听写", 1).size());
        assertEquals(1, fetches(131));
    }
}
