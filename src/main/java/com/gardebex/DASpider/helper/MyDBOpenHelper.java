/*
 * Concrete helper whose table list holds just the DASpiderTable singleton.
 */
package com.gardebex.DASpider.helper;

import android.content.Context;

import com.gardebex.DASpider.table.DASpiderTable;
import com.gardebex.DASpider.table.ITable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>数据库管理，包含有所有需要使用到的数据库操作</p>
 */
public class MyDBOpenHelper extends DatabaseHelperInterface {
	
	/**
	 * Static so it is already filled when the base constructor calls getDBlist; every instance
	 * returns this same list.
	 */
	private static List<ITable> dbList = new ArrayList<ITable>();
	
	static {
		dbList.add(DASpiderTable.getInstance());
	}
	
	public MyDBOpenHelper(Context context) {
		super(context);
	}

	@Override
	public List<ITable> getDBlist() {
		return dbList;
	}

}
