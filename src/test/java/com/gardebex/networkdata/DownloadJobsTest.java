/*
 * Runs the store's download jobs end to end in paused looper mode, from the first tap on a row to
 * the file on storage and on the shelf. host.DownloadService caps the transfer rate, so a test can
 * slow a download and catch it part way, and StoreServer records each request path so fetch counts
 * prove resumes and retries. DownloadCommond reads each task's record by resource id: 131 and 132
 * for the two units, 133 and 134 for the packs. setUp starts the host, registers the user and
 * stores an English press before any screen opens. The store helpers find rows by title and read
 * their button or progress text, while the shelf helpers walk the shelf's views for items.
 */
package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookShelf;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.BaseReserverUtils;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.dm.util.SDCardFileUtils;
import com.gardebex.english.dictation.BookShelfActivity;
import com.gardebex.english.dictation.MenuActivity;
import com.gardebex.item.BookShelfItemView;
import com.gardebex.utils.Utils;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;
import host.DownloadService;
import host.StoreServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The download jobs, each from the store screen as the shelf opens it, with the user's publisher 北师大 for English. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadJobsTest {
    private static final String UNIT1 = "三年级英语上册 第一单元 问候";
    private static final String UNIT2 = "三年级英语上册 第二单元 家人";
    private static final String ZIP = "三年级英语上册 单词包 第三至四单元";
    private static final String RAR = "三年级英语下册 单词包 第五至六单元";
    /**
     * Kept so openStore and openShelf can destroy the store before opening another one.
     */
    private ActivityController<DownLoadActivity> storeScreen;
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
        // The old store goes through pause, stop and destroy first, so only one store screen is
        // alive at a time.
        if (storeScreen != null) storeScreen.pause().stop().destroy();   // back on the shelf, then into the store again
        storeScreen = StoreRun.openStoreFromShelf();
        store = storeScreen.get();
        grid = ((PullToRefreshGridView) store.findViewById(R.id.book_list)).getRefreshableView();
        // Waits until the grid has laid out the first unit's row, which every store helper needs.
        until(() -> row(UNIT1) != null);
    }

    /** The list row of the book with that title, or null. */
    private View row(String title) {
        // Only the grid's current children are searched, so a row scrolled out of view reads as
        // null.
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

    /** Lets the download threads and the main looper run until the condition holds (30 s at most). */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 (30 s); the last check decides whether it timed out.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) StoreRun.idle(50);
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    private View button(String title) {
        return row(title).findViewById(R.id.button1);
    }

    /** Taps a row's button once its lockout (800 ms after the last tap) is over. */
    private void tap(String title) throws Exception {
        // 850 ms is just over the 800 ms lockout; Thread.sleep lets no looper work run during the
        // wait.
        Thread.sleep(850);
        button(title).performClick();
    }

    private void downloadToTheEnd(String title) throws Exception {
        tap(title);
        until(() -> "打开".equals(state(title)));
    }

    private static DownloadInfo record(int resId) {
        // Null when no task exists for the id, which is how a deletion is detected.
        return new DownloadCommond(RuntimeEnvironment.getApplication()).getDownloadInfoByResid(resId);
    }

    private long fetches(String prefix) {
        // A prefix such as "/files/131/" counts fetches of every version of that resource, while
        // "/files/131/2/" counts only version 2.
        return StoreServer.get().requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte give a 32-character string, the form the server's md5
        // field is compared in.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------------ the shelf

    private ActivityController<BookShelfActivity> shelfScreen;
    /**
     * The shelf view of the latest shelfScreen, found again each time a shelf starts.
     */
    private BookShelf bookShelf;

    /** Back on the dictation shelf (as the menu opens it with no book), once its search is over. */
    private void openShelf() throws Exception {
        if (storeScreen != null) storeScreen.pause().stop().destroy();
        storeScreen = null;
        startShelf();
        // The shelf is ready only once item 131 appears, so this helper expects resource 131 to
        // have a record or a file.
        until(() -> shelfItem(131) != null);
    }

    private void startShelf() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity.class).putExtra("has_book", false);
        shelfScreen = Robolectric.buildActivity(BookShelfActivity.class, i).setup();
        bookShelf = shelfScreen.get().findViewById(com.gardebex.dictation.R.id.bookShelf);
        // The shelf searches storage for books after setup; the helpers read it only after that
        // search is over.
        until(() -> bookShelf.IsBookShelfSearchOver());
    }

    /** Back from the store to the shelf that opened it, once the shelf has taken in the downloads. */
    private void backToTheShelf() throws Exception {
        storeScreen.pause().stop().destroy();
        storeScreen = null;
        // Restart and resume of the same controller stand for coming back from the store.
        shelfScreen.restart().resume();
        until(() -> bookShelf.IsBookShelfSearchOver() && shelfItem(131) != null);
    }

    /** How many books at that path the shelf holds. */
    private long onTheShelf(File file) {
        // Counts books by path, so a book listed twice shows as 2.
        return bookShelf.GetAllNativeBookInfo().stream().filter(b -> file.getPath().equals(b.bookPath)).count();
    }

    /** The shelf's item showing the download of that resource (or the book it downloaded), or null. */
    private BookShelfItemView shelfItem(int resId) {
        List<View> all = new ArrayList<>();
        collect(bookShelf, all);
        for (View v : all) {
            if (!(v instanceof BookShelfItemView)) continue;
            BookInfo info = ReflectionHelpers.getField(v, "bookInfo");
            // The record is read again for each view, and it is null when there is no task.
            DownloadInfo d = record(resId);
            // Matches an item that holds a download entry with the same download id.
            if (d != null && info instanceof DownloadBookInfo && ((DownloadBookInfo) info).downloadInfo.getDLId() == d.getDLId()) {
                return (BookShelfItemView) v;
            }
            // a finished download the shelf found as a book on the storage
            if (info != null && d != null && d.getState() == DownloadManager.STATUS_SUCCESSFUL && d.getSavePath().equals(info.bookPath)) {
                return (BookShelfItemView) v;
            }
        }
        return null;
    }

    /**
     * Depth-first, with each group before its children and the root first.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void touch(View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same point, both timed 50 ms after now, so the pair reads as one
            // short tap.
            MotionEvent e = MotionEvent.obtain(now, now + 50, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // ------------------------------------------------------------------------------------------------ the jobs

    @Test
    public void downloadShowsProgressAndEndsInTheModuleFolderReadyToOpen() throws Exception {
        // 400 KiB/s, slow enough that the row shows percentages before the download ends.
        DownloadService.setBytesPerSecond(400 * 1024);
        openStore();
        assertEquals("下载", state(UNIT1));
        // The first click needs no lockout wait; tap then waits 850 ms before the second.
        button(UNIT1).performClick();
        // a second tap after the button's lockout, before the row has heard of the task: the second add is refused
        tap(UNIT1);

        // Matches 1 % to 99 % only: the first digit cannot be 0, so neither 0 % nor 100 % matches.
        until(() -> state(UNIT1).matches("[1-9]\\d?%"));
        assertEquals(View.VISIBLE, row(UNIT1).findViewById(R.id.loading).getVisibility());
        until(() -> "打开".equals(state(UNIT1)));

        File file = new File(record(131).getSavePath());
        // The file lands under DISK_B_PATH, in the 小学 and module folders, named by the row title
        // plus ".hsr".
        assertEquals(new File(SDCardFileUtils.DISK_B_PATH + "/小学/单词听写/" + UNIT1 + ".hsr"), file);
        assertEquals(StoreServer.get().book(131).get("md5").getAsString(), md5(file));
        // One task for the module and grade type despite two taps, and one fetch below.
        assertEquals(1, new DownloadCommond(store).getDownloadListByModule("单词听写", 1).size());
        assertEquals(1, fetches("/files/131/"));
    }

    @Test
    public void pauseAndResumeFromTheRowAndFromTheShelfsDownloadEntry() throws Exception {
        // 48 KiB/s keeps the transfer slow enough to pause it part way.
        DownloadService.setBytesPerSecond(48 * 1024);
        openStore();
        tap(UNIT1);
        until(() -> state(UNIT1).matches("[1-9]\\d?%"));
        TextView progress = row(UNIT1).findViewById(R.id.textView1);
        // A tap on the progress text pauses; the second tap below resumes.
        progress.performClick();
        until(() -> "继续".equals(state(UNIT1)));
        long paused = record(131).getLoadedSize();
        StoreRun.idle(400);
        // Nothing more arrives during 400 ms of idling while the download is paused.
        assertEquals(paused, record(131).getLoadedSize());
        progress.performClick();
        // \d+% also accepts 0 %, since a resumed row may start at any figure; the growing loaded
        // size is what proves the resume.
        until(() -> state(UNIT1).matches("\\d+%") && record(131).getLoadedSize() > paused);

        openShelf();
        BookShelfItemView item = shelfItem(131);
        until(() -> (item.GetState() & BookShelfItemView.DOWNLOAD_ING) != 0);
        item.performClick();
        until(() -> record(131).getState() == DownloadManager.STATUS_PAUSED && (item.GetState() & BookShelfItemView.DOWNLOAD_PAUSE) != 0);
        long pausedOnShelf = record(131).getLoadedSize();
        StoreRun.idle(400);
        assertEquals(pausedOnShelf, record(131).getLoadedSize());
        item.performClick();
        until(() -> record(131).getState() == DownloadManager.STATUS_RUNNING);
        // Raised to 4 MiB/s so the rest finishes quickly.
        DownloadService.setBytesPerSecond(4 << 20);
        until(() -> record(131).getState() == DownloadManager.STATUS_SUCCESSFUL);
        // each resume went on from the bytes it had: three fetches made the whole file
        assertEquals(3, fetches("/files/131/"));
        assertEquals(StoreServer.get().book(131).get("md5").getAsString(), md5(new File(record(131).getSavePath())));
    }

    @Test
    public void aFailedDownloadOffersRetryWhichDownloadsAgain() throws Exception {
        DownloadService.setBytesPerSecond(4 << 20);
        openStore();
        tap(UNIT2);   // the server fails the file's first fetch
        until(() -> "下载失败".equals(state(UNIT2)));
        // 16 is DownloadManager.STATUS_FAILED.
        assertEquals(16, record(132).getState());
        // Retry is the same button; the second fetch succeeds, so /files/132/ is fetched twice in
        // all.
        downloadToTheEnd(UNIT2);
        assertEquals(2, fetches("/files/132/"));
        assertTrue(new File(record(132).getSavePath()).isFile());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndReplacesTheFile() throws Exception {
        DownloadService.setBytesPerSecond(4 << 20);
        startShelf();   // the shelf stays under the store it opens
        // The shelf stops as it would under the store, and it is restarted later by
        // backToTheShelf.
        shelfScreen.pause().stop();
        openStore();
        downloadToTheEnd(UNIT1);
        backToTheShelf();
        File file = new File(record(131).getSavePath());
        assertEquals(1, onTheShelf(file));
        // The file's content is overwritten so that the md5 check at the end proves the file was
        // replaced.
        Files.write(file.toPath(), "the first edition".getBytes(StandardCharsets.UTF_8));

        shelfScreen.pause().stop();
        // The server now has a second version of 131, so the store offers 更新 for the row.
        StoreServer.get().publish(131);
        openStore();
        until(() -> "更新".equals(state(UNIT1)));
        downloadToTheEnd(UNIT1);
        backToTheShelf();
        assertEquals(1, onTheShelf(file));   // the updated book, once
        assertEquals(1, fetches("/files/131/2/"));
        assertTrue(record(131).getUrl().contains("/files/131/2/"));
        // The new version keeps the same save path, so the shelf still lists it once.
        assertEquals(file, new File(record(131).getSavePath()));
        assertEquals(StoreServer.get().book(131).get("md5").getAsString(), md5(file));
    }

    @Test
    public void theShelfsEditModeDeletesADownloadWithItsRecordAndFile() throws Exception {
        DownloadService.setBytesPerSecond(48 * 1024);
        openStore();
        tap(UNIT1);
        until(() -> state(UNIT1).matches("[1-9]\\d?%"));
        row(UNIT1).findViewById(R.id.textView1).performClick();
        until(() -> "继续".equals(state(UNIT1)));
        File part = new File(record(131).getSavePath());
        assertTrue(part.length() > 0);

        openShelf();
        // The edit button is found from the shelf's root view.
        bookShelf.getRootView().findViewById(com.gardebex.dictation.R.id.edit).performClick();
        until(() -> (shelfItem(131).GetState() & 1) != 0);   // the entry shows its delete mark
        BookShelfItemView item = shelfItem(131);
        // The delete button's bounds are a private field of the item, and the touch lands on their
        // centre.
        Rect delete = ReflectionHelpers.getField(item, "bound_deleteButton");
        touch(item, delete.centerX(), delete.centerY());
        until(() -> record(131) == null);
        until(() -> !part.exists());   // the service deletes it after the call
        until(() -> shelfItem(131) == null);

        openStore();
        // With the task and file gone, the row offers a fresh download again.
        assertEquals("下载", state(UNIT1));
    }

    @Test
    public void zipAndRarUnpackWhenDoneAndOpenAsTheListOfTheirFiles() throws Exception {
        // 1 MiB/s for both packs.
        DownloadService.setBytesPerSecond(1 << 20);
        openStore();
        tap(ZIP);
        tap(RAR);
        // while it downloads, the task's reserve says "not unpacked yet" (the row's 解压中 once the file is there)
        assertEquals(0, BaseReserverUtils.getReserverValue(record(134)).getCompressStatus());
        until(() -> "打开".equals(state(ZIP)) && "打开".equals(state(RAR)));
        // 1 once the pack is unpacked.
        assertEquals(1, BaseReserverUtils.getReserverValue(record(133)).getCompressStatus());
        assertEquals(1, BaseReserverUtils.getReserverValue(record(134)).getCompressStatus());
        File zipFolder = new File(SDCardFileUtils.DISK_B_PATH + "/小学/单词听写/" + ZIP);
        assertEquals(Arrays.asList("第三单元 身体.hsr", "第四单元 玩具.hsr"), sorted(zipFolder.list()));
        // Only the zip's archive file is checked as removed.
        assertFalse(new File(zipFolder.getPath() + ".zip").exists());
        File rarFolder = new File(SDCardFileUtils.DISK_B_PATH + "/小学/单词听写/" + RAR);
        assertEquals(Arrays.asList("第五单元 动物.hsr", "第六单元 水果.hsr"), sorted(rarFolder.list()));

        // A tap on a finished pack opens the dialog of its unpacked files instead of starting
        // another download.
        tap(RAR);
        assertEquals(Arrays.asList("第五单元 动物.hsr", "第六单元 水果.hsr"), sorted(listed().toArray(new String[0])));
        // Closed so that the next latest dialog is the zip's.
        ShadowDialog.getLatestDialog().dismiss();
        tap(ZIP);
        assertEquals(Arrays.asList("第三单元 身体.hsr", "第四单元 玩具.hsr"), sorted(listed().toArray(new String[0])));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_compressed_files);
        int at = listed().indexOf("第四单元 玩具.hsr");
        // The position is also passed as the item id.
        list.performItemClick(list.getChildAt(at), at, at);
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals("gardebex.intent.action.dictation.NetData", open.getAction());
        // The list holds only the chosen file, with its full path under the unpacked folder.
        assertEquals(Arrays.asList(zipFolder + "/第四单元 玩具.hsr"), open.getStringArrayListExtra("open_file_list"));
    }

    @Test
    public void anIpaInAZipOpensAtItsOwnIndexBesideAFileWithoutExtension() throws Exception {
        File zipFolder = unpackedZip();
        // Created after unpacking, so the dialog lists them with the unit files: one with no
        // extension, an .ipa and a .twe.
        for (String f : new String[] {"README", "课文.ipa", "课文.twe"}) assertTrue(new File(zipFolder, f).createNewFile());
        tap(ZIP);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_compressed_files);
        int at = listed().indexOf("课文.ipa");
        list.performItemClick(list.getChildAt(at), at, at);
        Intent open = shadowOf(store).getNextStartedActivity();
        List<String> files = open.getStringArrayListExtra("open_file_list");
        // The index extra must point at the .ipa's own place in the list of files.
        assertEquals(zipFolder + "/课文.ipa", files.get(open.getIntExtra("open_file_index", -1)));
    }

    @Test
    public void aNameInTwoFoldersOfAZipHidesNoneOfTheirOtherFiles() throws Exception {
        File zipFolder = unpackedZip();
        List<String> lessons = new ArrayList<>();
        // Each of the two folders holds 复习.hsr under the same name, plus nine lessons named after
        // the folder, 18 lesson paths in all.
        for (String part : new String[] {"上", "下"}) {
            File folder = new File(zipFolder, part);
            assertTrue(folder.mkdir() && new File(folder, "复习.hsr").createNewFile());
            for (int i = 1; i <= 9; i++) {
                assertTrue(new File(folder, part + i + ".hsr").createNewFile());
                lessons.add("/" + part + "/" + part + i + ".hsr");
            }
        }
        tap(ZIP);
        StoreRun.idle(100);
        for (String lesson : lessons) {
            // Every lesson must be in the static file list built when the dialog opened.
            assertTrue(lesson, Utils.FileList.getFilelist().contains(zipFolder + lesson));
        }
    }

    /** Downloads the zip to its end; the folder it unpacked to. */
    private File unpackedZip() throws Exception {
        DownloadService.setBytesPerSecond(1 << 20);
        openStore();
        downloadToTheEnd(ZIP);
        return new File(SDCardFileUtils.DISK_B_PATH + "/小学/单词听写/" + ZIP);
    }

    private static List<String> sorted(String[] names) {
        List<String> l = new ArrayList<>(Arrays.asList(names));
        // A null comparator sorts the names by their natural String order.
        l.sort(null);
        return l;
    }

    /** The names the compressed-files dialog on screen lists. */
    private static List<String> listed() throws Exception {
        StoreRun.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ListView list = d.findViewById(R.id.lv_compressed_files);
        List<String> names = new ArrayList<>();
        // Only rows laid out as the list's children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.listitemText)).getText().toString());
        }
        return names;
    }

    @Test
    public void aDownloadedBookOpensInTheDictationMenuAndTheShelfListsIt() throws Exception {
        DownloadService.setBytesPerSecond(4 << 20);
        openStore();
        downloadToTheEnd(UNIT1);
        String path = record(131).getSavePath();
        tap(UNIT1);
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals("gardebex.intent.action.dictation.NetData", open.getAction());
        assertEquals("network_data", open.getStringExtra("open_file_from"));
        assertEquals(Arrays.asList(path), open.getStringArrayListExtra("open_file_list"));
        // A single-file list opens at index 0.
        assertEquals(0, open.getIntExtra("open_file_index", -1));
        assertEquals(MenuActivity.class.getName(),
                store.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, open).setup().get();
        TextView name = menu.findViewById(com.gardebex.dictation.R.id.bookNameTxtId);
        // The menu shows the file's title as the book name once it has read the file.
        until(() -> UNIT1.equals(name.getText().toString()));
        ListView units = menu.findViewById(com.gardebex.dictation.R.id.treeListId);
        until(() -> units.getChildCount() > 0);
        assertEquals("Unit 1 Hello", ((TextView) units.getChildAt(0).findViewById(com.gardebex.dictation.R.id.treeItemTxtId)).getText().toString());

        openShelf();
        BookInfo onShelf = ReflectionHelpers.getField(shelfItem(131), "bookInfo");
        // 8 is DownloadManager.STATUS_SUCCESSFUL, and the shelf item carries the downloaded path.
        assertEquals(8, onShelf.downloadState);
        assertEquals(path, onShelf.bookPath);
    }
}
