/*
 * Declares the read queries a database backend must answer. Each returns an
 * android.database.Cursor rather than parsed objects, so the implementation runs the query and the
 * caller walks the rows. Several methods take a tableName next to an id, so the caller chooses the
 * table, for example one found through getTableNameCursorByProviceId.
 */
package com.gardebex.personal.database;

import android.database.Cursor;

public interface IDatabaseManager {
	
	public Cursor getTableNameCursorByProviceId(String provinceId);
	public Cursor getProvinceListCursor();
	public Cursor getCityListCursor(String provinceId, String tableName);
	public Cursor getSchoolListCursor(String provinceId, String tableName);
	public Cursor getSubjectNameListCursor(String tableName, String schoolType, String schoolClass);
	public Cursor getPressNameListCursor(String tableName, String schoolType, String schoolId);
	public Cursor getSubjectPublisherMapCursor(String tableName, String schoolType, String schoolId);
	public Cursor getAllGradeMapCursor();
	public Cursor getAllPublisherCursor();
	public Cursor getAllSubjectMapCursor();
	public Cursor getGradeNameMapCursor(String provinceId, String tableName, String areaId);
	public Cursor getAreaIdByName(String areaName ,boolean isPrivince);
	public Cursor getSchoolIdByName(String schoolName);
	public Cursor getGradeTypeById(String gradeId);

}
