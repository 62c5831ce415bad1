/*
 * Drives the store's search screen under Robolectric with a paused main looper. setUp starts the
 * host, opens the store as the shelf does and waits for the book grid to get rows; openSearch then
 * clicks the search icon and builds the activity the store started. The first test checks the
 * empty-keyword toast, loads six results for a typed keyword, swipes to load a second page of
 * twelve, searches a keyword with no match, and checks that a second visit creates no guide. The
 * second test opens the handwriting pad by hovering, writes a word and searches it. Results come
 * from request threads, so counts are awaited with StoreRun.until.
 */
package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.gardebex.pojo.BookInfo;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * From the store's search icon, search by a typed keyword, page the results; the guide shows once; search by
 * a keyword written in the handwriting box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreSearchTest {
    private DownLoadActivity store;

    @Before
    public void setUp() throws Exception {
        host.Host.start();
        store = StoreRun.openStoreFromShelf().get();
        GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.book_list)).getRefreshableView();
        // The adapter count is 0 until the server's rows arrive, so this waits until the store has
        // loaded before any search is opened over it.
        StoreRun.until(() -> grid.getAdapter().getCount() > 0);
    }

    private SearchActivity openSearch() {
        store.findViewById(R.id.search).performClick();
        // The click only records an intent; StoreRun.next takes the next started intent from the
        // store and builds SearchActivity from it, so each call must follow exactly one click.
        ActivityController<SearchActivity> c = StoreRun.next(store, SearchActivity.class);
        return c.get();
    }

    @Test
    public void typedKeywordFindsBooksPageByPage() throws Exception {
        SearchActivity s = openSearch();
        // The guide is read straight from the field: null means it was never created.
        assertNotNull("first run shows the guide", s.mGuideWindow);
        assertTrue(s.mGuideWindow.isShowing());
        s.mGuideWindow.dismiss();

        // With the box still empty, the search only shows a toast.
        s.findViewById(R.id.btn_search).performClick();
        assertEquals("想要搜索就先输入关键词吧！", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.edittext)).setText("unit");
        s.findViewById(R.id.btn_search).performClick();
        GridView grid = ((PullToRefreshGridView) s.findViewById(R.id.pull)).getRefreshableView();
        // The first page of results for this keyword holds six books.
        StoreRun.until(() -> grid.getAdapter().getCount() == 6);
        assertEquals("unit", ((TextView) s.findViewById(R.id.search_layout_text)).getText().toString());
        assertEquals("三年级英语上册 Unit 1 Hello!", ((BookInfo) grid.getAdapter().getItem(0)).getTitle());

        StoreRun.idle(100);   // the frame lays out the rows that just came
        // Swiping up from y 1000 to 500 at x 360 pulls the grid past its end, which loads the next
        // page: the count goes from 6 to 12, and item 8 lies on the second page.
        com.gardebex.dictation.run.RunApp.swipe(s.getWindow().getDecorView(), 360, 1000, 360, 500);
        StoreRun.until(() -> grid.getAdapter().getCount() == 12);
        assertEquals("三年级英语上册 Unit 1 Hello", ((BookInfo) grid.getAdapter().getItem(8)).getTitle());

        // a keyword nothing matches: the screen's own "not found" text
        s.findViewById(R.id.search_bar_layout).performClick();
        ((EditText) s.findViewById(R.id.edittext)).setText("zebra");
        s.findViewById(R.id.btn_search).performClick();
        TextView notFound = s.findViewById(R.id.keyword);
        // The not-found text appears only once the request has returned, so it is awaited rather
        // than checked at once.
        StoreRun.until(() -> notFound.isShown());
        assertEquals("抱歉！未找到与“zebra”相关的内容或信息。", notFound.getText().toString());

        // the guide is shown on the first visit only
        s.finish();
        // Opening the search again from the same store gives a screen whose guide field stays
        // null, and the store itself is still open.
        assertNull(openSearch().mGuideWindow);
        assertFalse(store.isFinishing());
    }

    @Test
    public void writtenKeywordFindsBooks() throws Exception {
        SearchActivity s = openSearch();
        s.mGuideWindow.dismiss();
        StoreRun.idle(100);   // the frame lays out the screen under the guide
        View pad = s.findViewById(R.id.handwriterecognition);
        // The pad stays hidden until the stylus comes near the box.
        assertFalse(pad.isShown());

        com.gardebex.dictation.run.RunApp.hover(s.findViewById(R.id.edittext));   // the stylus near the box opens the pad
        assertTrue(pad.isShown());
        host.Pen.write(pad, "school");
        // Gives recognition time to put the written word into the edit box.
        StoreRun.idle(1500);
        assertEquals("school", ((EditText) s.findViewById(R.id.edittext)).getText().toString());

        s.findViewById(R.id.btn_search).performClick();
        GridView grid = ((PullToRefreshGridView) s.findViewById(R.id.pull)).getRefreshableView();
        // Three books match this keyword.
        StoreRun.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals("三年级英语下册 Unit 1 Welcome back to school", ((BookInfo) grid.getAdapter().getItem(0)).getTitle());
    }
}
