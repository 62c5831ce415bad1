package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.pojo.BookInfo;
import com.gardebex.view.LoadingView;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;
import host.StoreServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The shelf opens the store, which loads module, grades, subjects, presses and pages of books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreBrowseTest {
    @Before
    public void setUp() {
        host.Host.start();
        StoreRun.registeredUser();
    }

    private static List<String> titles(GridView grid) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) l.add(((BookInfo) grid.getAdapter().getItem(i)).getTitle());
        return l;
    }

    @Test
    public void browseFilterAndPage() throws Exception {
        DownLoadActivity a = StoreRun.openStoreFromShelf().get();
        PullToRefreshGridView pull = a.findViewById(R.id.book_list);
        GridView grid = pull.getRefreshableView();
        StoreRun.until(() -> grid.getAdapter().getCount() > 0);

        // the user's grade, the first subject and the default press: the first page of six books
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("三年级英语上册 Unit 1 Hello!", titles(grid).get(0));
        assertEquals("广东", ((TextView) a.findViewById(R.id.city)).getText().toString());
        assertEquals("南山实验学校", ((TextView) a.findViewById(R.id.school)).getText().toString());
        assertEquals("三年级,人民教育出版社", ((TextView) a.findViewById(R.id.filter_click)).getText().toString());

        // pulling up at the end of the list appends the second page
        StoreRun.idle(100);   // the frame lays out the rows that just came
        RunApp.swipe(a.getWindow().getDecorView(), 360, 1000, 360, 500);
        StoreRun.until(() -> grid.getAdapter().getCount() == 8);
        assertEquals("三年级英语下册 Unit 2 My family", titles(grid).get(7));

        // another press in the filter reloads the list from its first page
        a.findViewById(R.id.filter_click).performClick();
        GridView press = a.findViewById(R.id.press);
        StoreRun.idle(200);
        press.performItemClick(press.getChildAt(1), 1, 1);
        StoreRun.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals("三年级英语上册 Module 1 Greetings", titles(grid).get(0));
        assertEquals("三年级,外语教学与研究出版社", ((TextView) a.findViewById(R.id.filter_click)).getText().toString());
        assertTrue(StoreServer.get().requests().stream().anyMatch(r -> r.startsWith("/download/getBookListByModuleNew?")
                && r.contains("pressId=2") && r.contains("nowPage=1")));

        // another grade reloads subjects, presses and books
        GridView grade = a.findViewById(R.id.grade);
        grade.performItemClick(grade.getChildAt(1), 1, 1);
        StoreRun.until(() -> grid.getAdapter().getCount() > 0 && titles(grid).get(0).startsWith("四年级"));
        assertEquals(View.GONE, ((LoadingView) a.findViewById(R.id.loadingView1)).getVisibility());
    }

    @Test
    public void aFailedPullUpAsksForTheSamePageAgain() throws Exception {
        DownLoadActivity a = StoreRun.openStoreFromShelf().get();
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.book_list)).getRefreshableView();
        StoreRun.until(() -> grid.getAdapter().getCount() == 6);
        StoreRun.idle(100);   // the frame lays out the rows that just came
        StoreServer.get().fail("getBookListByModuleNew");
        RunApp.swipe(a.getWindow().getDecorView(), 360, 1000, 360, 500);
        StoreRun.until(() -> StoreServer.get().requests().stream().anyMatch(r -> r.contains("nowPage=2")));
        StoreRun.idle(1500);
        StoreServer.get().recover("getBookListByModuleNew");
        // the retry asks for page 2 again, not page 3
        RunApp.swipe(a.getWindow().getDecorView(), 360, 1000, 360, 500);
        StoreRun.until(() -> grid.getAdapter().getCount() == 8);
    }
}
