package com.gardebex.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import com.gardebex.datajar.RecordTime;
import com.gardebex.dictation.data.HsrBookInfoConverter;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.english.dictation.MenuActivity;
import com.gardebex.english.dictation.SplashActivity;
import host.Host;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 3: leaving the menu records the time used in the usage-statistics provider, when it lasted over a minute. */
@RunWith(RobolectricTestRunner.class)
public class UsageTimeTest {

    @Test
    public void leavingTheMenuRecordsTheTimeUsed() throws Exception {
        Host.start();
        Host.putProfile("三年级", "人民教育出版社");
        Host.putBook("英语/人教版三年级英语" + HsrBookInfoConverter.getTerm() + ".hsr");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        RunApp.waitFor(1500);
        Intent menu = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, menu).setup();
        RunApp.waitFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        c.get().onBackPressed();
        c.pause().stop().destroy();
        try (Cursor r = RuntimeEnvironment.getApplication().getContentResolver().query(RecordTime.CONTENT_URI, RecordTime.QUERY, null, null, null)) {
            assertEquals(1, r.getCount());
            r.moveToFirst();
            assertEquals("2", r.getString(r.getColumnIndexOrThrow(RecordTime.ALL_TIME)));
        }
    }
}
