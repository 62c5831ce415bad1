/*
 * Drives the bookshelf through the launched app rather than by building its activity directly.
 * startWithBooks starts the host, places the named books under external storage, launches the app
 * under a label made from the test method's name, waits for BookShelfActivity, dismisses its guide
 * and then waits for the shelf's search to end. The tests locate a book's cell by walking the view
 * tree (cell), turn fractions of its cover into window coordinates (at), and feed those to
 * RunApp's touch and hold steps. paths reads the shelf's books in their shown order, and path()
 * resolves a relative book name to the same absolute form, so the two can be compared directly.
 */
package com.gardebex.english.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookShelf;
import com.gardebex.dictation.R;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.english.dictation.BookShelfActivity;
import com.gardebex.english.dictation.MenuActivity;
import com.gardebex.item.BookShelfItemView;
import com.gardebex.networkdata.DownLoadActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The bookshelf's jobs, each from the launcher: the menu finds no book to open and shows the shelf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")   // the device's screen: five books a row
public class BookShelfTest {
    /**
     * Both books sit in the same folder, which lets the delete test check that removing one leaves
     * its neighbour on disk.
     */
    private static final String FIRST = "flash/英语/人教版三年级英语上册.hsr";
    private static final String SECOND = "flash/英语/人教版三年级英语下册.hsr";

    /**
     * Gives each launch its own label, "shelf-" plus the running method's name.
     */
    @Rule public TestName name = new TestName();
    private RunApp app;

    /** Puts the books on the storage, starts the app from its launcher and waits for the shelf's search. */
    private BookShelf startWithBooks(String... books) throws Exception {
        host.Host.start();
        // Every book is placed before the launch, so the shelf's first search already sees all of
        // them.
        for (String b : books) host.Host.putBook(b);
        app = RunApp.launch("shelf-" + name.getMethodName());
        app.waitUntil(() -> app.top() instanceof BookShelfActivity, 3000);
        // The guide has to be dismissed before the search wait, because its button is the one
        // "btn" tap target.
        app.step("tap:btn");   // the shelf's guide: "知道了"
        return searched();
    }

    private BookShelf searched() throws Exception {
        BookShelf shelf = app.top().findViewById(R.id.bookShelf);
        // Polls the shelf's own flag for up to 5 s, then runs one more 300 ms step before the
        // caller reads the shelf.
        app.waitUntil(shelf::IsBookShelfSearchOver, 5000);
        app.step("wait:300");
        return shelf;
    }

    private static List<String> paths(BookShelf shelf) {
        List<String> l = new ArrayList<>();
        // Keeps the shelf's order, so assertions on this list also check the sorting.
        for (BookInfo b : shelf.GetAllNativeBookInfo()) l.add(b.bookPath);
        return l;
    }

    private static String path(String book) {
        // Builds the absolute form that BookInfo.bookPath holds, so it compares equal with the
        // shelf's entries.
        return new File(android.os.Environment.getExternalStorageDirectory(), book).getPath();
    }

    /** The shelf cell that shows that book. */
    private static BookShelfItemView cell(View v, String book) {
        // Depth-first search in child order that returns the first match or null. A match needs a
        // non-null bookInfo and an equal path, and it must also be shown, so cells whose view is
        // not shown are skipped.
        if (v instanceof BookShelfItemView && ((BookShelfItemView) v).bookInfo != null
                && path(book).equals(((BookShelfItemView) v).bookInfo.bookPath) && v.isShown()) {
            return (BookShelfItemView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BookShelfItemView c = cell(((ViewGroup) v).getChildAt(i), book);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Screen point inside a cell: fx, fy are fractions of the cover, which sits centred at the cell's bottom. */
    private String at(String book, float fx, float fy) {
        BookShelfItemView c = cell(app.top().getWindow().getDecorView(), book);
        assertNotNull("no cell shows " + book, c);
        int[] xy = new int[2];
        c.getLocationInWindow(xy);
        // The cover is centred horizontally and ends 10 px above the cell's bottom. For example, a
        // cell at x 100 that is 200 wide, with a cover 150 wide, gives left = 100 + 25 = 125, and
        // fx 0.5 lands at x 200. Negative fractions reach just outside the cover's top-left
        // corner.
        float left = xy[0] + (c.getWidth() - BookShelfItemView.COVER_WIDTH) / 2f;
        float top = xy[1] + c.getHeight() - 10 - BookShelfItemView.COVER_HEIGHT;
        // Returns "x,y" with float coordinates, the form that the touch and hold steps take.
        return (left + fx * BookShelfItemView.COVER_WIDTH) + "," + (top + fy * BookShelfItemView.COVER_HEIGHT);
    }

    @Test
    public void showsTheBooksOnStorageSortedWithTheirCovers() throws Exception {
        host.Host.start();
        // An empty .hsr file in the books' folder must not be listed; the later assertion expects
        // exactly the two real books.
        new File(path("flash/英语/notes.hsr")).getParentFile().mkdirs();
        assertTrue(new File(path("flash/英语/notes.hsr")).createNewFile());   // an empty file is no book
        BookShelf shelf = startWithBooks(FIRST, SECOND);
        // the second term's book weighs more for the sorter (term 2 before term 3)
        assertEquals(List.of(path(SECOND), path(FIRST)), paths(shelf));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.edit).getVisibility());
        BookShelfItemView c = cell(shelf, FIRST);
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(b));
        // Samples the cell's horizontal centre, 55% of the cover height above the cover's bottom
        // edge; the division is integer, so the offset is rounded down.
        int px = b.getPixel(c.getWidth() / 2, c.getHeight() - 10 - BookShelfItemView.COVER_HEIGHT * 55 / 100);
        // the book's own cover (a green board), not the default cover (grey)
        assertTrue(Integer.toHexString(px), Color.green(px) > Color.red(px) + 40 && Color.green(px) > Color.blue(px) + 40);
    }

