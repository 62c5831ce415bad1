/*
 * Keeps one static DictationInfo list on the class; the private constructor prevents instances.
 */
package com.gardebex.dictation.data;

import java.util.ArrayList;

public class DictationData {
	public static ArrayList<DictationInfo> mDictationInfoList = null;
	
	private DictationData() {
		super();
	}
}
