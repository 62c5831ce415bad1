/*
 * Keeps one UserScoreInfo list behind a getter and setter; the setter stores the given list
 * itself, so the caller and this object share it.
 */
package com.gardebex.dictation.data;

import java.util.ArrayList;

public class AllUserInfo {
	// 全局保存的用户信息
	private ArrayList<UserScoreInfo> EnglishScoreInfoList = null;

	public ArrayList<UserScoreInfo> getUserScoreInfoList() {
		return EnglishScoreInfoList;
	}

	public void setUserScoreInfoList(
			ArrayList<UserScoreInfo> userScoreInfoList) {
		this.EnglishScoreInfoList = userScoreInfoList;
	}

}
