/*
 * A plain mutable holder of one usage-time record: the setters store and the getters return values
 * with no checks, so any field not set stays null. Only startDate is a Date and every other field
 * is column text. Nothing here derives allTime from startDate or keeps starTime and startDate in
 * step, so whoever fills the record must set them consistently.
 */
package com.gardebex.datajar;

import java.util.Date;

/**
 * 一次使用时长记录的内容，由 RecordTime 填写后插入到数据信息的内容提供者中。
 */
public class RecordElement {

	/**
	 * 程序名（user_name 列）
	 */
	private String appName;
	/**
	 * 开始时间，格式 yyyy-MM-dd HH:mm（str_time 列）
	 */
	private String starTime;
	/**
	 * 开始时刻，用来计算所用分钟数
	 */
	private Date startDate;
	/**
	 * 结束时间，格式 yyyy-MM-dd HH:mm（end_time 列）
	 */
	private String endTime;
	/**
	 * 所用分钟数（all_time 列）
	 */
	private String allTime;
	/**
	 * 科目（course 列）
	 */
	private String subjectName;
	/**
	 * 类型（shop 列）
	 */
	private String type;
	/**
	 * 结果：成功，失败，还是中断（way 列）
	 */
	private String way;
	/**
	 * 分类（classification 列）
	 */
	private String classification;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getStarTime() {
		return starTime;
	}

	public void setStarTime(String starTime) {
		this.starTime = starTime;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that changes it also changes this
	 * record's start moment.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAllTime() {
		return allTime;
	}

	public void setAllTime(String allTime) {
		this.allTime = allTime;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}
}
