/*
 * Builds a crash screen: a row of two equal-width buttons above a scrolling text that holds the
 * last crash report loaded from CrashHandler. Send passes the last report file to CrashHandler for
 * sending and then disables itself. Restart starts the app's launch intent and closes this screen.
 */
package com.gardebex.platform.crashstats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * [Purpose: shown after a crash when the REPORT flag is set]
 * Shows the last crash report, lets the user send it to the server and restart the app.
 * The views are built in code, so the activity needs no resources of its own.
 */
public class CrashReportActivity extends Activity {
    private TextView mReportView;
    private Button mSendButton;
    private Button mRestartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mSendButton = new Button(this);
        mSendButton.setText("Send report");
        mRestartButton = new Button(this);
        mRestartButton.setText("Restart");
        // Width 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(mSendButton, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mRestartButton, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        mReportView = new TextView(this);
        scroll.addView(mReportView);
        // Height 0 with weight 1 gives the scroll view all the height left under the buttons, so a
        // long report scrolls instead of pushing the buttons off screen.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mReportView.setText(CrashHandler.getInstance().loadLastCrashReport());

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.sendCrashReportToServer(crashHandler.getLastCrashReportFile());
                // One report is queued once.
                mSendButton.setEnabled(false);
            }
        });
        mRestartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // When getLaunchIntentForPackage returns null, nothing is relaunched, but finish
                // below still closes this screen.
                if (launch != null) {
                    // NEW_TASK lets the launch intent start as a new task; CLEAR_TOP clears the
                    // activities above an existing instance of it.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(launch);
                }
                finish();
            }
        });
    }
}
