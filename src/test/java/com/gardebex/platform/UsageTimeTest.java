/*
 * Drives the dictation app from the splash to the menu with a host-supplied profile and book,
 * opens one lesson from the unit list, and lets two minutes of main-looper time pass while the
 * menu is stopped. It then backs out of the menu and reads the usage provider. The test expects
 * exactly one usage row, and that row's ALL_TIME must be "2".
 */
package com.gardebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import com.gardebex.datajar.RecordTime;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.HsrBookInfoConverter;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.english.dictation.MenuActivity;
import com.gardebex.english.dictation.SelectWordsActivity;
import com.gardebex.english.dictation.SplashActivity;
import host.Host;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Leaving the menu after a lesson records the time used (over a minute) in the usage-statistics provider. */
@RunWith(RobolectricTestRunner.class)
public class UsageTimeTest {

    @Test
    public void leavingTheMenuAfterALessonRecordsTheTimeUsed() throws Exception {
        Host.start();
        Host.putProfile("三年级", "人民教育出版社");
        // The book name carries the term from HsrBookInfoConverter.getTerm(), so the stored book
        // matches the term the app itself computes.
        Host.putBook("英语/人教版三年级英语" + HsrBookInfoConverter.getTerm() + ".hsr");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        RunApp.waitFor(1500);
        Intent menu = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, menu).setup();
        ListView units = c.get().findViewById(R.id.treeListId);
        for (int i = 0; i < 100 && units.getAdapter() == null; i++) RunApp.waitFor(20);
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);   // a lesson: the unit's words
        // getNextStartedActivity removes the intent it returns, so this checks the click's own
        // start.
        assertEquals(SelectWordsActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop();
        // The clock moves two minutes while the menu is stopped; these two minutes become the "2"
        // expected in ALL_TIME below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        c.restart().start().resume();   // back from the lesson, then out of the menu
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        try (Cursor r = RuntimeEnvironment.getApplication().getContentResolver().query(RecordTime.CONTENT_URI, RecordTime.QUERY, null, null, null)) {
            // Exactly one row means that only leaving the menu recorded time, not the earlier
            // stop.
            assertEquals(1, r.getCount());
            r.moveToFirst();
            assertEquals("2", r.getString(r.getColumnIndexOrThrow(RecordTime.ALL_TIME)));
        }
    }
}
