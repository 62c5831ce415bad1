/*
 * Answers lookups for provinces, cities, schools, grades, subjects and publishers, mostly by
 * passing the call to DatabaseApi and partly from lists built in code. Area and school lookups
 * check isNetwork first. isNetwork returns false on every path, so these lookups reach
 * DatabaseApi. Grade names come from fixed id-to-name maps chosen by school type.
 * getSubjectPressList combines both sources: the grade's type and id fix the list of subjects,
 * then each subject's publisher comes from the province table or a default. Every member is static
 * and no state is kept between calls.
 */
package com.gardebex.personal.database;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * <b>功能描述：<b/><br>----从本地数据库获取数据<br>
 **/
public class GetDataApi {

	/**
	 * Same text as the fallback publisher written in getSubjectPressList.
	 */
	public static final String RENMING_PUBLISHER = "人民教育出版社";
	
	public static final String TAG = "GetDataApi";
	
	public static ArrayList<Area> getProvinceInfo(Context context){
		ArrayList<Area> areaList;
		// isNetwork returns false, so in this method and the two below the empty-list branch is
		// not taken and the result comes from DatabaseApi.
		if(isNetwork(context)){
			areaList = new ArrayList<Area>();
		}
		else{
			areaList = DatabaseApi.getProvinceInfo(context);
		}
		return areaList;
	}
	
	public static ArrayList<Area> getCityInfo(Context context, String provinceId, String dbTableName){
		ArrayList<Area> areaList;
		if(isNetwork(context)){
			areaList = new ArrayList<Area>();
		}
		else{
			areaList =DatabaseApi.getCityInfo(context, provinceId, dbTableName);
		}
		return areaList;
	}
	
	public static ArrayList<School> getSchool(Context context, String areaId, String dbTableName){
		ArrayList<School> schoolList;
		if(isNetwork(context)){
			schoolList = new ArrayList<School>();
		}
		else{
			schoolList = DatabaseApi.getSchool(context, areaId, dbTableName);
		}
		return schoolList;
	}
	
	public static LinkedHashMap<String, String> getAllGradeMap(Context context){
		return DatabaseApi.getAllGradeMap(context);
	}
	
	/**
	 * Reverse lookup over the name map: returns the key of the first entry whose name equals
	 * gradeName. Returns null when no entry matches, which includes a null gradeName.
	 */
	public static String getGradeId(Context context, String gradeName){
		String gradeId = null;
		HashMap<String, String> gradeList = getAllGradeMap(context);
		
		Set<String> keySet = gradeList.keySet();
		Iterator<String> iter = keySet.iterator();
		while(iter.hasNext()){
			String key = iter.next();
			String grade = gradeList.get(key);
			if(grade != null && grade.equals(gradeName)){
				gradeId =  key;
				break;
			}
		}
		return gradeId;
	}
	
	public static LinkedHashMap<String, String> getAllSubjectMap(Context context){
		return DatabaseApi.getAllSubjectMap(context);
	}
	
	public static LinkedHashMap<String, String> getAllPublisherMap(Context context){
		return DatabaseApi.getAllPublisherMap(context);
	}
	
	/**
	 * Only schoolType affects the result; provinceId and schoolId are ignored, and the isNetwork
	 * result is discarded.
	 */
	public static LinkedHashMap<String, String> getGradeNameList(Context context, String provinceId, String schoolType, String schoolId){
		isNetwork(context);
		return getGradeNameMapBySchoolType(context, schoolType);
	}
	