    @Test
    public void tappingABookOpensItInTheMenu() throws Exception {
        startWithBooks(FIRST, SECOND);
        // Touches the centre of the first book's cover.
        app.step("touch:" + at(FIRST, .5f, .5f));
        app.step("wait:1000");
        Activity menu = app.top();
        assertTrue(menu instanceof MenuActivity);
        // The menu's title is the file name without its ".hsr" ending.
        assertEquals("人教版三年级英语上册", ((TextView) menu.findViewById(R.id.bookNameTxtId)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.selectBookBtnId).getVisibility());
    }

    @Test
    public void editModeDeletesOnlyTheChosenBook() throws Exception {
        BookShelf shelf = startWithBooks(FIRST, SECOND);
        app.step("tap:edit");
        // Only checks that the state value reads 2 once edit has been tapped.
        assertEquals(2, shelf.GetBookShelfEditState());
        app.step("touch:" + at(FIRST, -.03f, .03f));   // the delete mark on the cover's top left corner
        app.step("wait:300");
        assertFalse(new File(path(FIRST)).exists());
        assertTrue("the other book of the folder stays", new File(path(SECOND)).exists());
        // The shelf's list loses the deleted book without a relaunch.
        assertEquals(List.of(path(SECOND)), paths(shelf));
    }

    @Test
    public void longPressShowsTheBigCover() throws Exception {
        startWithBooks(FIRST, SECOND);
        app.step("hold:" + at(SECOND, .5f, .5f));
        app.step("wait:1000");
        Activity big = app.top();
        assertTrue(big instanceof ScaleSpriteActivity);
        // The big-cover screen gets the book's absolute path under the key "bookPathName".
        assertEquals(path(SECOND), big.getIntent().getStringExtra("bookPathName"));
        assertEquals(370, big.findViewById(R.id.backImgId).getWidth());   // the big cover's own size
        app.step("touch:10,10");   // any touch closes it
        assertTrue(app.top() instanceof BookShelfActivity);
    }

    @Test
    public void aBigCoverThatIsNoImageLeavesTheShelfOpen() throws Exception {
        host.Host.start();
        File book = host.Host.putBook(SECOND);
        File tmp = new File(book.getPath() + ".tmp");
        // Rewrites every entry into a temporary archive, changing only the bytes of entries whose
        // names start with "cover/1_". STORED entries must have their size and CRC set before
        // putNextEntry, otherwise ZipOutputStream rejects them. Because only one byte changes and
        // the length stays the same, the copied size stays valid.
        try (ZipFile in = new ZipFile(book); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                if (e.getName().startsWith("cover/1_")) data[1] = 'X';   // the big covers' PNG signature spoilt
                ZipEntry n = new ZipEntry(e.getName());
                if (e.getMethod() == ZipEntry.STORED) {
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(e.getSize());
                    n.setCrc(e.getCrc());
                }
                out.putNextEntry(n);
                out.write(data);
            }
        }
        // The spoilt copy replaces the book in place, and the test stops here if the rename fails.
        assertTrue(tmp.renameTo(book));
        // Only FIRST is passed here, but SECOND was already placed above, so the shelf shows both.
        startWithBooks(FIRST);
        app.step("hold:" + at(SECOND, .5f, .5f));
        app.step("wait:1000");
        // A long press on the spoilt book must leave the shelf on top, with no big-cover screen
        // opened.
        assertTrue(app.top() instanceof BookShelfActivity);
    }

    @Test
    public void booksAddedOrRemovedWhileShownComeAndGo() throws Exception {
        BookShelf shelf = startWithBooks(FIRST);
        // Adds a book while the app runs; the test polls for up to 5 s until the shelf lists it.
        app.step("book:" + SECOND);
        app.waitUntil(() -> paths(shelf).size() == 2, 5000);
        assertEquals(List.of(path(SECOND), path(FIRST)), paths(shelf));
        // Removes the first book from storage while it is shown; the shelf has to drop it without
        // a restart.
        app.step("rm:" + FIRST);
        app.waitUntil(() -> paths(shelf).equals(List.of(path(SECOND))), 5000);
    }

    @Test
    public void downloadEntryOpensTheStore() throws Exception {
        // Starts with no books, so the shelf is empty.
        startWithBooks();
        app.step("tap:add");
        assertTrue(app.top() instanceof DownLoadActivity);
        Intent store = app.top().getIntent();
        // The extra keys are checked exactly as the app spells them, including "moduel_name".
        assertEquals("单词听写", store.getStringExtra("moduel_name"));
        assertEquals("英语听写", store.getStringExtra("reserve"));
        assertFalse(store.getBooleanExtra("issynchronized", true));
        assertEquals(1, store.getIntExtra("grade_type", 0));
        assertEquals("gardebex.intent.action.dictation.NetData", store.getStringExtra("open_file_action"));
    }
}
