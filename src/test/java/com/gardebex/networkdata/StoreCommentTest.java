/*
 * Drives the store in Robolectric with a paused looper, from the shelf through a book cover to
 * that book's comment page. It checks the book details and the first page of comments, both in the
 * list and in the page's own model, then loads a second page through the list footer. It then
 * checks that commenting is refused until the book is downloaded, and runs the comment dialog with
 * blank text, an over-long paste and a valid post rated 4. The posted comment must appear first in
 * the list and in StoreServer's stored comments.
 */
package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import com.gardebex.utils.Utils;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vallenix.comment.model.DataModelResource;
import com.vallenix.comment.pojo.CMCommentContent;
import com.vallenix.view.XListView;
import host.StoreServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A book's details and comments page by page; after the download, a comment is posted and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreCommentTest {
    /**
     * Runs before each test, so every test begins with the host started and a registered user
     * whose comment is later checked under the user name 小明.
     */
    @Before
    public void setUp() {
        host.Host.start();
        StoreRun.registeredUser();
    }

    /**
     * XListView may wrap its adapter in a HeaderViewListAdapter that adds header and footer rows;
     * unwrapping it makes counts such as 5 and 7 mean comments only.
     */
    private static ListAdapter comments(XListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String text(CommentActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsCommentsAndPosting() throws Exception {
        DownLoadActivity store = StoreRun.openStoreFromShelf().get();
        GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.book_list)).getRefreshableView();
        StoreRun.until(() -> grid.getAdapter().getCount() > 0);
        StoreRun.idle(100);   // the frame lays out the rows that just came
        grid.getChildAt(0).findViewById(R.id.iv_cover).performClick();
        CommentActivity c = StoreRun.next(store, CommentActivity.class).get();

        XListView list = c.findViewById(R.id.xListView);
        // Five is the first page of comments, while the page title further down reports 7 in all.
        StoreRun.until(() -> comments(list) != null && comments(list).getCount() == 5);
        assertEquals("三年级英语上册 Unit 1 Hello!", text(c, R.id.cm_rightTitle));
        assertEquals("科目：英语", text(c, R.id.tv_subject));
        assertEquals("出版社：人民教育出版社", text(c, R.id.tv_press));
        assertEquals("7 条评论", text(c, R.id.cm_ratingBarAlltext));
        assertEquals("很实用。", ((CMCommentContent) comments(list).getItem(0)).getCommentText());
        // ReflectionHelpers reads the private field dataResource by name, so renaming that field
        // breaks this test.
        DataModelResource model = ReflectionHelpers.getField(c, "dataResource");   // the page's model loads them too
        model.loadNetData();
        StoreRun.until(() -> model.getCommentListAndScore() != null);
        assertEquals("很实用。", model.getCommentListAndScore().getCommentContentList().get(0).getCommentText());

        // the list's footer loads the next page of comments
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // The footer is the last row of the wrapping adapter; clicking it fetches the next page,
        // adding two comments, so 5 becomes 7.
        StoreRun.until(() -> comments(list).getCount() == 7);

        // commenting waits for the download
        Button comment = c.findViewById(R.id.cm_commentButton);
        // Before the download, the click only raises the cm_hintNotDownLoad toast and opens no
        // dialog.
        comment.performClick();
        assertEquals(c.getString(R.string.cm_hintNotDownLoad), ShadowToast.getTextOfLatestToast());
        Button down = c.findViewById(R.id.cm_downButton);
        down.performClick();
        // The download counts as done once the download button's text changes to 打开.
        StoreRun.until(() -> "打开".equals(down.getText().toString()));

        comment.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = dialog.findViewById(R.id.cm_editTextComment);
        Button send = dialog.findViewById(R.id.cm_buttonSend);
        // Whitespace-only text is refused in the same way as empty text, with the cm_writeComment
        // toast.
        edit.setText("   ");
        send.performClick();
        assertEquals(c.getString(R.string.cm_writeComment), ShadowToast.getTextOfLatestToast());

        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 300; i++) tooLong.append('好');
        edit.setText("");
        // Inserting 300 characters at the caret, rather than calling setText, must still be cut
        // back, leaving 256 by Utils.calculateLength's measure.
        edit.getText().insert(edit.getSelectionStart(), tooLong);   // pasted at the caret
        assertEquals(c.getString(R.string.cm_hintWordCountOverTop), ShadowToast.getTextOfLatestToast());
        assertEquals(256, Utils.calculateLength(edit.getText()));

        edit.setText("单词全，发音清楚");
        ((RatingBar) dialog.findViewById(R.id.cm_dialogUserScore)).setRating(4);
        send.performClick();
        StoreRun.until(() -> comments(list).getCount() > 0
                && "单词全，发音清楚".equals(((CMCommentContent) comments(list).getItem(0)).getCommentText()));
        // The posted comment raises the total from 7 to 8.
        assertEquals("8 条评论", text(c, R.id.cm_ratingBarAlltext));
        assertEquals("小明", StoreServer.get().comments("101").get(0).get("userName").getAsString());
        assertEquals(4f, StoreServer.get().comments("101").get(0).get("userScore").getAsFloat(), 0f);
    }
}