	public static LinkedHashMap<String, String> getSubjectPressList(Context context, String provinceId, String schoolId, String gradeId){
		
		LinkedHashMap<String, String> pressList = new LinkedHashMap<String, String>();    /***科目/出版社信息***/
		LinkedHashMap<String, String> tempList = null;
		if(!isNetwork(context)){
			// Publisher names come from the province's own table, whose name is looked up from
			// provinceId first.
			String tName = DatabaseApi.getTableNameByProviceId(context, provinceId);
			tempList = DatabaseApi.getSubjectPressList(context, tName, schoolId, gradeId);
			System.out.println("enha map: " + tempList.size());
			
			// The key and value lists are built only for the console trace and are not used
			// afterwards.
			ArrayList<String> keyList = convertKeyToListFromMap(tempList);
			for(String string : keyList)
				System.out.println("enha get key: " + string);
			
			ArrayList<String> vList = convertValueToListFromMap(tempList); //获得出版社信息
			for(String string : vList)
				System.out.println("enha get press: " + string);
		}
		else{
			tempList = new LinkedHashMap<String, String>();
		}
		
		// The database does not decide which subjects appear. The grade's type picks the primary
		// or senior list, and the grade id trims it.
		String gradeType = DatabaseApi.getGradeTypeById(context, gradeId);
		ArrayList<String> subjectList = getSubjectList(context, gradeType, gradeId);
		int size = subjectList.size();
		for(int i = 0; i < size; i++){
			String subject = subjectList.get(i);
			// A missing subject and a null stored value both fall back to the default publisher,
			// so every value in pressList is non-null. Entries keep the subject list's order.
			// Example: gradeId 7 with a non-primary type gives eight subjects, each mapped to the
			// table's publisher or the default.
			String publisher = tempList.get(subject);
			if(publisher == null){
				publisher = "人民教育出版社";
			}
			pressList.put(subject, publisher);
		}
		return pressList;
	}
	
	public static String getPublisherNameByFilter(Context context, String provinceId, String schoolId, String gradeId, String subject){
		String publisherName = null;
		if(subject == null)
			return null;
		HashMap<String,String> result = getSubjectPressList(context, provinceId, schoolId, gradeId);
		// Every listed subject has a publisher, so null here means the subject is not in that
		// grade's subject list.
		publisherName = result.get(subject);
		return publisherName;
	}
	
	/**
	 * The list is built fresh on each call, so these removals never carry over to other calls.
	 * Type "1" gives the four primary subjects, minus 科学 for grade ids 1 and 2. Any other type,
	 * null included, gives the ten-subject list, minus 物理 and 化学 for grade 7 and minus 化学 for
	 * grade 8.
	 */
	private static ArrayList<String> getSubjectList(Context context, String gradeType, String gradeId){
		ArrayList<String> subjectList;
		if("1".equals(gradeType)){
			subjectList = getPrimarySubjectList();
			if("1".equals(gradeId)||
					"2".equals(gradeId)){
				subjectList.remove("科学");
			}
		}
		else {
			subjectList = getSeniorSubjectList();
			if("7".equals(gradeId)){
				subjectList.remove("物理");
				subjectList.remove("化学");
			}
			else if("8".equals(gradeId)){
				subjectList.remove("化学");
			}
		}
		return subjectList;
	}
	
	public static String getAreaIdByName(Context context, String areaName, boolean isProvince){
		return DatabaseApi.getAreaIdByName(context, areaName, isProvince);
	}
	
	public static String getSchoolIdByName(Context context, String schoolName){
		return DatabaseApi.getSchoolIdByName(context, schoolName);
	}
	
