/*
 * Read-only lookup layer over the bundled personal database: each static method gets the shared
 * DatabaseManager, asks it for a Cursor, copies the rows into Strings, maps, or lists of Area and
 * School objects, and closes the cursor in a finally block. Exceptions from the query or from
 * reading rows are printed and swallowed, so callers never see an exception and get whatever was
 * collected before the failure, usually the empty default. A typical flow first resolves a
 * province to its per-province table name and then passes that name, with school and grade ids,
 * into the grade and subject lookups.
 */
package com.gardebex.personal.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DatabaseApi {
    public static final String TAG = "DatabaseApi";
    /**
     * File name handed to DatabaseManager.getInstance; because both DatabaseManager and
     * DatabaseHelper keep their first instance, the name only takes effect on the first call in
     * the process.
     */
    public static final String mDBName = "personal.s3db";
    
    /**
     * Finds the name of the per-province join table in personal_join_info. The loop keeps
     * overwriting, so with several matching rows the last one wins; with none, "" is returned, and
     * callers then splice that value into later SQL as a table name.
     */
    public static String getTableNameByProviceId(Context context, String proviceId){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        String tableName = "";
        Cursor tableNameCursor = null;
        try{
            tableNameCursor = mDatabaseManager.getTableNameCursorByProviceId(proviceId);
            if(null != tableNameCursor){
                while(tableNameCursor.moveToNext()){
                    tableName = tableNameCursor.getString(0);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Closing in finally releases the cursor even when reading throws, and the isClosed
            // check avoids a second close.
            if(null != tableNameCursor && !tableNameCursor.isClosed()){
                tableNameCursor.close();
            }
        }
        return tableName;
    }
    
    /**
     * Builds an id-to-name map of every grade. The query orders by sn and LinkedHashMap keeps
     * insertion order, so iteration follows sn; integer ids become string keys, e.g. resId 7
     * becomes key "7".
     */
    public static LinkedHashMap<String, String> getAllGradeMap(Context context){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        LinkedHashMap<String, String> gradeNameMap = new LinkedHashMap<String, String>();
        Cursor gradeMapCursor = null;
        try{
            gradeMapCursor = mDatabaseManager.getAllGradeMapCursor();
            if(null != gradeMapCursor){
                while(gradeMapCursor.moveToNext()){
                    gradeNameMap.put("" + gradeMapCursor.getInt(0), gradeMapCursor.getString(1));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != gradeMapCursor && !gradeMapCursor.isClosed()){
                gradeMapCursor.close();
            }
        }
        
        return gradeNameMap;
    }
    
    /**
     * Returns the grade's type column as a decimal string, e.g. type 2 gives "2". It returns ""
     * when the id matches nothing, and the last row wins when several match.
     */
    public static String getGradeTypeById(Context context, String gradeId){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        String gradeType = "";
        
        Cursor gradeTypeCursor = null;
        try{
            gradeTypeCursor = mDatabaseManager.getGradeTypeById(gradeId);
            if(null != gradeTypeCursor){
                while(gradeTypeCursor.moveToNext()){
                    gradeType = "" + gradeTypeCursor.getInt(0);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != gradeTypeCursor && !gradeTypeCursor.isClosed()){
                gradeTypeCursor.close();
            }
        }
        return gradeType;
    }
    
    /**
     * Same pattern as getAllGradeMap for subjects: keys are resId as text and order follows sn. A
     * repeated id overwrites the earlier name but keeps its first position.
     */
    public static LinkedHashMap<String, String> getAllSubjectMap(Context context){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        LinkedHashMap<String, String> SubjectNameMap = new LinkedHashMap<String, String>();
        Cursor subjectMapCursor = null;
        try{
            subjectMapCursor = mDatabaseManager.getAllSubjectMapCursor();
            if(null != subjectMapCursor){
                while(subjectMapCursor.moveToNext()){
                    SubjectNameMap.put("" + subjectMapCursor.getInt(0), subjectMapCursor.getString(1));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != subjectMapCursor && !subjectMapCursor.isClosed()){
                subjectMapCursor.close();
            }
        }
        
        return SubjectNameMap;
    }
    
    /**
     * Publisher id-to-name map in sn order, built the same way as the grade and subject maps.
     */
    public static LinkedHashMap<String, String> getAllPublisherMap(Context context){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        LinkedHashMap<String, String> publisherNameMap = new LinkedHashMap<String, String>();
        Cursor publisherMapCursor = null;
        try{
            publisherMapCursor = mDatabaseManager.getAllPublisherCursor();
            if(null != publisherMapCursor){
                while(publisherMapCursor.moveToNext()){
                    publisherNameMap.put("" + publisherMapCursor.getInt(0), publisherMapCursor.getString(1));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != publisherMapCursor && !publisherMapCursor.isClosed()){
                publisherMapCursor.close();
            }
        }
        
        return publisherNameMap;
    }
    
    /**
     * Grades of the given school type that the per-province table tableName lists for schoolId,
     * keyed by grade id. The map keeps the cursor's row order, and that query has no ORDER BY.
     */
    public static LinkedHashMap<String, String> getGradeNameList(Context context, String tableName, String schoolType, String schoolId){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        LinkedHashMap<String, String> gradeNameList = new LinkedHashMap<String, String>();
        Cursor gradeNameCursor = null;
        try{
            gradeNameCursor = mDatabaseManager.getGradeNameMapCursor(tableName, schoolType, schoolId);
            if(null != gradeNameCursor){
                while(gradeNameCursor.moveToNext()){
                    String gradeId = "" + gradeNameCursor.getInt(0);
                    String gradeName = gradeNameCursor.getString(1);
                    gradeNameList.put(gradeId, gradeName);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != gradeNameCursor && !gradeNameCursor.isClosed()){
                gradeNameCursor.close();
            }
        }
        
        return gradeNameList;
    }
    
    /**
     * Pairs subject names with publisher names for one school and grade by walking two separate
     * cursors in step, so the nth subject row is matched with the nth publisher row. The loop
     * stops when either cursor runs out, which drops the extra rows of the longer one. A repeated
     * subject name overwrites its earlier value in the map.
     */
    public static LinkedHashMap<String, String> getSubjectPressList(Context context, String tableName, String schoolId, String gradeId){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        LinkedHashMap<String, String> subjectNameList = new LinkedHashMap<String, String>();
        Cursor subjectNameCursor = null;
        Cursor pressNameCursor = null;
        try{
            Log.d("hello","enha2 good here");
            subjectNameCursor = mDatabaseManager.getSubjectNameListCursor(tableName, schoolId, gradeId);
            pressNameCursor = mDatabaseManager.getPressNameListCursor(tableName, schoolId, gradeId);
            Log.d("hello","enha2 select subjectCursor: " + subjectNameCursor.getCount());
            if(null != subjectNameCursor && null != pressNameCursor){
                while(subjectNameCursor.moveToNext() && pressNameCursor.moveToNext()){
                    String subjectName = subjectNameCursor.getString(0);
                    String pressId = pressNameCursor.getString(0);
                    subjectNameList.put(subjectName, pressId);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Each cursor is closed under its own null check, so a failure while opening the
            // second query still releases the first.
            if(null != subjectNameCursor){
                subjectNameCursor.close();
            }
            if(null != pressNameCursor){
                pressNameCursor.close();
            }
        }
        
        return subjectNameList;
    }
    
    /**
     * Lists provinces. Column 1, the province name, fills both name and simple name. Column 2, the
     * area type ("0" or "-1" per the query), is stored as the Area number, which is the form
     * getCityInfo takes as provinceType.
     */
    public static ArrayList<Area> getProvinceInfo(Context context){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        ArrayList<Area> provinceList = new ArrayList<Area>();
        Cursor proviceListCursor = null;
        try{
            proviceListCursor = mDatabaseManager.getProvinceListCursor();
            if(null != proviceListCursor){
                while(proviceListCursor.moveToNext()){
                    Area area = new Area();
                    area.setId(proviceListCursor.getString(0));
                    area.setName(proviceListCursor.getString(1));
                    area.setSimpleName(proviceListCursor.getString(1));
                    area.setNumber(proviceListCursor.getString(2));
                    provinceList.add(area);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != proviceListCursor && !proviceListCursor.isClosed()){
                proviceListCursor.close();
            }
        }
        
        return provinceList;
    }
    
    /**
     * Returns the children of an area; DatabaseManager.getCityListCursor picks the level from
     * provinceType. For types "2" and "3" that method returns a null cursor, and the null check
     * turns this into an empty list.
     */
    public static ArrayList<Area> getCityInfo(Context context, String proviceId, String provinceType){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        ArrayList<Area> cityList = new ArrayList<Area>();
        Cursor cityListCursor = null;
        try{
            cityListCursor = mDatabaseManager.getCityListCursor(proviceId, provinceType);
            if(null != cityListCursor){
                while(cityListCursor.moveToNext()){
                    Area area = new Area();
                    area.setId(cityListCursor.getString(0));
                    area.setName(cityListCursor.getString(1));
                    area.setSimpleName(cityListCursor.getString(1));
                    area.setNumber(cityListCursor.getString(2));
                    cityList.add(area);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != cityListCursor && !cityListCursor.isClosed()){
                cityListCursor.close();
            }
        }
        
        return cityList;
    }
    
    /**
     * Resolves a province, city or township name to its resId. It stays "-1" when nothing matches
     * or the lookup throws, and the last matching row wins.
     */
    public static String getAreaIdByName(Context context, String areaName, boolean isProvince){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        String areaId = "-1";
        Cursor areaIdCursor = null;
        try{
            areaIdCursor = mDatabaseManager.getAreaIdByName(areaName, isProvince);
            while(areaIdCursor.moveToNext()){
                areaId = areaIdCursor.getString(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != areaIdCursor && !areaIdCursor.isClosed()){
                areaIdCursor.close();
            }
        }
        
        return areaId;
    }
    
    /**
     * Resolves a school name to its resId, or "" when there is no match; with several rows the
     * last one wins.
     */
    public static String getSchoolIdByName(Context context, String schoolName){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        String schoolId = "";
        Cursor schoolIdCursor = null;
        try{
            schoolIdCursor = mDatabaseManager.getSchoolIdByName(schoolName);
            while(schoolIdCursor.moveToNext()){
                schoolId = schoolIdCursor.getString(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != schoolIdCursor && !schoolIdCursor.isClosed()){
                schoolIdCursor.close();
            }
        }
        
        return schoolId;
    }
    
    /**
     * Schools of one district for a school type. Each School's type is set to the requested types
     * value rather than read from the row, so schools matched through the extra type codes in
     * getSchoolListCursor still carry types.
     */
    public static ArrayList<School> getSchool(Context context, String areaId, String types){
        IDatabaseManager mDatabaseManager = DatabaseManager.getInstance(context, mDBName);
        ArrayList<School> schoolList = new ArrayList<School>();
        Cursor schoolListCursor = null;
        
        try{
            schoolListCursor = mDatabaseManager.getSchoolListCursor(areaId, types);
            if(null != schoolListCursor){
                while(schoolListCursor.moveToNext()){
                    School school = new School();
                    school.setId(schoolListCursor.getString(0));
                    school.setName(schoolListCursor.getString(1));
                    school.setAreaId(schoolListCursor.getString(2));
                    school.setType(types);
                    schoolList.add(school);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != schoolListCursor && !schoolListCursor.isClosed()){
                schoolListCursor.close();
            }
        }
        
        return schoolList;
    }
}
