/*
 * Singleton that owns the DASpider event table: it creates the schema, rebuilds it on upgrade, and
 * runs the inserts, counts, bulk deletes and reads the provider needs. Every data method gets its
 * database from the provider's static helper, so it works only after the provider's onCreate has
 * run. Rows get rising autoincrement ids, and that is what lets removeAll drop the oldest records
 * by ordering on the id.
 */
package com.gardebex.DASpider.table;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.DASpider.DP;
import com.gardebex.DASpider.entity.DAInfo;
import com.gardebex.DASpider.provider.DASpiderAPPProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * DA监控
 * </p>
 */
public class DASpiderTable implements ITable,DASpiderTableInfo {

	/**
	 * Shared by the provider, which uses it for data access, and by the helper's table list, which
	 * calls its create and upgrade hooks.
	 */
	private static DASpiderTable DASpiderTable;

	private DASpiderTable() {
	}

	public static DASpiderTable getInstance() {
		if (DASpiderTable == null)
			DASpiderTable = new DASpiderTable();
		return DASpiderTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from DASpiderTableInfo; AUTOINCREMENT keeps ids rising and never
		// reuses deleted ones, which removeAll relies on.
		String sql = "CREATE TABLE " + TABLE_NAME + " ( " 														// 默认记录，
				+ ID + " integer primary key autoincrement, "												// 主键
				+ MID + " varchar(20), "																	// 设备ID
				+ DEVNAME + " varchar(20), "																// 机型
				+ OSVER + " varchar(20), "																	// 系统版本
				+ USERNAME + " varchar(20), "																// 用户名
				+ SEX + " varchar(20), "																	// 性别
				+ AGE + " int, " 																			// 年龄
				+ SCHOOL + " varchar(20), "																	// 学校
				+ GRADE + " varchar(20), "																	// 年级
				+ GRADETYPE + " varchar(20), "																// 科目
				+ SUBJECTS + " varchar(20), "																// 教材
				+ APPID + " varchar(20), "																	// 应用名
				+ APPVER + " varchar(20), "																	// 应用版本
				+ PACKAGENAME + " varchar(20), "															// 包名
				+ MODULENAME + " varchar(20), "																// 模块名
				+ EVTNAME + " text, "																		// 事件名
				+ EVTYPE + " int, "																			// 事件类型
				+ TTIME + " varchar(20), "																	// 事件产生时间
				+ TVALUE + " text, "																		// 事件值
				+ ACTIVITY + " text, "																		// activity名
				+ USERID + " varchar(20), "																	// 用户ID
				+ MODULEDETAIL + " text, "																	// 模块详情
				+ FUNCTIONNAME + " varchar(20), "															// 功能点名称
				+ EXTEND + " text " 																		// 扩展字段
				+ " " + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		// Upgrading drops the table and creates it empty, so moving from version 1 to the helper's
		// version 2 discards every stored record.
		if (oldVersion < newVersion) {
			String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
		}
	}

	/**
	 * <p>
	 * 向默认配置表中插入数据
	 * </p>
	 * 
	 * @param values
	 * @return 新记录的行ID，失败时为-1
	 */
	public long insert(ContentValues values) {
		SQLiteDatabase dataBase = DASpiderAPPProvider
				.getDataBaseHelper().getWritableDatabase();

		// Returns the new row id, or -1 when SQLite rejects the values; the provider treats only
		// ids above zero as success.
		long count = dataBase.insert(TABLE_NAME, null, values);

		return count;
	}

	public int getCounts() {
		SQLiteDatabase dataBase = DASpiderAPPProvider
				.getDataBaseHelper().getWritableDatabase();
		int counts = 0;
		// Counts rows by selecting only the id column and reading the cursor's size; a null cursor
		// leaves the count at 0.
		Cursor c = dataBase.query(TABLE_NAME, new String[] { ID }, null, null, null, null, null);
		if(c != null){
			counts = c.getCount();
			c.close();
		}
		return counts;
	}

	public void removeAll(String count){
		SQLiteDatabase dataBase = DASpiderAPPProvider
				.getDataBaseHelper().getWritableDatabase();
		if(dataBase != null)
			dataBase.delete(TABLE_NAME, ID + " in (select " + ID + " from " + TABLE_NAME + " order by " + ID + " limit ?)", new String[] { count });
	
		DP.D("after delete :" + getCounts());
	}

	@SuppressLint("NewApi") 
	public Cursor query(String[] selectionArgs) {
		SQLiteDatabase dataBase = DASpiderAPPProvider
				.getDataBaseHelper().getWritableDatabase();
		Cursor c = dataBase.query(TABLE_NAME, selectionArgs, null, null, null, null, null);
		return c;
	}

	public List<DAInfo> queryAll(){
		SQLiteDatabase dataBase = DASpiderAPPProvider
				.getDataBaseHelper().getWritableDatabase();
		// Reads every row with all columns and copies each into a DAInfo; the id is not copied,
		// and age, stored as int, is read back as a string.
		Cursor c = dataBase.rawQuery("select * from " + TABLE_NAME, null);
		List<DAInfo> list = new ArrayList<DAInfo>();
		System.currentTimeMillis();
		while(c.moveToNext()){

			String mID = c.getString(c.getColumnIndex(MID));
			String osVer = c.getString(c.getColumnIndex(OSVER));
			String devName = c.getString(c.getColumnIndex(DEVNAME));
			String userName = c.getString(c.getColumnIndex(USERNAME));
			String sex =c.getString(c.getColumnIndex(SEX));
			String school = c.getString(c.getColumnIndex(SCHOOL));
			String grade = c.getString(c.getColumnIndex(GRADE));
			String subjects = c.getString(c.getColumnIndex(SUBJECTS));
			String appId = c.getString(c.getColumnIndex(APPID));
			String appVer = c.getString(c.getColumnIndex(APPVER));
			String evtName = c.getString(c.getColumnIndex(EVTNAME));
			String tValue = c.getString(c.getColumnIndex(TVALUE));
			String tTime =	c.getString(c.getColumnIndex(TTIME));
			String activity = c.getString(c.getColumnIndex(ACTIVITY));
			String extend =	c.getString(c.getColumnIndex(EXTEND));
			String age = c.getString(c.getColumnIndex(AGE));
			String gradeType = c.getString(c.getColumnIndex(GRADETYPE));
			String packageName = c.getString(c.getColumnIndex(PACKAGENAME));
			String moduleName = c.getString(c.getColumnIndex(MODULENAME));
			String userId =	c.getString(c.getColumnIndex(USERID));
			String moduleDetail = c.getString(c.getColumnIndex(MODULEDETAIL));
			String functionName = c.getString(c.getColumnIndex(FUNCTIONNAME));
			int evtType = c.getInt(c.getColumnIndex(EVTYPE));
			DAInfo info = new DAInfo();
			info.setmId(mID);
			info.setOsVer(osVer);
			info.setDevName(devName);
			info.setAppId(appId);
			info.setAppVer(appVer);
			info.setUserName(userName);
			info.setSchool(school);
			info.setSex(sex);
			info.setSubjects(subjects);
			info.setAge(age);
			info.setGrade(grade);
			info.setModuleName(moduleName);
			info.setPackageName(packageName);
			info.setGradeType(gradeType);
			info.setActivity(activity);
			info.setEvtName(evtName);
			info.setEvtType(evtType);
			info.settValue(tValue);
			info.settTime(tTime);
			info.setExtend(extend);
			info.setUserId(userId);
			info.setModuleDetail(moduleDetail);
			info.setFunctionName(functionName);
			list.add(info);
		}
		if(c != null)
			c.close();
		return list;
	}
	
}