	/**
	 * Looks up the connectivity service and discards the active network info. flag is never set,
	 * so false is returned whether or not the lookup throws.
	 */
	public static boolean isNetwork(Context context) {
		boolean flag = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			cwjManager.getActiveNetworkInfo();
		} catch (Exception e) {
			return flag;
		}
		return flag;
	}
	
	
	/**
	 * Copies the keys in the map's iteration order, and returns null for a null map.
	 * convertValueToListFromMap walks keySet the same way, so for an unchanged map index i in both
	 * lists belongs to the same entry.
	 */
	public static ArrayList<String> convertKeyToListFromMap(HashMap<String, String> map){
		ArrayList<String> keyList = null;
		if(map == null){
			return null;
		}
        Set<String> keySet = map.keySet();
        keyList = new ArrayList<String>();
        Iterator<String> iter = keySet.iterator();
        while(iter.hasNext()){
        	String key = iter.next();
        	keyList.add(key);
        }
        return keyList;
	}
	
	public static ArrayList<String> convertValueToListFromMap(HashMap<String, String> map){
		ArrayList<String> valueList = null;
		if(map == null){
			return null;
		}
        Set<String> keySet = map.keySet();
        valueList = new ArrayList<String>();
        Iterator<String> iter = keySet.iterator();
        while(iter.hasNext()){
        	String key = iter.next();
        	valueList.add(map.get(key));
        }
        return valueList;
	}
	
	public static ArrayList<String> getPrimarySubjectList(){
		ArrayList<String> primaryList = new ArrayList<String>();
		primaryList.add("语文");
		primaryList.add("数学");
		primaryList.add("英语");
		primaryList.add("科学");
		return primaryList;
	}
	
	public static ArrayList<String> getSeniorSubjectList(){
		ArrayList<String> primaryList = new ArrayList<String>();
		primaryList.add("语文");
		primaryList.add("数学");
		primaryList.add("英语");
		primaryList.add("物理");
		primaryList.add("科学");
		primaryList.add("化学");
		primaryList.add("生物");
		primaryList.add("历史");
		primaryList.add("地理");
		primaryList.add("政治");
		return primaryList;
	}

    /**
     * Type "1" is primary, "2" junior and "4" senior. Any other value, including null and "3",
     * gets the combined junior and senior map.
     */
    public static LinkedHashMap<String , String> getGradeNameMapBySchoolType(Context context, String schoolType){
        if("1".equals(schoolType)){
            return getPrimaryGrade(context);
        }else if("2".equals(schoolType)){
            return getJuniorGrade(context);
        }else if("4".equals(schoolType)){
            return getSeniorGrade(context);
        }else{
            return getJuniorSeniorGrade(context);
        }
    }

    /**
     * Appends the senior entries after the junior ones by pairing index i of the matching key and
     * value lists. No key occurs in both maps, so the result has 4 + 9 = 13 entries, with ids 7,
     * 8, 9 and 20 first.
     */
    public static LinkedHashMap<String, String> getJuniorSeniorGrade(Context context) {
        LinkedHashMap<String , String> map = getJuniorGrade(context);
        LinkedHashMap<String , String> map1 = getSeniorGrade(context);
        ArrayList<String> idList = convertKeyToListFromMap(map1);
        ArrayList<String> valueList = convertValueToListFromMap(map1);
        int size = idList.size();
        for( int i = 0; i< size; i++){
            map.put(idList.get(i), valueList.get(i));
        }
        return map;
    }

    /**
     * Each grade map ignores context and is a new LinkedHashMap on every call, so
     * getJuniorSeniorGrade can add to the junior map without changing later results. Insertion
     * order is the order callers get.
     */
    public static LinkedHashMap<String , String> getPrimaryGrade(Context context){
        LinkedHashMap<String, String> gradeMap = new  LinkedHashMap<String, String>();
        gradeMap.put("1", "一年级");
        gradeMap.put("2", "二年级");
        gradeMap.put("3", "三年级");
        gradeMap.put("4", "四年级");
        gradeMap.put("5", "五年级");
        gradeMap.put("6", "六年级");
        return gradeMap;
    }
    public static LinkedHashMap<String , String> getJuniorGrade(Context context){
        LinkedHashMap<String, String> gradeMap = new  LinkedHashMap<String, String>();
        gradeMap.put("7", "七年级");
        gradeMap.put("8", "八年级");
        gradeMap.put("9", "九年级");
        gradeMap.put("20", "六年级(五四制)");
        return gradeMap;
    }
    public static LinkedHashMap<String , String> getSeniorGrade(Context context){
        LinkedHashMap<String, String> gradeMap = new  LinkedHashMap<String, String>();
        gradeMap.put("10", "高中一年级");
        gradeMap.put("11", "高中二年级");
        gradeMap.put("12", "高中三年级");
        gradeMap.put("13", "高中必修1");
        gradeMap.put("14", "高中必修2");
        gradeMap.put("15", "高中必修3");
        gradeMap.put("16", "高中必修4");
        gradeMap.put("17", "高中必修5");
        gradeMap.put("18", "高中必修");
        return gradeMap;

    }

}
