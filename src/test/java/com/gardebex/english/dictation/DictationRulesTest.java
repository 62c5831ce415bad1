/*
 * Drives the dictation screen under Robolectric through one three-word lesson and checks how each
 * written answer is judged. The test puts its own word list into the static DictationData field
 * and opens the screen on it, so it can read each word's result and score from the same objects.
 * It writes on the pad with host.Pen and uses `until` to wait for the screen's asynchronous
 * checks. It ends by checking that the screen starts DictationRecordActivity with the list
 * unchanged.
 */
package com.gardebex.english.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.dictation.run.RunApp;
import host.Pen;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The dictation screen's checks of what was written: the pen only (a finger writes nothing), short words must match
 * exactly, longer ones need 80 % of the letters in place, and a word of another length is always wrong.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DictationRulesTest {

    @Test
    public void answersAreCheckedByTheWordRules() throws Exception {
        host.Host.start();
        // The activity's class name goes in after a '|' separator, and commit() writes it
        // synchronously before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("synchinese_guide_pref", Context.MODE_PRIVATE).edit()
                .putString("synchinese_guide_activity", "|" + DictationActivity.class.getName()).commit();
        ArrayList<DictationInfo> words = new ArrayList<>();
        String[][] w = {{"dog", "狗"}, {"elephant", "大象"}, {"giraffe", "长颈鹿"}};
        // Each word's index is also its id, and its two one-byte arrays fill the constructor's
        // byte parameters; the words carry no result until written.
        for (int i = 0; i < w.length; i++) words.add(new DictationInfo(i, w[i][0], w[i][1], new byte[] {1}, new byte[] {2}));
        // The test keeps its own reference to this list, so the assertions below see what the
        // screen records in these objects.
        DictationData.mDictationInfoList = words;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictationActivity.class)
                .putExtra("lessonIndex", 0).putExtra("filePath", "/sdcard/book.hsr").putExtra("lessonName", "Unit 1");
        // Focus is delivered after setup, as a shown window would receive it.
        DictationActivity screen = Robolectric.buildActivity(DictationActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        View pad = screen.findViewById(R.id.writeInfoViewId);
        TextView index = screen.findViewById(R.id.dictationIndexTxtId);
        RunApp.waitFor(1500);

        Pen.write(pad, "dog", MotionEvent.TOOL_TYPE_FINGER);   // the finger leaves no answer
        RunApp.waitFor(3000);
        // A result of 0 means not answered; after 3 s nothing is recorded and the index stays on
        // the first of three words.
        assertEquals(0, words.get(0).getmWriteResult());
        assertEquals("1/3", index.getText().toString());

        Pen.write(pad, "dig");                                 // 3 letters: one wrong letter is wrong
        // Polls until the result leaves 0, because the check runs after the write and not during
        // Pen.write.
        until(() -> words.get(0).getmWriteResult() != 0);
        // "dig" against "dog" has 2 of 3 letters in place, but a 3-letter word must match exactly,
        // so the result is 2 (wrong) with score 0.
        assertEquals(2, words.get(0).getmWriteResult());
        assertEquals(0, words.get(0).getmWriteScore());
        assertNotNull(words.get(0).getmWriteBitmap());

        until(() -> index.getText().toString().equals("2/3"));
        RunApp.waitFor(1000);
        // 7 of 8 letters in place is 87.5 %, above the 80 % needed, so the word counts as right
        // (1) with the full score of 100.
        Pen.write(pad, "elephxnt");                            // 7 of 8 letters in place is enough
        until(() -> words.get(1).getmWriteResult() != 0);
        assertEquals(1, words.get(1).getmWriteResult());
        assertEquals(100, words.get(1).getmWriteScore());

        until(() -> index.getText().toString().equals("3/3"));
        RunApp.waitFor(1000);
        // "giraffes" has 8 letters against the word's 7, so it is wrong even though all 7 letters
        // are in place.
        Pen.write(pad, "giraffes");                            // one letter more is wrong
        until(() -> words.get(2).getmWriteResult() != 0);
        assertEquals(2, words.get(2).getmWriteResult());
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);   // the done prompt, then the results
        Intent toResults = shadowOf(screen).getNextStartedActivity();
        assertEquals(DictationRecordActivity.class.getName(), toResults.getComponent().getClassName());
        assertEquals(words, DictationData.mDictationInfoList);
    }

    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // t counts the milliseconds waited, in steps of 50; the check runs before each wait, and
        // the loop gives up with an AssertionError once t passes 8000, about 8 s.
        for (int t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > 8000) throw new AssertionError("still waiting");
            RunApp.waitFor(50);
        }
    }
}
