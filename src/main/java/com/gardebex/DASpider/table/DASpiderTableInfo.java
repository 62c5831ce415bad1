/*
 * Table and column names shared by the table's SQL and the provider; the provider uses TABLE_NAME
 * as the path its URI matcher accepts.
 */
package com.gardebex.DASpider.table;

public interface DASpiderTableInfo {

	String TABLE_NAME = "DASpiderTable";
	
	/**
	 * The primary key column, whose autoincrement values order the records for removeAll.
	 */
	String ID = "_id";
	String MID = "mId";
	String DEVNAME = "devName";
	String OSVER = "osVer";
	String USERNAME = "userName";
	String SEX = "sex";
	String AGE = "age";
	String SCHOOL = "school";
	String GRADE = "grade";
	String GRADETYPE = "gradeType";
	String SUBJECTS = "subjects";
	String APPID = "appId";
	String APPVER = "appVer";
	String PACKAGENAME = "packageName";
	String MODULENAME = "moduleName";
	String EVTNAME = "evtName";
	String EVTYPE = "evtType";
	String TTIME = "tTime";
	String TVALUE ="tValue";
	String ACTIVITY = "activity";
	String USERID = "userId";
	String MODULEDETAIL = "moduleDetail";
	String FUNCTIONNAME = "functionName";
	String EXTEND = "extend";
}
