/*
 * Reads a user profile and per-subject textbook press choices from the content provider at
 * AUTHORITY, and opens the profile edit screen in PERSONAL_PACKAGE_NAME. InfoColumns and
 * PressColumns hold the URIs, column names and projections for the info and press data. Every
 * reader opens a cursor, copies rows into a map, list or string, catches any exception and prints
 * its stack trace, and closes the cursor in finally. A failed query therefore never propagates;
 * callers get an empty collection, an empty string, null, false or "0". Readers that return one
 * value keep the value from the last row, so with several rows the last one wins.
 */
package com.gardebex.DASpider.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PersonalInfo {
	
	/**
	 * Authority from which every CONTENT_URI below is built.
	 */
	public static final String AUTHORITY = "com.bbk.personal.content.MyContentProvider";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.bbk.personal";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.bbk.personal";
    public static final String PERSONAL_PACKAGE_NAME = "com.bbk.personal";
    public static final String PERSONAL_EDIT_INFO_ACTIVITY = "com.bbk.personal.EditUserInfoActivity";

    /**
     * Opens the edit activity by explicit component; startActivity throws
     * ActivityNotFoundException when no such component is installed.
     */
    public static void jumpToEditInfoPage(Context context) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(PERSONAL_PACKAGE_NAME,
                PERSONAL_EDIT_INFO_ACTIVITY);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public final static class InfoColumns implements BaseColumns{
    	/**
    	 * Queries use this URI, whose path segment is "infos"; TABLE_NAME is not used by any shown
    	 * query.
    	 */
    	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/infos");
    	public static final String TABLE_NAME = "info";
    	public static final String ID = "_id";
    	public static final String NAME = "name";
    	public static final String SAY="personalSays";
    	public static final String USER = "user";
    	public static final String AGE = "age";
    	public static final String SEX = "sex";
    	public static final String AREA = "area";
    	public static final String AREAID = "areaID";
    	public static final String TYPE = "type";
    	public static final String SCHOOL = "school";
    	public static final String SCHOOL_ID = "school_id";
    	public static final String GRADE = "grade";
    	public static final String USERNUMBER = "user_number";
    	public static final String USERS_IMG = "imageURI";
    	public static final String USERS_IMG_FROM= "imageFrom";
    	public static final String USERS_IMG_FILE= "imageFile";
    	public static final String IS_GRADE_CHANGED = "isGradeChanged";
    	public static final String PHONE = "phone";
    	public static final String IS_REGISTERED = "isRegistered";
    	public static final String PROVINCE_ID = "province_id";
    	/**
    	 * Projection shared by getInfoContent and getCurrentSchoolType; it leaves out SCHOOL_ID
    	 * and PROVINCE_ID.
    	 */
    	public static final String[] QUERY = new String []{ID,NAME,
			USER,AGE,SEX,AREA,
			AREAID,TYPE,SCHOOL,
			GRADE,USERNUMBER,
			USERS_IMG,USERS_IMG_FROM,USERS_IMG_FILE,
			IS_GRADE_CHANGED, IS_REGISTERED, PHONE,SAY
    	};
    }
    
    public static final class PressColumns implements BaseColumns {
    	/**
    	 * Press table: one row per subject, pairing a subject name with a press name and a changed
    	 * flag.
    	 */
    	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/presses");
    	public static final String TABLE_NAME="press";
    	public static final String ID = "_id";
    	public static final String BNAME = "subjectName";
    	public static final String PNAME = "pressName";
    	public static final String IS_PRESS_CHANGED = "isPressChanged";
    	/**
    	 * Projection used only by getPressContent; other press readers request one column or pass
    	 * null for all columns.
    	 */
    	public static final String[] QUERY = new String []{ID, BNAME, PNAME, IS_PRESS_CHANGED};
    }


    
    /**
     * Returns one profile as a map keyed by InfoColumns names, falling back to built-in defaults
     * when the table has no rows.
     */
    public static HashMap<String,String> getInfoContent(Context context){
    	Cursor cursor = null;
    	HashMap<String,String> map = new HashMap<String,String>();
    	try {
    		cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, InfoColumns.QUERY, null, null, null);
    		if(cursor != null) {
				// An empty table selects defaults by the system setting "junior_mark": 0, or the
				// setting being absent because 0 is the fallback, picks the junior middle school
				// profile, and any other value picks the primary school profile.
				if(cursor.getCount() == 0) {
					int markValue = Settings.System.getInt(
							context.getContentResolver(),
							"junior_mark", 0);
					if(markValue == 0) { // 初中
						// The ID is the device serial plus a fixed suffix, for example serial
						// ABC123 gives ABC123_1; the primary branch uses _2.
						map.put(InfoColumns.ID, Build.SERIAL + "_1");
						map.put(InfoColumns.NAME, "布丁");
						map.put(InfoColumns.USER, "布丁");
						map.put(InfoColumns.AGE, "");
						map.put(InfoColumns.SEX, "");
						map.put(InfoColumns.AREA, "");
						map.put(InfoColumns.TYPE, "初中(中学)");
						map.put(InfoColumns.SCHOOL, "");
						map.put(InfoColumns.GRADE, "七年级");
						map.put(InfoColumns.AREAID, "");
						map.put(InfoColumns.PHONE, "");
						map.put(InfoColumns.SAY, "");
						map.put(InfoColumns.USERNUMBER, "");
					} else { // 小学
						map.put(InfoColumns.ID, Build.SERIAL + "_2");
						map.put(InfoColumns.NAME, "小布");
						map.put(InfoColumns.USER, "小布");
						map.put(InfoColumns.AGE, "");
						map.put(InfoColumns.SEX, "");
						map.put(InfoColumns.AREA, "");
						map.put(InfoColumns.TYPE, "小学");
						map.put(InfoColumns.SCHOOL, "");
						map.put(InfoColumns.GRADE, "一年级");
						map.put(InfoColumns.AREAID, "");
						map.put(InfoColumns.PHONE, "");
						map.put(InfoColumns.SAY, "");
						map.put(InfoColumns.USERNUMBER, "");
					}
				}

		    	// Each row overwrites the same keys, so only the last row remains; the image,
		    	// registration and grade-changed columns are fetched but not copied. Example:
		    	// serial ABC123 and row _id 7 give ID ABC123_7.
		    	while(cursor.moveToNext()){
		    		String id = Build.SERIAL + "_" + cursor.getString(cursor.getColumnIndex(InfoColumns.ID));
		    		String name = cursor.getString(cursor.getColumnIndex(InfoColumns.NAME));
		    		String user = cursor.getString(cursor.getColumnIndex(InfoColumns.USER));
		    		String age = cursor.getString(cursor.getColumnIndex(InfoColumns.AGE));
		    		String sex = cursor.getString(cursor.getColumnIndex(InfoColumns.SEX));
		    		String area = cursor.getString(cursor.getColumnIndex(InfoColumns.AREA));
		    		String type = cursor.getString(cursor.getColumnIndex(InfoColumns.TYPE));
		    		String school = cursor.getString(cursor.getColumnIndex(InfoColumns.SCHOOL));
		    		String grade = cursor.getString(cursor.getColumnIndex(InfoColumns.GRADE));
		    		String areaID = cursor.getString(cursor.getColumnIndex(InfoColumns.AREAID));
		        	String phone = cursor.getString(cursor.getColumnIndex(InfoColumns.PHONE));
		        	String personalSays = cursor.getString(cursor.getColumnIndex(InfoColumns.SAY));
		        	String user_number = cursor.getString(cursor.getColumnIndex(InfoColumns.USERNUMBER));
		    		map.put(InfoColumns.ID, id);
		    		map.put(InfoColumns.NAME, name);
		    		map.put(InfoColumns.USER, user);
		    		map.put(InfoColumns.AGE, age);
		    		map.put(InfoColumns.SEX, sex);
		    		map.put(InfoColumns.AREA, area);
		    		map.put(InfoColumns.TYPE, type);
		    		map.put(InfoColumns.SCHOOL, school);
		    		map.put(InfoColumns.GRADE, grade);
		    		map.put(InfoColumns.AREAID, areaID);
		    		map.put(InfoColumns.PHONE, phone);
		    		map.put(InfoColumns.SAY, personalSays);
		    		map.put(InfoColumns.USERNUMBER, user_number);
		    	}
    		}
    	}
    	catch(Exception e) {
    		// If reading fails partway, the keys put before the failure are still returned.
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return map;
    }
    
    
    
    /**
     * Maps subject name to press name in row order; a repeated subject keeps its first position
     * but takes the later press name.
     */
    public static LinkedHashMap<String, String> getUserSubjectPress (Context context) {
    	Cursor cursor = null;
    	LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
    	try {
    		// A null projection fetches every column of the press table.
    		cursor = context.getContentResolver().query(PressColumns.CONTENT_URI, null, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) { 
		    		String bName = cursor.getString(cursor.getColumnIndex(PressColumns.BNAME));
			    	String pName = cursor.getString(cursor.getColumnIndex(PressColumns.PNAME));
			    	dataMap.put(bName, pName);
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}

    	return dataMap;
    }

    /**
     * Returns the TYPE of the last row, or an empty string when there are no rows or the query
     * fails.
     */
    public static String getCurrentSchoolType(Context context) {
    	Cursor cursor = null;
    	String type = "";
    	try {
    		cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, InfoColumns.QUERY, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
		    		type = cursor.getString(cursor.getColumnIndex(InfoColumns.TYPE));
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return type;
    }
    
    /**
     * True only when the last row's IS_REGISTERED is exactly "1"; values such as "true" or "0", no
     * rows, or a failed query give false.
     */
    public static boolean isUserRegistered(Context context) {
    	Cursor cursor = null;
    	String isRegistered = null;
    	boolean isRegistedBool = false;
    	try {
    		cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, new String[]{InfoColumns.IS_REGISTERED}, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
		    		isRegistered = cursor.getString(cursor.getColumnIndex(InfoColumns.IS_REGISTERED));
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	
    	if(isRegistered != null && isRegistered.equals("1")) {
    		isRegistedBool = true;
    	}
    	return isRegistedBool;
    }
    
    // 获得用户年级。
    public static String getCurrentGrade(Context context) {
    	Cursor cursor = null;
    	String grade = null ;
    	try {
    		cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, new String[]{InfoColumns.GRADE}, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
		    		grade = cursor.getString(cursor.getColumnIndex(InfoColumns.GRADE));
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}    	
    	return grade;
    }
    
    /**
     * Returns one map per press row in cursor order, with a null changed flag stored as "0"; the
     * row count and both names are logged for each row.
     */
    public static ArrayList<HashMap<String,String>> getPressContent(Context context){
    	Cursor cursor = null;
    	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
    	try {
    		cursor = context.getContentResolver().query(PressColumns.CONTENT_URI, PressColumns.QUERY, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()){
		    		HashMap<String,String> map = new HashMap<String,String>();
		    		String subjectname = cursor.getString(cursor.getColumnIndex(PressColumns.BNAME));
		    		String pressname = cursor.getString(cursor.getColumnIndex(PressColumns.PNAME));
		    		String isChanged = cursor.getString(cursor.getColumnIndex(PressColumns.IS_PRESS_CHANGED));
		    		
		    		map.put(PressColumns.BNAME, subjectname);
		    		map.put(PressColumns.PNAME, pressname);
		    		if(isChanged == null) {
		    			isChanged = "0";
		    		}
		    		map.put(PressColumns.IS_PRESS_CHANGED, isChanged);
		    		
		    		list.add(map);
		    		Log.e("---IndexActivity-----", cursor.getCount()+"---ContentProvider------"+subjectname);
		    		Log.e("---IndexActivity-----", cursor.getCount()+"---ContentProvider------"+pressname);
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return list;
    }
    
    // 返回"1"表示年级已修改，否则返回"0"。
    public static String isGradeChanged(Context context) {
    	// Normalised below: null, "0" and any other value such as "2" all become "0", so callers
    	// only see "1" or "0".
    	Cursor cursor = null;
    	// 年级是否被修改过
    	String isChanged = null;
    	try {
    		cursor = context.getContentResolver().query(InfoColumns.CONTENT_URI, new String[]{InfoColumns.IS_GRADE_CHANGED}, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
					isChanged = cursor.getString(cursor.getColumnIndex(InfoColumns.IS_GRADE_CHANGED));
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	
    	if(isChanged == null) {
    		isChanged = "0";
    	} else if(isChanged.equals("1")){
    		isChanged = "1";
    	} else {
    		isChanged = "0";
    		}
    	return isChanged;
    }

    /**
     * Subject names in row order, keeping duplicates and nulls; this and the next two readers each
     * run their own query, so the lists line up only if the table does not change between calls.
     */
    public static ArrayList<String> getSubjectsFromPress (Context context) {
    	Cursor cursor = null;
    	ArrayList<String> subjList = new ArrayList<String>();
    	try {
    		cursor = context.getContentResolver().query(PressColumns.CONTENT_URI, new String[]{PressColumns.BNAME}, null, null, null);
    		if(cursor != null) {
	    		while(cursor.moveToNext()) {
			    	String subj = cursor.getString(cursor.getColumnIndex(PressColumns.BNAME));
			    	subjList.add(subj);
	    		}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	
    	return subjList;
    }


    /**
     * Press names in row order, keeping duplicates and nulls as stored.
     */
    public static ArrayList<String> getPressNames (Context context) {
    	Cursor cursor = null;
    	ArrayList<String> list = new ArrayList<String>();
    	try{
    		cursor = context.getContentResolver().query(PressColumns.CONTENT_URI, new String[]{PressColumns.PNAME}, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
		    		String pressname = cursor.getString(cursor.getColumnIndex(PressColumns.PNAME));
		    		list.add(pressname);
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    
    	return list;
    }    

    /**
     * Changed flags in row order, with null stored as "0", so the list has one entry per row.
     */
    public static ArrayList<String> getIsPressChangedList (Context context) {
    	Cursor cursor = null;
    	ArrayList<String> list = new ArrayList<String>();
    	try {
    		cursor = context.getContentResolver().query(PressColumns.CONTENT_URI, new String[]{PressColumns.IS_PRESS_CHANGED}, null, null, null);
    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
		    		String isPressChange = cursor.getString(cursor.getColumnIndex(PressColumns.IS_PRESS_CHANGED));
		    		if(isPressChange == null) {
		    			isPressChange = "0";
		    		}
		    		list.add(isPressChange);
		    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return list;
    }

    /**
     * Produces the same per-row maps as getPressContent but queries every column; the local named
     * isGradeChanged actually holds IS_PRESS_CHANGED.
     */
    public static List<HashMap<String, String>> getCurrentUserPressData (Context context) {
    	Cursor cursor = null;
    	ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
    	try {
    		cursor = context.getContentResolver().query(PressColumns.CONTENT_URI, null, null, null, null);
    		if(cursor != null) {
    	    	while(cursor.moveToNext()) {
    	    		HashMap<String,String> map = new HashMap<String,String>();
    	    		String bName = cursor.getString(cursor.getColumnIndex(PressColumns.BNAME));
    		    	String pName = cursor.getString(cursor.getColumnIndex(PressColumns.PNAME));
    		    	String isGradeChanged = cursor.getString(cursor.getColumnIndex(PressColumns.IS_PRESS_CHANGED));
    		    	if(isGradeChanged == null) {
    		    		isGradeChanged = "0";
    		    	}
    		    	map.put(PressColumns.BNAME, bName);
    		    	map.put(PressColumns.PNAME, pName);
    		    	map.put(PressColumns.IS_PRESS_CHANGED, isGradeChanged);
    		    	mapList.add(map);
    	    	}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return mapList;
    }
}
