/*
 * Opens the dictation results screen with no network and follows its Wi-Fi prompt to the point
 * where the ranking button can be used. The pupil has one correct word and a book file from
 * host.Host, and the screen shows a dialog in place of the ranking button. The dialog's connect
 * button must switch Wi-Fi on, start the system Wi-Fi settings and close the dialog. With the
 * network on again and the activity stopped and restarted, the ranking button must be visible.
 */
package com.gardebex.english.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.dictation.run.RunApp;
import host.Host;
import host.Network;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Without Wi-Fi the results screen has no ranking: it asks to connect, switches Wi-Fi on and opens the Wi-Fi
 * settings; back from there with a connection, the ranking button appears.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingNeedsWifiTest {

    @Test
    public void theRankingWaitsForWifi() throws Exception {
        Host.start();
        // Set before the screen is built, so the screen finds no connection from its first check.
        Network.set(false);
        File book = Host.putBook("英语/人教版三年级英语上册.hsr");
        ArrayList<DictationInfo> words = new ArrayList<>();
        words.add(new DictationInfo(0, "pen", "钢笔", new byte[] {1}, new byte[] {2}));
        // Result 1 marks the only word as written correctly.
        words.get(0).setmWriteResult(1);
        DictationData.mDictationInfoList = words;
        // time_cost is put as a long (20L); a getLongExtra would not see an int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictationRecordActivity.class)
                .putExtra("lessonIndex", 1).putExtra("lessonName", "Unit 1 School things")
                .putExtra("filePath", book.getPath()).putExtra("time_cost", 20L);
        ActivityController<DictationRecordActivity> controller =
                Robolectric.buildActivity(DictationRecordActivity.class, intent).setup();
        DictationRecordActivity results = controller.get();
        // Lets the dialog that the screen opens during setup appear before it is looked up.
        RunApp.waitFor(200);

        // The latest dialog is the one created last, here the screen's connect prompt.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("连接wifi才可以查看排行榜噢！", ((TextView) ask.findViewById(R.id.toastTextId)).getText().toString());
        assertEquals(View.GONE, results.findViewById(R.id.userScoreListBtnId).getVisibility());

        ask.findViewById(R.id.connect_button).performClick();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi state is read from the application's WifiManager, which the click must have
        // switched on.
        assertTrue(wifi.isWifiEnabled());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(results).getNextStartedActivity().getAction());
        assertTrue(!ask.isShowing());

        // Pause and stop stand for leaving to the settings screen; the network changes only while
        // the activity is stopped, so resume is the first point where it can see the connection.
        controller.pause().stop();
        Network.set(true);                                   // the pupil picks a network in the settings
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, results.findViewById(R.id.userScoreListBtnId).getVisibility());
    }
}
