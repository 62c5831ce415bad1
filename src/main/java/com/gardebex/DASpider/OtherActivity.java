/*
 * Bare screen that only inflates the same activity_main layout as MainActivity and reports no
 * events itself.
 */
package com.gardebex.DASpider;

import android.app.Activity;
import android.os.Bundle;

import com.gardebex.uploadmanager.R;

public class OtherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

	}

}
