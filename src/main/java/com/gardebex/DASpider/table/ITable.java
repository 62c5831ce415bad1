package com.gardebex.DASpider.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * <p>One table of the DA database; the open helper creates and upgrades every table through it.</p>
 */
public interface ITable {

	/**<p>Creates the table in a new database.</p>*/
	void onCreate(SQLiteDatabase db);

	/**<p>Brings the table up to newVersion.</p>*/
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
