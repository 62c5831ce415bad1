/*
 * Checks the store's lesson screens through RunApp, with native graphics, taps at real screen
 * positions and waits on the screen's state. Most tests launch NetWorkActivity and tap its
 * entries, while two launch a screen directly. The helpers read row titles from list adapters, tap
 * the centre of a view, and find a view with a given id inside the row that shows a text.
 * Downloads run through the host's DownloadService, whose speed the tests set, and Network.set
 * turns connectivity off and on. Opening a downloaded file is checked through the broadcast intent
 * with the openfile action and its OPEN_FILE path.
 */
package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleParam;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.pojo.video.VideoBaseInfo;
import host.DownloadService;
import host.Network;
import host.StoreServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The store's own start screen (NetWorkActivity) and what its buttons open: video lessons (junior and senior), test
 * videos, test papers and the general store; the system content screen. Pictures go to target/run/lessons-*.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreLessonsTest {
    /**
     * Passed to RunApp.launch by the tests that start from the store's start screen.
     */
    private static final String DEMO = NetWorkActivity.class.getName();

    @Before
    public void setUp() {
        host.Host.start();
        // ModuleParam is reached through getInstance, so its state can carry from one test to the
        // next unless cleared here.
        ModuleParam.getInstance().clean();   // no open-file action left by another store screen
    }

    /** The titles of a list's rows. */
    private static List<String> rows(ListView list) {
        List<String> l = new ArrayList<>();
        // Casts each item to VideoBaseInfo, so it works only on lists whose items all have that
        // type, such as the chapter and video lists here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(((VideoBaseInfo) list.getAdapter().getItem(i)).getTitle());
        return l;
    }

    /** A finger tap in the middle of the view. */
    private static void touch(RunApp app, View v) throws Exception {
        // getLocationInWindow fills in the top-left corner in window coordinates; for a view at
        // (20, 300) sized 320 by 80 the step is "touch:180,340".
        int[] at = new int[2];
        v.getLocationInWindow(at);
        app.step("touch:" + (at[0] + v.getWidth() / 2) + "," + (at[1] + v.getHeight() / 2));
    }

    /** The view of that id in the list row that shows the text. */
    private static View inRow(RunApp app, String text, int id) {
        // Climbs from the view showing the text to its first ancestor that holds a view with the
        // id, so the id is taken from that row and not from another row with the same ids.
        View v = app.find(text, false);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** The screen's lesson list, once the videos are in it. */
    private static ListView videos(RunApp app) throws Exception {
        ListView videos = app.top().findViewById(R.id.actionSlideExpandableListView1);
        // Returns only once the adapter has rows, within 5000, so callers can read the rows
        // straight away.
        app.waitUntil(() -> videos.getAdapter().getCount() > 0, 5000);
        return videos;
    }

    private static String text(RunApp app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    @Test
    public void videoLessons() throws Exception {
        // The first argument names the run, matching the lessons-* picture folders.
        RunApp app = RunApp.launch("lessons-junior", DEMO, "");
        app.step("tapText:同步英语视频");
        ListView videos = videos(app);
        assertTrue(app.top() instanceof VideoDownLoadActivity);
        assertEquals("[译林牛津版]三年级英语下册", text(app, R.id.name));
        // Units fill the chapter list, while the video list shows unit 1's part rows (Story time,
        // Fun time), each followed by its videos.
        assertEquals(List.of("Unit 1 In class", "Unit 2 In the library"), rows(app.top().findViewById(R.id.chapter)));
        List<String> unit1 = List.of("Story time", "Unit 1 Story time 课文动画", "Unit 1 Story time 跟读", "Fun time",
                "Unit 1 Fun time 游戏");
        assertEquals(unit1, rows(videos));

        // a part collapses and expands again, its videos in their order
        app.step("tapText:Story time");
        // Collapsing Story time hides only its two videos, so 5 rows become 3.
        assertEquals(List.of("Story time", "Fun time", "Unit 1 Fun time 游戏"), rows(videos));
        app.step("tapText:Story time");
        assertEquals(unit1, rows(videos));

        // another unit
        touch(app, app.find("Unit 2 In the library", false));
        // Tapping the second unit replaces the rows with that unit's parts and videos.
        assertEquals(List.of("Story time", "Unit 2 Story time 课文动画", "Cartoon time", "Unit 2 Cartoon time 动画"), rows(videos));

        // download, pause, go on, open
        DownloadService.setBytesPerSecond(8);
        touch(app, inRow(app, "Unit 2 Story time 课文动画", R.id.button1));
        View progress = inRow(app, "Unit 2 Story time 课文动画", R.id.textView1);
        app.waitUntil(progress::isShown, 3000);
        touch(app, progress);
        // A paused download shows 继续 in place of the progress.
        app.waitUntil(() -> "继续".contentEquals(((TextView) inRow(app, "Unit 2 Story time 课文动画", R.id.textView1)).getText()), 3000);
        // A fast speed lets the resumed download finish well inside the waits below.
        DownloadService.setBytesPerSecond(1 << 20);
        touch(app, inRow(app, "Unit 2 Story time 课文动画", R.id.textView1));
        TextView button = (TextView) inRow(app, "Unit 2 Story time 课文动画", R.id.button1);
        app.waitUntil(() -> button.isShown() && "打开".contentEquals(button.getText()), 5000);
        app.waitUntil(() -> text(app, R.id.all).startsWith("已下载：1课"), 3000);
        // The counter covers the whole book: unit 1's three videos plus unit 2's two make 5.
        assertEquals("已下载：1课  共5课", text(app, R.id.all));
        app.step("wait:900");   // the button takes no second tap within 800 ms
        touch(app, button);
        // The file's contents are the video title and a newline, which shows it is the served file
        // and not an empty placeholder.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.gardebex.fileexplore.action.openfile".equals(i.getAction())).findFirst().orElseThrow();
        File video = new File(open.getStringExtra("OPEN_FILE"));
        assertEquals("Unit 2 Story time 课文动画.mp4", video.getName());
        assertEquals("Unit 2 Story time 课文动画\n", new String(java.nio.file.Files.readAllBytes(video.toPath()), "UTF-8"));

        // all of the unit from a collapsed part; the list is laid out anew (here 1 px shorter) before the refresh ends
        app.step("tapText:Story time");
        // Download-all is tapped while Story time is collapsed.
        app.top().findViewById(R.id.down_all_btn).performClick();
        // Shrinking the list by a pixel forces a new layout while the refresh is still running.
        videos.layout(videos.getLeft(), videos.getTop(), videos.getRight(), videos.getBottom() - 1);
        // Four is the full row count of the second unit, so after download-all the collapsed part
        // shows expanded again.
        assertEquals(4, videos.getCount());
    }

    @Test
    public void videoLessonsDeleteModeDeletesADownloadedVideo() throws Exception {
        RunApp app = RunApp.launch("lessons-delete", DEMO, "");
        app.step("tapText:同步英语视频");
        ListView videos = videos(app);
        String fun = "Unit 1 Fun time 游戏";
        touch(app, inRow(app, fun, R.id.button1));
        TextView button = (TextView) inRow(app, fun, R.id.button1);
        app.waitUntil(() -> button.isShown() && "打开".contentEquals(button.getText()), 5000);
        // rows lists titles in adapter order, so indexOf gives the adapter position of the row.
        ChapterInfo item = (ChapterInfo) videos.getAdapter().getItem(rows(videos).indexOf(fun));
        // The download record is looked up by the chapter's id and gives the saved file's path.
        DownloadInfo record = new DownloadCommond(app.top()).getDownloadInfoByResid(item.getId());
        File video = new File(record.getSavePath());
        assertTrue(video.isFile());

        // the delete mode shows the row's delete button; it takes the file and its record
        app.step("tap:delete_btn");
        touch(app, inRow(app, fun, R.id.delete));
        assertFalse(video.exists());
        // Deleting removes the download record as well as the file.
        assertNull(new DownloadCommond(app.top()).getDownloadInfoByResid(item.getId()));
        app.waitUntil(() -> text(app, R.id.all).startsWith("已下载：0课"), 3000);
        app.step("tap:delete_btn");
        app.step("wait:300");
        // Once the video is deleted, its row shows the download button text 下载 again.
        assertEquals("下载", ((TextView) inRow(app, fun, R.id.button1)).getText().toString());
    }

    @Test
    public void seniorLessonsNestedChapters() throws Exception {
        RunApp app = RunApp.launch("lessons-senior", DEMO, "");
        app.step("tapText:学科同步视频");
        ListView videos = videos(app);
        // The senior screen nests sections, their sub-parts and the videos under those.
        assertTrue(app.top() instanceof SeniorVideoDownLoadActivity);
        List<String> unit1 = List.of("Section A", "1a-1c", "Section A 1a-1c 听说", "Section A 1a-1c 跟读", "2a-2d",
                "Section A 2a-2d 对话", "Section B", "Section B 阅读");
        assertEquals(unit1, rows(videos));
        // a section collapses with all it holds; expanded, it shows its own parts, collapsed, in order
        app.step("tapText:Section A");
        // Collapsing Section A hides its sub-parts and all their videos, so 8 rows become 3.
        assertEquals(List.of("Section A", "Section B", "Section B 阅读"), rows(videos));
        app.step("tapText:Section A");
        // Expanded again, Section A shows its sub-parts collapsed rather than with their videos.
        assertEquals(List.of("Section A", "1a-1c", "2a-2d", "Section B", "Section B 阅读"), rows(videos));
        app.step("tapText:1a-1c");
        // Expanding 1a-1c adds only its own two videos.
        assertEquals(List.of("Section A", "1a-1c", "Section A 1a-1c 听说", "Section A 1a-1c 跟读", "2a-2d", "Section B",
                "Section B 阅读"), rows(videos));
        // a video row downloads
        touch(app, inRow(app, "Section B 阅读", R.id.button1));
        TextView button = (TextView) inRow(app, "Section B 阅读", R.id.button1);
        app.waitUntil(() -> button.isShown() && "打开".contentEquals(button.getText()), 5000);
    }

    @Test
    public void testVideos() throws Exception {
        // TPTestDownLoadActivity is opened directly, with the module, zip title and grade type
        // passed as launch parameters.
        RunApp app = RunApp.launch("lessons-tests", TPTestDownLoadActivity.class.getName(),
                "moduel_name=同步英语;title=[译林牛津版]三年级英语下册.zip;grade_type=1");
        ListView videos = videos(app);
        assertEquals("同步英语视频下载", text(app, R.id.name));
        assertEquals(List.of("Unit 1 单元测试", "Unit 2 单元测试"), rows(app.top().findViewById(R.id.chapter)));
        assertEquals(List.of("Unit 1 听力测试讲解", "Unit 1 笔试讲解"), rows(videos));
        // The chapters are requested with bookId=652 as the first query parameter.
        assertTrue(StoreServer.get().requests().stream().anyMatch(r -> r.startsWith("/download/getChapterByBookId?bookId=652&")));
        // all the unit's test videos download
        app.step("tap:down_all_btn");
        app.waitUntil(() -> text(app, R.id.all).startsWith("已下载：2课"), 5000);
        // Both of unit 1's test videos are downloaded; the 3 counts the whole book, so unit 2
        // holds one.
        assertEquals("已下载：2课  共3课", text(app, R.id.all));
        // The wait lets the rows redraw before a button's text is read.
        app.step("wait:300");
        assertEquals("打开", ((TextView) inRow(app, "Unit 1 笔试讲解", R.id.button1)).getText().toString());
    }

    @Test
    public void testPapers() throws Exception {
        RunApp app = RunApp.launch("lessons-papers", DEMO, "");
        app.step("tapText:试卷下载");
        ListView papers = app.top().findViewById(R.id.pager_list);
        app.waitUntil(() -> papers.getAdapter().getCount() > 0, 5000);
        // the new interface has no book of the zip's name, the old one has its .hsr
        assertEquals("[译林牛津版]七年级英语下册", text(app, R.id.name));
        List<String> asked = new ArrayList<>();
        // Cutting each request at its first ampersand keeps only the title parameter, so only the
        // order and the file extension are compared.
        for (String r : StoreServer.get().requests()) if (r.startsWith("/download/getBookInfo?")) asked.add(r.substring(0, r.indexOf('&')));
        // The title parameter as it appears, percent-encoded, in the request.
        String title = "title=%5B%E8%AF%91%E6%9E%97%E7%89%9B%E6%B4%A5%E7%89%88%5D%E4%B8%83%E5%B9%B4%E7%BA%A7%E8%8B%B1%E8%AF%AD%E4%B8%8B%E5%86%8C";
        // The book is asked for under the .zip title first and then under the .hsr title.
        assertEquals(List.of("/download/getBookInfo?" + title + ".zip", "/download/getBookInfo?" + title + ".hsr"), asked);
        assertEquals(3, papers.getAdapter().getCount());

        String midTerm = "[译林牛津版]七年级英语下册 期中测试卷";
        touch(app, inRow(app, midTerm, R.id.button1));
        TextView button = (TextView) inRow(app, midTerm, R.id.button1);
        app.waitUntil(() -> button.isShown() && "打开".contentEquals(button.getText()), 5000);
        app.step("wait:900");
        touch(app, button);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.gardebex.fileexplore.action.openfile".equals(i.getAction())).findFirst().orElseThrow();
        File paper = new File(open.getStringExtra("OPEN_FILE"));
        // Passing the file name as the message shows it if the check fails; the paper must be the
        // entry's title with .pdf.
        assertTrue(paper.getName(), paper.isFile() && paper.getName().equals(midTerm + ".pdf"));

        // the edit mode deletes it
        app.step("tap:delete");
        // The edit mode, turned on by the delete tap above, shows each row's delete button.
        touch(app, inRow(app, midTerm, R.id.delete));
        assertFalse(paper.exists());
        app.step("wait:300");
        assertEquals("下载", ((TextView) inRow(app, midTerm, R.id.button1)).getText().toString());
    }

    @Test
    public void papersAfterNetworkError() throws Exception {
        // Connectivity is turned off before launch, so the first paper request fails and the
        // refresh control is shown.
        Network.set(false);
        RunApp app = RunApp.launch("lessons-papers-retry", DEMO, "");
        app.step("tapText:试卷下载");
        app.step("wait:500");
        assertTrue(app.find("refresh", true).isShown());
        Network.set(true);
        // With the network back, refresh loads the same three papers and the book title.
        app.step("tap:refresh");
        ListView papers = app.top().findViewById(R.id.pager_list);
        app.waitUntil(() -> papers.getAdapter().getCount() == 3, 5000);
        assertEquals("[译林牛津版]七年级英语下册", text(app, R.id.name));
    }

    @Test
    public void generalStore() throws Exception {
        RunApp app = RunApp.launch("lessons-store", DEMO, "");
        app.step("tapText:我的动漫");
        assertTrue(app.top() instanceof DownLoadActivity);
        GridView grid = ((com.nd.handmark.pulltorefresh.library.PullToRefreshGridView) app.top().findViewById(R.id.book_list))
                .getRefreshableView();
        // The adapter may not be set yet, hence the null check before its count is read.
        app.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5000);
        // The general store asks for its book list with module=16.
        assertTrue(StoreServer.get().requests().stream().anyMatch(r -> r.startsWith("/download/getBookListByModuleNew?")
                && r.contains("&module=16&")));
        // The wait lets the grid lay out its rows before a title is looked up on screen.
        app.step("wait:300");
        app.find("英语动画 The ABC Song", false);
    }

    @Test
    public void sysContentOpens() throws Exception {
        // The screen is launched directly with no parameters and must still be open after
        // starting.
        RunApp app = RunApp.launch("lessons-sys", SysContentActivity.class.getName(), "");
        assertTrue(app.top() instanceof SysContentActivity);
        assertFalse(app.top().isFinishing());
    }
}
