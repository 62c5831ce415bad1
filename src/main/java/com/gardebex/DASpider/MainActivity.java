/*
 * Sample screen that fires test analytics events. Each handler logs a tag through DP.D, then
 * fetches the shared tracker from IActivityLifeCycle using the application context and reports a
 * click, search or custom event to it. onClick forwards to clickEvent.
 */
package com.gardebex.DASpider;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.uploadmanager.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Prints the wall-clock time in milliseconds at creation to standard output.
        long interval = System.currentTimeMillis();
        System.out.println("" + interval);
    }

    /**
     * Public, with a single View parameter, which is the form Android needs for a handler named in
     * a layout's onClick attribute.
     */
    public void onClick(View v) {
        clickEvent();
    }

    public void clickEvent() {
        String clickEvent = "click";
        DP.D(clickEvent);
        IActivityLifeCycle.getInstance(getApplicationContext()).getDASpider().clickEvent(clickEvent, this);
    }

    public void searchEvent() {
        String searchEvent = "search";
        DP.D(searchEvent);
        IActivityLifeCycle.getInstance(getApplicationContext()).getDASpider().searchEvent("搜索功能", "搜索内容", this);
    }

    public void customEvent() {
        String customEvent = "custom";
        DP.D(customEvent);
        // The page name here is the literal "testActivity", not this class's name.
        IActivityLifeCycle.getInstance(getApplicationContext()).getDASpider().customeEvent("自定义事件", "自定义值", "testActivity");
    }
}
