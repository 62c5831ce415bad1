package com.gardebex.networkdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import com.gardebex.DASpider.entity.PersonalInfo;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the store's tests share: the shelf's start of the store, a registered user, and waiting for the server. */
final class StoreRun {
    private StoreRun() { }

    /** Starts DownLoadActivity as the dictation shelf does (BookShelfActivity.getNetData). */
    static ActivityController<DownLoadActivity> openStoreFromShelf() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadActivity.class)
                .putExtra("moduel_name", "单词听写").putExtra("reserve", "英语听写")
                .putExtra("issynchronized", false).putExtra("grade_type", 1)
                .putExtra("open_file_action", "gardebex.intent.action.dictation.NetData");
        return Robolectric.buildActivity(DownLoadActivity.class, intent).setup();
    }

    /** A registered user of grade three with an area and a school, in the personal-centre app. */
    static void registeredUser() {
        ContentValues v = new ContentValues();
        v.put("isRegistered", "1");
        v.put("user", "xiaoming");
        v.put("name", "小明");
        v.put("area", "广东-深圳-南山区");
        v.put("areaID", "440305");
        v.put("school", "南山实验学校");
        v.put("school_id", "1001");
        v.put("grade", "三年级");
        v.put("type", "1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalInfo.InfoColumns.CONTENT_URI, v);
    }

    /** Lets the request threads and the main looper run until the condition holds (10 s at most). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets time pass (threads and main looper) for a while. */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, started).setup();
    }
}
