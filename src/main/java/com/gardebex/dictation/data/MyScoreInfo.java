/*
 * Holds one user's ranking data as returned by the server; NetExchangeData fills it with Gson,
 * which maps JSON keys onto these field names, so renaming a field changes which key is read. Any
 * key missing from the response leaves its default of 0 or null.
 */
package com.gardebex.dictation.data;

/**
 * 用户的分数对应的排名信息
 *
 */
public class MyScoreInfo {

	private long weekCount = 0;
	private long totalScore = 0;
	private String nickName = null;
	private String imageUrl = null;
	private String userId = null;
	private long afterScoreRank = 0;
	private long totalUser = 0;
	private long perviewScoreRank = 0;
	
	public MyScoreInfo(){
		
	}

	public long getWeekCount() {
		return weekCount;
	}

	public void setWeekCount(long weekCount) {
		this.weekCount = weekCount;
	}

	public long getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getAfterScoreRank() {
		return afterScoreRank;
	}

	public void setAfterScoreRank(long afterScoreRank) {
		this.afterScoreRank = afterScoreRank;
	}

	public long getTotalUser() {
		return totalUser;
	}

	public void setTotalUser(long totalUser) {
		this.totalUser = totalUser;
	}

	public long getPerviewScoreRank() {
		return perviewScoreRank;
	}

	public void setPerviewScoreRank(long perviewScoreRank) {
		this.perviewScoreRank = perviewScoreRank;
	}

}
