/*
 * Drives a lesson on the sample book. setUp starts the host, places the book whose name ends with
 * the current term, and installs a media info provider that records the bytes of every file handed
 * to ShadowMediaPlayer in the order they come. Each test builds the splash, menu or word-selection
 * screen with Robolectric, takes the intent that screen started from its shadow and builds the
 * next screen from it. Sounds in played are compared with entries read straight from the book's
 * archive (entry) or from the soundbook.zip stored inside it (sound). units polls until the menu's
 * list has an adapter, so it has to be called before any row is read.
 */
package com.gardebex.english.dictation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.dictation.data.HsrBookInfoConverter;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.english.lesson.config.ConfigUtils;
import com.gardebex.english.lesson.config.DictationLogConfigService;
import com.gardebex.english.lesson.config.LessonInfo;
import com.gardebex.english.view.BookCoverView;
import com.gardebex.english.view.WordView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * A lesson on a book on the device: the launcher finds the user's default book, the menu shows it and opens a unit,
 * and the unit's words are picked for the dictation (the sample book of host.SampleBook: a starter lesson without
 * words, "Unit 1 School things": pen, ruler, book; "Unit 2 Colours": red, blue, green, yellow).
 */
@RunWith(RobolectricTestRunner.class)
public class BookLessonTest {
    /**
     * Index 0 holds the first sound played and the last index the most recent; tests compare
     * against both ends.
     */
    private final List<byte[]> played = new ArrayList<>();
    private File book;

    @Before
    public void setUp() throws Exception {
        host.Host.start();
        // the device's player: each sound the app hands over is kept here
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(bytes(source));
            // Each sound reports a 1000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Named with getTerm(), so this book always matches the current term.
        book = host.Host.putBook("英语/人教版三年级英语" + HsrBookInfoConverter.getTerm() + ".hsr");
    }

