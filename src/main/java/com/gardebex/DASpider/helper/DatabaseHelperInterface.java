/*
 * Base SQLite helper that opens DASpider.db at version 2 and hands the database's create and
 * upgrade callbacks to every table a subclass lists, so each table builds and migrates its own
 * schema.
 */
package com.gardebex.DASpider.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardebex.DASpider.table.ITable;

import java.util.List;

/**<p>数据库通用接口</p>
 */
public abstract class DatabaseHelperInterface extends SQLiteOpenHelper {
	
	/**数据库名称*/
	private static String DATABASE_NAME = "DASpider.db";
	/**数据库版本*/
	private static int DB_VERSION = 2;	

	/**当前数据库中包含的表列表*/
	private final List<ITable> tableList;
	
	/**<p>构造函数</p>
	 * @param context {@link android.content.Context}
	 */
	public DatabaseHelperInterface(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		// getDBlist runs from the superclass constructor before subclass instance fields are set,
		// so an implementation must return data that does not depend on them.
		this.tableList = getDBlist();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		for (ITable table : tableList) {
			table.onCreate(db);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		for(ITable table : tableList) {
			table.onUpgrade(db, oldVersion, newVersion);
		}

	}
	
	/**<p>获取当前数据库下的表列表</p>
	 * @return {@link List} List<ITable>
	 */
	public abstract List<ITable> getDBlist();
	
}
