/*
 * Dialog prompting the user to get online, using the shared comment_dlg_common layout with a
 * network hint message. Cancel only dismisses. Connect opens the system Wi-Fi settings screen,
 * switches Wi-Fi on through WifiManager, then dismisses. The public view fields stay null until
 * onCreate runs, so callers editing title or button text must do so after the dialog is shown.
 */
package com.vallenix.hint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.networkdata.R;

public class NetworkDialog extends Dialog {

    public Context mContext;

    public TextView title;

    public TextView info;

    public Button cancelBtn;

    public Button connectBtn;

    public NetworkDialog(Context context, int theme) {

        super(context, theme);

        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dlg_common);
        
        cancelBtn = (Button) findViewById(R.id.dialog_button_cancel);
        connectBtn = (Button) findViewById(R.id.dialog_button_ok);
        
        title = (TextView) findViewById(R.id.dialog_title);
        info = (TextView) findViewById(R.id.dialog_info);
        info.setText(mContext.getString(R.string.network_dialog_info));

        connectBtn.setBackgroundResource(R.drawable.comment_btn_style_dlg_connect);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NetworkDialog.this.dismiss();
            }
        });
        connectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The settings screen is launched before Wi-Fi is switched on, and both steps use
                // the constructor's context. That context must therefore be able to start
                // activities and reach the Wi-Fi service.
                mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(true);
                NetworkDialog.this.dismiss();
            }
        });

    }

}
