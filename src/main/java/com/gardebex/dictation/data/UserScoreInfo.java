package com.gardebex.dictation.data;

/**
 * 排行榜中一个用户的成绩信息
 *
 */
public class UserScoreInfo {

	/**
	 * Gson fills these fields from the entries of "EnglishScoreInfoList" by field name, so renaming
	 * a field stops that key from being read.
	 */
	private String userId = null;
	private String nickName = null;
	private String pictureUrl = null;
	private long score = 0;
	private long scoreRank = 0;

	/**
	 * Gson uses this constructor, so a key missing from the JSON leaves its field at 0 or null.
	 */
	public UserScoreInfo(){
		
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public long getScoreRank() {
		return scoreRank;
	}

	public void setScoreRank(long scoreRank) {
		this.scoreRank = scoreRank;
	}

}
