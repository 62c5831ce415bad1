package com.gardebex.english.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.dictation.data.HsrBookInfoConverter;
import com.gardebex.dictation.run.RunApp;
import host.Host;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A pupil dictates a unit of the sample book from the launcher: menu, unit, word selection, then each word is played
 * and written with the stylus; the results, the ranking, the retry of the wrong words and the menu's badge follow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DictationJobsTest {
    /** The audio the app handed the media player (the bytes of each buffer it played), in order. */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void device() throws Exception {
        Host.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(bytes(source));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Host.putProfile("三年级", "人民教育出版社");
        Host.putBook("英语/人教版三年级英语" + HsrBookInfoConverter.getTerm() + ".hsr");
        // the guides of the menu and the shelf were seen before; the dictation's is not
        RuntimeEnvironment.getApplication().getSharedPreferences("synchinese_guide_pref", Context.MODE_PRIVATE).edit()
                .putString("synchinese_guide_activity", "|" + MenuActivity.class.getName() + "|"
                        + BookShelfActivity.class.getName()).commit();
    }

    /** Launcher → menu → Unit 1 → all its words → dictation, with the pen guide dismissed. */
    private RunApp startDictation(String name) throws Exception {
        RunApp app = RunApp.launch(name);
        app.step("wait:1500");
        assertTrue(app.top() instanceof MenuActivity);
        View unit = app.find("Unit 1 School things", false);   // a finger tap on the unit's row
        int[] at = new int[2];
        unit.getLocationInWindow(at);
        app.step("touch:" + (at[0] + unit.getWidth() / 2) + "," + (at[1] + unit.getHeight() / 2));
        app.step("wait:1200");
        app.step("tap:certainBtnId");
        assertTrue(app.top() instanceof DictationActivity);
        app.step("tap:btn");                                 // the guide: write with the pen
        return app;
    }

    /**
     * Writes each word of the running dictation once it was played (English, then Chinese), waiting for each to be
     * checked; then waits for the results screen.
     */
    private void dictate(RunApp app, String... written) throws Exception {
        List<DictationInfo> words = DictationData.mDictationInfoList;
        TextView index = app.top().findViewById(R.id.dictationIndexTxtId);
        int from = 0;
        for (int i = 0; i < written.length; i++) {
            DictationInfo word = words.get(i);
            int en = waitPlayed(word.getmEnAudioBuffer(), from);
            from = waitPlayed(word.getmChAudioBuffer(), en + 1) + 1;
            app.step("wait:500");   // the pad takes no answer in its first 2 s (it was cleared for the word)
            assertEquals((i + 1) + "/" + words.size(), index.getText().toString());
            app.step("write:writeInfoViewId=" + written[i]);
            app.waitUntil(() -> word.getmWriteResult() != 0, 8000);   // checked 2 s after the pen lifts
            app.step("wait:0");
        }
        app.waitUntil(() -> app.top() instanceof DictationRecordActivity, 8000);   // after the done prompt
        app.step("wait:500");
    }

    @Test
    public void eachWordIsPlayedWrittenCheckedAndTheResultsOpen() throws Exception {
        RunApp app = startDictation("dictation");
        List<DictationInfo> words = DictationData.mDictationInfoList;
        assertEquals(3, words.size());
        dictate(app, "pen", "ruler", "book");
        String[] unit = {"pen", "ruler", "book"};
        for (int i = 0; i < unit.length; i++) {
            assertEquals(unit[i], words.get(i).getmWordsEn());
            assertEquals(1, words.get(i).getmWriteResult());
        }
        assertTrue(app.top() instanceof DictationRecordActivity);
    }

    @Test
    public void eachWordsHandwritingIsCroppedToItsOwnInk() throws Exception {
        RunApp app = startDictation("crop");
        dictate(app, "book", "ruler", "book");               // the same writing for the first and the last word
        List<DictationInfo> words = DictationData.mDictationInfoList;
        Bitmap first = words.get(0).getmWriteBitmap(), last = words.get(2).getmWriteBitmap();
        assertEquals(first.getWidth(), last.getWidth());
        assertEquals(first.getHeight(), last.getHeight());
    }

    @Test
    public void resultsAreSavedRankedAndTheWrongWordsRetried() throws Exception {
        // two classmates' devices sent their scores before
        post("getUserRank", "userId=801&score=250&number=10");
        post("getUserRank", "userId=802&score=30&number=10");
        host.RankingServer.get().account("801", "小明", null);   // the server's user records hold their names
        host.RankingServer.get().account("802", "小红", null);
        ContentValues me = new ContentValues();                  // the pupil's name in the personal centre
        me.put(PersonalInfo.InfoColumns.NAME, "小华");
        RuntimeEnvironment.getApplication().getContentResolver().update(PersonalInfo.InfoColumns.CONTENT_URI, me, null, null);
        RunApp app = startDictation("results");
        dictate(app, "pen", "rular", "book");
        DictationRecordActivity results = (DictationRecordActivity) app.top();
        assertEquals("共计:3 题", text(results, R.id.totcalWordTxtId));
        assertEquals("正确: 2 题", text(results, R.id.rightWordTxtId));
        assertEquals("错误: 1 题", text(results, R.id.wrongWordTxtId));
        assertTrue(text(results, R.id.costTimeTxtId).matches("用时: 0分\\d+秒"));
        GridView grid = results.findViewById(R.id.logGridId);
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertTrue(cell.findViewById(R.id.userWordImgId).getBackground() instanceof BitmapDrawable);
            int mark = shadowOf(cell.findViewById(R.id.writeResultImgId).getBackground()).getCreatedFromResId();
            assertEquals(i == 1 ? R.drawable.log_wrong : R.drawable.log_right, mark);
        }

        app.step("tap:userScoreListBtnId");
        app.step("wait:1500");
        assertEquals("我的总分: 66  排名: 第2名 (共3人)", text(app.find("myScoreTxtId", true)));
        ListView ranking = (ListView) app.find("userScoreListId", true);
        assertEquals(3, ranking.getCount());
        String[] names = {"小明", "小华", "小红"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(ranking.getChildAt(i).findViewById(R.id.userNameTxtId)));
        }
        assertEquals("66", text(ranking.getChildAt(1).findViewById(R.id.userScoreTxtId)));
        app.step("tap:scoreListCloseBtnId");

        app.step("tap:errorDictationBtnId");                 // only "ruler" again
        assertTrue(app.top() instanceof DictationActivity);
        assertEquals(1, DictationData.mDictationInfoList.size());
        assertEquals("ruler", DictationData.mDictationInfoList.get(0).getmWordsEn());
        played.clear();
        dictate(app, "ruler");
        assertEquals("正确: 1 题", text(app.top(), R.id.rightWordTxtId));
        app.step("wait:500");                                // the score is saved in the background
        app.step("tap:goHomeBtnId");
        assertTrue(app.top() instanceof MenuActivity);
        View unitRow = (View) app.find("Unit 1 School things", false).getParent();
        assertEquals(R.drawable.score_perfect,
                shadowOf(unitRow.findViewById(R.id.scoreImgId).getBackground()).getCreatedFromResId());
    }

    /** Waits (up to 5 s) until that audio was handed to the player at or after position from; its position. */
    private int waitPlayed(byte[] audio, int from) throws InterruptedException {
        for (int t = 0; t < 5000; t += 50) {
            synchronized (played) {
                for (int i = from; i < played.size(); i++) if (Arrays.equals(audio, played.get(i))) return i;
            }
            RunApp.waitFor(50);
        }
        throw new AssertionError("not played");
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A request to the ranking server as another pupil's device sends it. */
    private static void post(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://dictation.example/englishDictation/" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** The bytes behind a data source that is a file (the app's buffers go to the player as temporary files). */
    private static byte[] bytes(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            File file = new File(String.valueOf(f.get(source)));
            return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
