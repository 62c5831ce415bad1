/*
 * Checks the application's own bookkeeping and the usage collector under Robolectric. One test
 * reads the application's private list of live activities by reflection before and after the
 * activity is destroyed; one calls MainActivity's click handler and polls the collector's content
 * provider until its events are stored; one opens three screens and checks their layouts and
 * options menu.
 */
package com.gardebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.Button;
import com.gardebex.DASpider.MainActivity;
import com.gardebex.DASpider.OtherActivity;
import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.english.dictation.EnglishDictationApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The application's set-up and the usage collector: events of the app's screens end up in DASpider.db. */
@RunWith(RobolectricTestRunner.class)
public class UsageCollectorTest {

    @Test
    public void applicationTracksLiveActivities() throws Exception {
        // The Robolectric application is the app's own class from its manifest, so the cast holds.
        EnglishDictationApplication app = (EnglishDictationApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The field is private, so it is read by reflection; the name must match the declaration
        // exactly.
        java.lang.reflect.Field f = EnglishDictationApplication.class.getDeclaredField("mExistedActivitys");
        f.setAccessible(true);
        // One live activity after setup, and none after destroy.
        assertEquals(1, ((List<?>) f.get(app)).size());
        c.pause().stop().destroy();
        assertTrue(((List<?>) f.get(app)).isEmpty());
    }

    @Test
    public void lifecycleAndClickEventsAreStoredAndQueried() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The click handler is called directly with a null view rather than through a view click.
        c.get().onClick(null);
        List<String> events = new ArrayList<>();
        // Events are written in the background, so the provider is polled up to 100 times at 50 ms
        // until at least two rows are there.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            RunApp.waitFor(50);
            events = events();
        }
        // Each row reads evtType|activity|package; types 1 and 5 must both be recorded for
        // MainActivity in this app's package.
        assertTrue(events.toString(), events.contains("1|com.gardebex.DASpider.MainActivity|" + RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(events.toString(), events.contains("5|com.gardebex.DASpider.MainActivity|" + RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static List<String> events() {
        List<String> l = new ArrayList<>();
        // try-with-resources closes the cursor, and getColumnIndexOrThrow fails on a missing
        // column instead of returning -1.
        try (Cursor cur = RuntimeEnvironment.getApplication().getContentResolver()
                .query(IActivityLifeCycle.content_uri, null, null, null, null)) {
            while (cur.moveToNext()) {
                l.add(cur.getInt(cur.getColumnIndexOrThrow("evtType")) + "|" + cur.getString(cur.getColumnIndexOrThrow("activity"))
                        + "|" + cur.getString(cur.getColumnIndexOrThrow("packageName")));
            }
        }
        return l;
    }

    @Test
    public void collectorScreensOpenWithTheirLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getWindow().getDecorView().findViewById(android.R.id.content));
        // The content view's first child is the root of the layout set in MainActivity.
        assertTrue(((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof android.view.ViewGroup);
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        assertFalse(other.isFinishing());
        // A second class named MainActivity in another package, hence the full name.
        com.gardebex.datajar.MainActivity jar = Robolectric.buildActivity(com.gardebex.datajar.MainActivity.class).setup().get();
        // RoboMenu is a fake menu passed straight to onCreateOptionsMenu, since no menu is shown
        // in the test.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(jar);
        assertTrue(jar.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        // The button is the first child of the layout's root.
        Button b = (Button) ((android.view.ViewGroup) ((android.view.ViewGroup) jar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("Hello world!", b.getText().toString());
    }
}
