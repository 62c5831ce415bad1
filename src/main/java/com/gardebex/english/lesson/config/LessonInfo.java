/*
 * Holds one lesson's name, score, dictation flag and index for the dictation log; a new instance
 * starts unnamed, with score 0, not yet dictated, and with the given index.
 */
package com.gardebex.english.lesson.config;

public class LessonInfo {
	
	private String lessonName;
	//每一课的分数
	private int score;
	private boolean dictationed;
	private int lessonIndex; //每一课的索引
	
	public LessonInfo(int index) {
		lessonName = null;
		score = 0;
		
		//初始化为没听写
		lessonIndex = index;
		dictationed = false;
	}

	public String getLessonName() {
		return lessonName;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public boolean isDictationed() {
		return dictationed;
	}
	public void setDictationed(boolean dictationed) {
		this.dictationed = dictationed;
	}
	public int getLessonIndex() {
		return lessonIndex;
	}
	public void setLessonIndex(int lessonIndex) {
		this.lessonIndex = lessonIndex;
	}
	
	
}
