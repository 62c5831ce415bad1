/*
 * Builds a new Typeface from the bundled font asset on every call; no instance is cached.
 */
package com.gardebex.english.util;

import android.content.Context;
import android.graphics.Typeface;

public class UserFont {
	private UserFont(){}
	
	public static Typeface getInstance(Context contex){
		return Typeface.createFromAsset(contex.getAssets(), "fonts/simkai_0.ttf");
	}
}
