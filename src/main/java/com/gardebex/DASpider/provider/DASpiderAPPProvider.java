/*
 * Content provider that stores recorded events in the DASpider table and starts uploads. Inserts
 * go through the table singleton, and after each successful insert the row count is checked; at
 * ten or more rows a package-scoped broadcast reaches the receiver registered in onCreate. That
 * receiver then uses call() to fetch every row and, once they are uploaded, to delete that many of
 * the oldest rows. The static helper made in onCreate is how the table methods reach the database.
 */
package com.gardebex.DASpider.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;

import com.gardebex.DASpider.DP;
import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.DASpider.entity.DAInfo;
import com.gardebex.DASpider.helper.MyDBOpenHelper;
import com.gardebex.DASpider.recevie.RecordFilledReceiver;
import com.gardebex.DASpider.table.DASpiderTable;
import com.gardebex.DASpider.table.DASpiderTableInfo;

import java.io.Serializable;
import java.util.List;

public class DASpiderAPPProvider extends ContentProvider implements DASpiderTableInfo{

	private UriMatcher sUriMatcher;
	private static MyDBOpenHelper mDataBaseHelper;

	private static final int DEFAULT = 0;
	private static final int CAPACITY = 10;

	public static MyDBOpenHelper getDataBaseHelper() {
		return mDataBaseHelper;
	}

	@Override
	public boolean onCreate() {
		mDataBaseHelper = new MyDBOpenHelper(getContext());
		registerFullReveiver();
		return true;
	}

	/**
	 * Built on the first insert and synchronized so concurrent binder threads create it once; it
	 * maps only authority/DASpiderTable to DEFAULT.
	 */
	private synchronized void initUriMatcher(){
		if(sUriMatcher == null){
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			DP.D("initUriMatcher:" + IActivityLifeCycle.getAuthority());
			sUriMatcher.addURI(IActivityLifeCycle.getAuthority(), TABLE_NAME, DEFAULT);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}


	/**注册广播，如果DA的数据条数>=预率(CAPACITY)的时候，就需要触发上传处理*/
	private void registerFullReveiver(){
		RecordFilledReceiver receiver = new RecordFilledReceiver();
		IntentFilter myFilter = new IntentFilter();
		// The action is the package name plus the suffix, e.g. com.example.app.uploadreceiver, the
		// same string sendFullBoardCast sends.
		myFilter.addAction(getContext().getPackageName() + RecordFilledReceiver.ACTION);
		getContext().registerReceiver(receiver, myFilter);
	}
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		initUriMatcher();
		Uri notiUri = null;
		// Any URI other than the table path falls through with notiUri still null and ends in the
		// SQLException below, as does a failed insert.
		switch (sUriMatcher.match(uri)) {
		case DEFAULT:{
			notiUri = recordASpiderRecord(initialValues);
			break;
		}
		}
		if(notiUri == null){
			throw new SQLException("Failed to insert row into " + uri);
		}
		return notiUri;
	}

	/**记录一条数据，插入成功后检测是否需要触发上传
	 * 
	 * @param initialValues
	 * @return 新记录的Uri，插入失败时为null
	 */
	private Uri recordASpiderRecord(ContentValues initialValues){
		DASpiderTable spiderTable = DASpiderTable.getInstance();
		long rowID = spiderTable.insert(initialValues);
		Uri uri = null;
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id builds a URI and
		// triggers the count check.
		if(rowID > 0){
			uri = ContentUris.withAppendedId(IActivityLifeCycle.getContent_uri(), rowID);
			sendFullBoardCast(spiderTable);
		}
		return uri;
	}
	/**检测当前DA的数据条数>=预率(CAPACITY)的时候，就需要触发上传处理，此处发送广播，交由接收端处理 
	 * @param spiderTable
	 */
	private void sendFullBoardCast(DASpiderTable spiderTable){
		DP.D("now counts:" + spiderTable.getCounts());
		// Checked after every successful insert, so while the table stays at ten or more rows each
		// new record sends another broadcast.
		if(spiderTable.getCounts() >= CAPACITY){
			DP.D("DA data count rearch upload set: " + CAPACITY +", we set upload broadcast");
			Intent intent = new Intent(getContext().getPackageName() + RecordFilledReceiver.ACTION);
			getContext().sendBroadcast(intent);
		}	
	}
	/**各进程同步操作，包括："getAllRecords", "removeAll"*/
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle resultBundle = null;
		// Method names other than the two constants yield null, and removeAll also returns null.
		if(method.equals(RecordFilledReceiver.CUSTOMEMETHOD_GETALL)){
			resultBundle = getAllRecords();
		}else if(method.equals(RecordFilledReceiver.CUSTOMEMETHOD_REMOVEALL)){
			removeAll(arg);
		}
		return resultBundle;
	}

	/** Removes the count oldest records, the ones getAllRecords handed out; later ones stay. */
	public void removeAll(String count){
		DASpiderTable spiderTable = DASpiderTable.getInstance();
		spiderTable.removeAll(count);
	}

	private Bundle getAllRecords(){
		DASpiderTable spiderTable = DASpiderTable.getInstance();
		List<DAInfo> allrecords = spiderTable.queryAll();
		Bundle bundle = new Bundle();
		// The list is stored as a Serializable, so its DAInfo elements must serialize for the
		// Bundle to cross processes.
		bundle.putSerializable(RecordFilledReceiver.CUSTOMEMETHOD_GETALL, (Serializable) allrecords);
		return bundle;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Ignores the URI, selection and sort order and returns the given columns of every row; a
		// null projection returns all columns.
		DASpiderTable spiderTable = DASpiderTable.getInstance();
		return spiderTable.query(projection);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
