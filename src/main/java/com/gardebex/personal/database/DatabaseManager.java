/*
 * Builds the SQL for every lookup and runs it on the single shared DatabaseHelper, returning the
 * open Cursor for the caller to read and close. Fixed table names are constants; the per-province
 * table name arrives as a parameter and is concatenated into the SQL text, because SQLite
 * placeholders cannot stand for identifiers, while ids and names are bound as ? arguments. Each
 * query calls getReadableDatabase again, which in DatabaseHelper opens the first database copy it
 * finds.
 */
package com.gardebex.personal.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class DatabaseManager implements IDatabaseManager{
    /**
     * Static and assigned only while still null, so the context and name from the first
     * construction are kept for all queries.
     */
    private static DatabaseHelper mHelper;
    private static final String TAG = "DatabaseManager";
    
    private static final String PERSONAL_GRADE = "personal_grade";
    private static final String PERSONAL_SUBJECT = "personal_subject";
    private static final String PERSONAL_PUBLISHER = "personal_publisher";
    private static final String PERSONAL_JOIN_INFO = "personal_join_info";
    private static final String PERSONAL_AREA = "Personal_district";
    private static final String PERSONAL_SCHOOL = "personal_school";
    
    /**
     * Cached singleton returned by getInstance; once it is set, later context and dbName arguments
     * are ignored.
     */
    public static IDatabaseManager mDataManager;
    
    private DatabaseManager(Context context, String dbName){
        if(null == mHelper){
            mHelper = DatabaseHelper.getInstance(context, dbName);
        }
    }
    
    private DatabaseManager(){
        
    }
    
    public static IDatabaseManager getInstance(Context context, String dbName){
        if(null == mDataManager){
            mDataManager = new DatabaseManager(context, dbName);
        }
        return mDataManager;
    }
    
    @Override
    public Cursor getTableNameCursorByProviceId(String proviceId){
        String sql = "select " + DatabaseCommonUtils.TABLE_NAME + " from " + PERSONAL_JOIN_INFO + " where provinceResId=?";
        String[] selectionArgs = {proviceId};
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getGradeNameMapCursor(String tableName, String schoolType, String schoolId){
        // Keeps only grades of the given type whose resId the per-province table lists for this
        // school.
        String sql = "select resId, name from " + PERSONAL_GRADE + " where type = ? and resId in (select gradeResId from " + tableName + " where schoolResId = ? )";
        String[] selectionArgs = new String[]{schoolType, schoolId};
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getGradeTypeById(String gradeId){
        Log.d(TAG, "locate gradeId******************************: " + gradeId);
        String sql = "select type from " + PERSONAL_GRADE + " where resId=?";
        String[] selectionArgs = new String[]{gradeId};
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getSubjectPublisherMapCursor(String tableName, String schoolId, String gradeId){
        // Raw subject and publisher id pairs from the per-province table for one school and grade.
        String sql = "select subjectResId, publisherResId from " + tableName + " where schoolResId = ? and gradeResId = ?";
        String[] selectionArgs = new String[]{schoolId, gradeId};
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getSubjectNameListCursor(String tableName, String schoolId, String gradeId){
        Log.d(TAG, "locate schoolId getSubjectNameListCursor************: " + schoolId);
        Log.d(TAG, "locate gradeId getSubjectNameListCursor************: " + gradeId);
        // Ids are trimmed before binding, so surrounding whitespace from callers does not stop the
        // text comparison from matching.
        schoolId = schoolId.trim();
        gradeId = gradeId.trim();
        String[] selectionArgs = new String[]{schoolId, gradeId};
        // Subject names come out in sn order, and the IN subquery yields each subject at most once
        // however many table rows reference it.
        String sql = "select name from " + PERSONAL_SUBJECT + " where resId in (select subjectResId from " + tableName + " where schoolResId = ? and gradeResId = ?) order by sn";
        Log.d(TAG, "enha2 schoolId2: " + schoolId);
        Log.d(TAG, "enha2 gradeId: " + gradeId);
        Log.d(TAG, "enha2 sqlCommand: " + sql);
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getPressNameListCursor(String tableName, String schoolId, String gradeId){
        schoolId = schoolId.trim();
        gradeId = gradeId.trim();
        String[] selectionArgs = new String[]{schoolId, gradeId};
        // Joins the publisher table to the per-province table on its publisherResID column. It has
        // no ORDER BY and returns one row per matching table row; DatabaseApi.getSubjectPressList
        // pairs these rows by position with the subject rows.
        String sql = "select " + PERSONAL_PUBLISHER + ".name from " + PERSONAL_PUBLISHER + "," + tableName + " where " + PERSONAL_PUBLISHER + ".resId=" + tableName + "." + DatabaseCommonUtils.PUBLISHER_RES_ID + " and schoolResId = ? and gradeResId = ?";
        Log.d(TAG, "enha press schoolId2: " + schoolId);
        Log.d(TAG, "enha press gradeId: " + gradeId);
        Log.d(TAG, "enha press sqlCommand: " + sql);
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getAllGradeMapCursor(){
        // The full grade, subject and publisher listings all order by sn, and that order is what
        // DatabaseApi's LinkedHashMaps preserve.
        String sql = "select resId, name from " + PERSONAL_GRADE + " order by sn";
        return mHelper.getReadableDatabase().rawQuery(sql, null);
    }
    
    @Override
    public Cursor getAllSubjectMapCursor(){
        String sql = "select resId, name from " + PERSONAL_SUBJECT + " order by sn";
        return mHelper.getReadableDatabase().rawQuery(sql, null);
    }
    
    @Override
    public Cursor getAllPublisherCursor(){
        String sql = "select resId, name from " + PERSONAL_PUBLISHER + " order by sn";
        return mHelper.getReadableDatabase().rawQuery(sql, null);
    }
    
    @Override
    public Cursor getProvinceListCursor(){
        // Province rows are those whose type is "0" or "-1"; the third column hands that type back
        // to the caller.
        String sql = "select resId, province, type from " + PERSONAL_AREA + " where type=? OR type=?";
        String selectionArgs[]={
                "0","-1"
            };
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getCityListCursor(String proviceId, String type){
        Cursor cursor = null;
        String sql= null;
        String selectionArgs[] = null;
        // The parent's type picks the level. "-1" keeps type "3" rows sharing the first three
        // resId characters. "0" keeps type "1" or "3" rows with that prefix. "1" switches to
        // township names of type "2" sharing the first five characters; e.g. proviceId "12345678"
        // with type "1" binds "12345" and "2".
        if(type.equals("-1")){
            sql = "select resId, city, type from " + PERSONAL_AREA + " where substr(resId,1,3)=? AND type=?";
            selectionArgs = new String[]{
                proviceId.substring(0,3),
                "3"
            };
        }else if(type.equals("0")){
            sql = "select resId, city, type from " + PERSONAL_AREA + " where (substr(resId,1,3)=? AND type=?) OR  (substr(resId,1,3)=? AND type=?)";
            selectionArgs = new String[]{
                proviceId.substring(0,3),
                "1",
                proviceId.substring(0,3),
                "3"
            };
        }else if(type.equals("1")){
            sql = "select resId, township, type from " + PERSONAL_AREA +" where substr(resId,1,5)=? AND type=?";
            selectionArgs = new String[]{
                proviceId.substring(0,5),
                "2"
            };
        }else if(type.equals("2")){
            // Types "2" and "3" have no child query and return a null cursor, which callers must
            // check before reading.
            return cursor;
        }else if(type.equals("3")){
            return cursor;
        }
        cursor = mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        return cursor;
    }
    
    @Override
    public Cursor getSchoolListCursor(String areaId, String type){
        // The requested type is always matched, plus extra codes: "3" and "7" by default, "3", "6"
        // and "7" for type "2", and "6" and "7" for type "4". Every variant sorts by schoolName
        // ascending.
        String sql = "select resId, schoolName, districtResId from " + PERSONAL_SCHOOL + " where districtResId=?  and( type =? or type=? or type=?)order by schoolName ASC";
        String[] selectionArgs={
                areaId,
                type,
                "3",
                "7"
        };
        if(type.equals("2")){
            sql = "select resId, schoolName, districtResId from " + PERSONAL_SCHOOL + " where districtResId=? AND( type=? OR type=? or type=? or type=?) order by schoolName ASC";
            selectionArgs = new String[]{
                    areaId,
                    type,
                    "3",
                    "6",
                    "7"
            };
        }else if(type.equals("4")){
            sql = "select resId, schoolName, districtResId from " + PERSONAL_SCHOOL + " where districtResId=? AND( type=? OR type=? or type=?) order by schoolName ASC";
            selectionArgs = new String[]{
                    areaId,
                    type,
                    "6",
                    "7"
            };
        }
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    
    @Override
    public Cursor getAreaIdByName(String name, boolean isProvince){
        String sqlCommand;
        Cursor areaIdCursor;
        // The name is trimmed once and bound to whichever query runs.
        String[] selectionArgs = new String[]{name.trim()};
        if(isProvince){
            sqlCommand = "select resId from " + PERSONAL_AREA + " where province = ? and (type = '0' or type = '-1')";
            Log.d(TAG, "select provice id sqlCommand: " + sqlCommand);
            areaIdCursor = mHelper.getReadableDatabase().rawQuery(sqlCommand, selectionArgs);
        }else {
            // City names are matched only among type "3" rows.
            sqlCommand = "select resId from " + PERSONAL_AREA + " where city = ? and type = '3'";
            areaIdCursor = mHelper.getReadableDatabase().rawQuery(sqlCommand, selectionArgs);
            // fall back to township names when no city matches
            if(areaIdCursor.getCount() <= 0){
                // The empty city cursor is closed before it is replaced, so the caller receives
                // and closes only the township cursor.
                areaIdCursor.close();
                sqlCommand = "select resId from " + PERSONAL_AREA + " where township = ? and type = '2'";
                areaIdCursor = mHelper.getReadableDatabase().rawQuery(sqlCommand, selectionArgs);
            }
        }
        
        return areaIdCursor;
    }

    @Override
    public Cursor getSchoolIdByName(String schoolName) {
        // Exact match on the name column; DatabaseApi keeps the resId from the last matching row.
        String sqlCommand = "select resId from " + PERSONAL_SCHOOL + " where name = ?";
        String[] selectionArgs = new String[]{
                schoolName
        };
        return mHelper.getReadableDatabase().rawQuery(sqlCommand, selectionArgs);
    }

}