    @Test
    public void launcherOpensTheBookOfTheUsersGradePressAndTerm() throws Exception {
        host.Host.putProfile("三年级", "人民教育出版社");
        // Picks the term that is not the current one. Together with another press's book of the
        // current term, this leaves book as the only file that matches the profile's grade, press
        // and term.
        String otherTerm = HsrBookInfoConverter.getTerm().equals("上册") ? "下册" : "上册";
        host.Host.putBook("英语/人教版三年级英语" + otherTerm + ".hsr");
        host.Host.putBook("英语/外研三年级英语" + HsrBookInfoConverter.getTerm() + ".hsr");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms covers the splash delay before its next intent is read.
        RunApp.waitFor(1100);
        Intent toMenu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(book.getPath(), toMenu.getStringExtra("exist_book_path"));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, toMenu).setup().get();
        ListView units = units(menu);
        // The two rows are the two units; the starter lesson without words is not listed.
        assertEquals(2, units.getAdapter().getCount());
        assertEquals("人教版三年级英语" + HsrBookInfoConverter.getTerm(), text(menu, R.id.bookNameTxtId));
    }

    @Test
    public void menuShowsTheBookAndItsScoresAndOpensAUnit() throws Exception {
        // a dictation of unit 1 done before, with 95 points
        DictationLogConfigService log = new DictationLogConfigService(RuntimeEnvironment.getApplication(),
                ConfigUtils.getConfigLogPath(book.getPath()));
        ArrayList<LessonInfo> lessons = new ArrayList<>();
        for (String unit : new String[] {"Unit 1 School things", "Unit 2 Colours"}) {
            // Each lesson's index is its position in the list, so 0 and 1.
            LessonInfo l = new LessonInfo(lessons.size());
            l.setLessonName(unit);
            lessons.add(l);
        }
        lessons.get(0).setDictationed(true);
        lessons.get(0).setScore(95);
        log.saveDictationLog(lessons);
        // Polls for up to 100 × 20 ms until the log table has both rows; rows() reports 0 while
        // the database cannot be read yet.
        for (int i = 0; i < 100 && rows(ConfigUtils.getConfigLogPath(book.getPath())) < 2; i++) RunApp.waitFor(20);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("exist_book_path", book.getPath()))
                .setup().get();
        ListView units = units(menu);
        assertEquals("人教版三年级英语" + HsrBookInfoConverter.getTerm(), text(menu, R.id.bookNameTxtId));
        // bookCover is private, so reflection is the only way to reach the drawn bitmap.
        Field coverField = BookCoverView.class.getDeclaredField("bookCover");
        coverField.setAccessible(true);
        Bitmap cover = ((BitmapDrawable) coverField.get(menu.findViewById(R.id.bookCoverViewId))).getBitmap();
        assertEquals(185, cover.getWidth());
        assertEquals(0xFF2E7D32, cover.getPixel(90, 160));   // the book's own cover (style 1), not the default one
        // The first sound the menu plays is the book's voice/1.wav.
        assertArrayEquals(entry("voice/1.wav"), played.get(0));

        assertEquals("Unit 1 School things", ((TextView) row(units, 0).findViewById(R.id.treeItemTxtId)).getText().toString());
        assertEquals("Unit 2 Colours", ((TextView) row(units, 1).findViewById(R.id.treeItemTxtId)).getText().toString());
        // Unit 1, logged with 95 points, gets score_perfect. Unit 2 has no log entry, and its
        // background was not created from a resource, so the shadow reports -1.
        assertEquals(R.drawable.score_perfect, shadowOf(row(units, 0).findViewById(R.id.scoreImgId).getBackground()).getCreatedFromResId());
        assertEquals(-1, shadowOf(row(units, 1).findViewById(R.id.scoreImgId).getBackground()).getCreatedFromResId());

        // Position and id are both 1, so Unit 2 is opened; it plays voice/12.wav and passes the
        // unit's name and index on.
        units.performItemClick(row(units, 1), 1, 1);
        assertArrayEquals(entry("voice/12.wav"), played.get(played.size() - 1));
        Intent toWords = shadowOf(menu).getNextStartedActivity();
        assertEquals(SelectWordsActivity.class.getName(), toWords.getComponent().getClassName());
        assertEquals("Unit 2 Colours", toWords.getStringExtra("lesson_name"));
        assertEquals(1, toWords.getIntExtra("menu_index", -1));
        assertEquals(1, toWords.getIntExtra("current_module", -1));
    }

    @Test
    public void menuClosedWhileItsBookLoadsShowsNothing() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the test decides when the book load runs;
        // loads.get(0) is that load.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("exist_book_path", book.getPath())).setup();
        Thread loader = new Thread(loads.get(0));   // the book is read; showing it waits for the main thread
        loader.start();
        loader.join();
        // The menu is destroyed before the main thread handles the loaded book; after 200 ms the
        // list must still have no adapter.
        menu.pause().stop().destroy();
        RunApp.waitFor(200);
        assertNull(((ListView) menu.get().findViewById(R.id.treeListId)).getAdapter());
    }

    @Test
    public void checkedWordsOfTheUnitGoToTheDictation() throws Exception {
        // Index 0 opens "Unit 1 School things".
        SelectWordsActivity words = openUnit(0);
        assertEquals("Unit 1 School things", text(words, R.id.menuItemTxtId));
        List<WordView> cells = cells(words);
        assertEquals(3, cells.size());
        String[][] expected = {{"pen", "钢笔"}, {"ruler", "尺子"}, {"book", "书"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(cells.get(i), R.id.wordEnTxtId));
            assertEquals(expected[i][1], text(cells.get(i), R.id.wordChTxtId));
            assertTrue(((CheckBox) cells.get(i).findViewById(R.id.wordSelectCheckBoxId)).isChecked());
        }
        RunApp.waitFor(1000);
        // These taps come only after a 1 s wait; the next test taps at once instead.
        tap(cells.get(1));   // ruler off
        assertTrue(!((CheckBox) cells.get(1).findViewById(R.id.wordSelectCheckBoxId)).isChecked());
        tap(cells.get(2));   // book off and on again: it is played, English then Chinese
        tap(cells.get(2));
        // The last sound is the English audio of the unit's third word, and 1100 ms later it is
        // the Chinese one.
        assertArrayEquals(sound("dict/module0/word3/engvoice/voiceData.mp3"), played.get(played.size() - 1));
        RunApp.waitFor(1100);
        assertArrayEquals(sound("dict/module0/word3/chnvoice/voiceData.mp3"), played.get(played.size() - 1));

        words.findViewById(R.id.certainBtnId).performClick();
        Intent toDictation = shadowOf(words).getNextStartedActivity();
        assertEquals(DictationActivity.class.getName(), toDictation.getComponent().getClassName());
        assertEquals(0, toDictation.getIntExtra("lessonIndex", -1));
        assertEquals("Unit 1 School things", toDictation.getStringExtra("lessonName"));
        assertEquals(book.getPath(), toDictation.getStringExtra("filePath"));
        // Indices are renumbered among the checked words: book was third in the unit but is
        // dictated as index 1.
        assertEquals("pen 0, book 1", describe(DictationData.mDictationInfoList));
        assertTrue(words.isFinishing());
    }

    @Test
    public void aWordUncheckedRightAwayIsNotDictated() throws Exception {
        SelectWordsActivity words = openUnit(1);
        tap(cells(words).get(0));   // red off, at once
        words.findViewById(R.id.certainBtnId).performClick();
        // With red removed, the three remaining words are numbered 0 to 2.
        assertEquals("blue 0, green 1, yellow 2", describe(DictationData.mDictationInfoList));
    }

    @Test
    public void startingWithNoWordCheckedAsksForWordsAndStays() throws Exception {
        SelectWordsActivity words = openUnit(0);
        RunApp.waitFor(1000);
        // Unchecks all three words, so none is selected.
        for (WordView cell : cells(words)) tap(cell);
        int before = played.size();
        words.findViewById(R.id.certainBtnId).performClick();
        assertNull(shadowOf(words).getNextStartedActivity());
        assertTrue(!words.isFinishing());
        assertEquals(before + 1, played.size());   // the "select words" prompt
    }

    /** The menu on the book, then a tap on that unit; the word screen it opens. */
    private SelectWordsActivity openUnit(int unit) throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("exist_book_path", book.getPath()))
                .setup().get();
        ListView units = units(menu);
        // The position and the id passed are both the unit index.
        units.performItemClick(row(units, unit), unit, unit);
        Intent toWords = shadowOf(menu).getNextStartedActivity();
        assertNotNull(toWords);
        return Robolectric.buildActivity(SelectWordsActivity.class, toWords).setup().get();
    }

    private static ListView units(MenuActivity menu) throws InterruptedException {
        ListView units = menu.findViewById(R.id.treeListId);
        // Polls for up to 100 × 20 ms = 2 s, then fails with a message if the adapter is still
        // missing.
        for (int i = 0; i < 100 && units.getAdapter() == null; i++) RunApp.waitFor(20);
        assertNotNull("the menu loads the book's units", units.getAdapter());
        return units;
    }

    private static android.view.View row(ListView list, int position) {
        // Builds a fresh row from the adapter, with no view to reuse, instead of reading the
        // list's own child.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<WordView> cells(SelectWordsActivity words) {
        // The word cells are the children of the first child of selectWordLayoutId; each is cast
        // to WordView.
        android.view.ViewGroup grid = (android.view.ViewGroup) ((android.view.ViewGroup) words.findViewById(R.id.selectWordLayoutId)).getChildAt(0);
        List<WordView> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) l.add((WordView) grid.getChildAt(i));
        return l;
    }

    private static void tap(WordView cell) throws InterruptedException {
        cell.findViewById(R.id.checkLayoutId).performClick();
        RunApp.waitFor(50);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String describe(List<DictationInfo> list) {
        StringBuilder b = new StringBuilder();
        // Produces "word index" pairs joined by ", ", for example "pen 0, book 1".
        for (DictationInfo d : list) b.append(b.length() > 0 ? ", " : "").append(d.getmWordsEn()).append(' ').append(d.getmWordIndex());
        return b.toString();
    }

    private byte[] entry(String name) throws Exception {
        try (ZipFile z = new ZipFile(book)) {
            return z.getInputStream(z.getEntry(name)).readAllBytes();
        }
    }

    /** An entry of the book's sound archive (the stored soundbook.zip). */
    private byte[] sound(String key) throws Exception {
        // Reads soundbook.zip out of the book, scans its entries for an exact name match and
        // returns the first one found; if none matches it fails with an AssertionError.
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(entry("soundbook.zip")))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals(key)) return in.readAllBytes();
            }
        }
        throw new AssertionError("no " + key);
    }

    private static int rows(String db) {
        // Opens the log read-only. Any RuntimeException, such as a missing file or table, counts
        // as 0 rows so the caller keeps polling.
        try (android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(db, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor c = d.rawQuery("SELECT * FROM dictation_log_table", null)) {
            return c.getCount();
        } catch (RuntimeException notYet) {
            return 0;
        }
    }

    /** The bytes of the file the app handed to the player. */
    private static byte[] bytes(DataSource source) {
        try {
            // DataSource keeps the file path in a private field; any failure is recorded as an
            // empty array, so played still gets one entry for that sound.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return Files.readAllBytes(new File((String) f.get(source)).toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
