package com.gardebex.datajar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.datajar.R;

/**
 * Bare launcher screen that only inflates its layout and menu.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
