package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** With no network the store shows its no-network screen instead of a list, and loads once Wi-Fi is back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreNoNetworkTest {
    @Before
    public void setUp() {
        host.Host.start();
        host.Network.set(false);
    }

    @Test
    public void noNetworkScreenThenReload() throws Exception {
        org.robolectric.android.controller.ActivityController<DownLoadActivity> c = StoreRun.openStoreFromShelf();
        DownLoadActivity store = c.get();
        View error = store.findViewById(R.id.error_layout);
        StoreRun.until(error::isShown);
        assertEquals("想找我，先连接网络吧！", ((Button) store.findViewById(R.id.refresh)).getText().toString());
        GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.book_list)).getRefreshableView();
        assertEquals(0, grid.getAdapter().getCount());

        // "check network" opens the wireless settings; back from there with Wi-Fi on, the screen loads the list
        store.findViewById(R.id.check_network).performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
                org.robolectric.Shadows.shadowOf(store).getNextStartedActivity().getAction());
        host.Network.set(true);
        c.pause().stop().restart().start().resume();
        StoreRun.until(() -> grid.getAdapter().getCount() == 6);
    }
}
