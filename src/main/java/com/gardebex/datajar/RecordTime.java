/*
 * Times one visit to a screen and saves it as a row through a content provider. Call
 * recordTimeInit to start, then recordTimeEnd to set the end time, elapsed minutes and descriptive
 * fields, then insertRecord. insertRecord writes the row only if the span between the first two
 * calls is over one minute and under eight hours. The static helpers give the current time as a
 * minute-precision string or a Date, and turn a start Date into whole minutes.
 */
package com.gardebex.datajar;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordTime implements BaseColumns {
	private static final String TAG = " RecordTime  ";
	
	/**
	 * 父类属性:_id
	 */
	public static final String ID = "_id";
	/**
	 * 用户名
	 */
	public static final String USER_NAME = "user_name";
	/**
	 * 开始时间时间
	 */
	public static final String STR_TIME = "str_time";
	/**
	 * 结束时间
	 */
	public static final String END_TIME = "end_time";
	
	/**
	 * 所在界面
	 */
	public static final String SHOP = "shop";
	
	/**
	 * 所用时间(分钟为单位 整数 )
	 */
	public static final String ALL_TIME = "all_time";
	
	/**
	 *科目
	 */
	public static final String COURSE = "course";
	
	/**
	 * 成功，失败，中断？
	 */
	public static final String WAY = "way";
	
	/**
	 * 分类
	 */
	public static final String CLASSIFICATION = "classification";
	
	/**
	 * 开始时间
	 */
	private long mStartTime;
	/**
	 * 结束时间
	 */
	private long mEndTime;
	
	public RecordElement getRecordElement() {
		return recordElement;
	}

	public void setRecordElement(RecordElement recordElement) {
		this.recordElement = recordElement;
	}
	

	private RecordElement recordElement = new RecordElement();

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.gardebex.DataInformation.MyContentProvider");

	public static final String[] QUERY = { ID, USER_NAME, STR_TIME, END_TIME,
		     SHOP, ALL_TIME, COURSE, WAY, CLASSIFICATION };

	/**
	 * 用于计算时间(即计算开始时间和结束时间)
	 * 
	 * @param startDate
	 *            开始时间
	 * @return 所用分钟数
	 */
	public static String RememberTime(Date startDate) {
		String allTimeString;
		// The end is read here, so the result spans from startDate to the moment of the call.
		Date endDate = new Date(System.currentTimeMillis());

		// 计算时间差  一个时间减去另一个时间的结果是一个时间段，而这个时间段是以毫秒为单位。 
		long usetime = endDate.getTime() - startDate.getTime();  

		// 格式化
		long day = usetime / (24 * 60 * 60 * 1000); 
		// Splits the span into days, leftover hours, minutes and seconds; for example, 90061000 ms
		// gives day 1, hour 25-24=1, m 1501-1440-60=1 and s 1.
		long hour = usetime / (60 * 60 * 1000) - 24 * day; 
		long m = usetime / (60 * 1000) - day * 24 * 60 - hour * 60 ; 
		long s = usetime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - m * 60; 
		
		 System.out.println(""+TAG+"000"+day+"\ufffd\ufffd"+hour+"\u0421\u02b1"+m+"\ufffd\ufffd"+s+"\ufffd\ufffd");

		// Only a span under one minute with seconds left over is rounded up: 30 s gives "1".
		// Elsewhere seconds are dropped, so 90 s also gives "1" and 0 ms gives "0".
		if(day == 0 && hour ==0 && m==0 &&s != 0) { 
		 // 不足一分钟按一分钟计
		 long mm = day * 24 + hour;
		 mm = mm * 60 + m + 1;
		 allTimeString = ""+mm+"";
		 System.out.println(""+TAG+"111"+day+"\ufffd\ufffd"+hour+"\u0421\u02b1"+m+"\ufffd\ufffd"+s+"\ufffd\ufffd");
		}else {
		 long mm = day * 24 + hour;
		 // Rebuilds whole minutes; the 90061000 ms example gives (24+1)*60+1 = 1501.
		 mm = mm * 60 + m;
		 allTimeString = ""+mm+"";
		 System.out.println(""+TAG+"222"+day+"\ufffd\ufffd"+hour+"\u0421\u02b1"+m+"\ufffd\ufffd"+s+"\ufffd\ufffd");
		} 
		return allTimeString;
	}

	/**
	 * 用于格式化时间
	 * 
	 * @return 格式化后返回为String的时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String NowTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
		Date startDate = new Date(System.currentTimeMillis());
		String startTime = df.format(startDate);

		return startTime;
	}

	/**
	 * 得到当前时间
	 * 
	 * @return 只得到时间，但是这个时间是Date，用来计算时间差
	 */
	public static Date NowDate() {
		Date startDate = new Date(System.currentTimeMillis());
		return startDate;
	}

	/**
	 * 将以下的数据插入到数据库中
	 * @param ctx
	 */
	public void insertRecord(Context ctx) {
		ContentValues values = new ContentValues();
		// The user_name column receives the app name passed to recordTimeEnd.
		values.put(USER_NAME, recordElement.getAppName());
		values.put(STR_TIME, recordElement.getStarTime());
		values.put(COURSE, recordElement.getSubjectName());
		values.put(SHOP, recordElement.getType());
		values.put(ALL_TIME, recordElement.getAllTime());
		values.put(WAY, recordElement.getWay());
		values.put(END_TIME, recordElement.getEndTime());
		values.put(CLASSIFICATION, recordElement.getClassification());

		// The check uses the raw millisecond stamps, not ALL_TIME. If recordTimeEnd was never
		// called, mEndTime is 0, the span is negative and nothing is written.
		long useTime = mEndTime - mStartTime;
		// Both bounds are exclusive: 60000 ms is one minute and 28800000 ms is eight hours, so a
		// span of exactly 60000 ms is skipped.
		if (useTime > 60000 && useTime < 28800000) {
			ctx.getContentResolver().insert(CONTENT_URI, values);
		}

	}

	/**
	 * 开始统计时间时在 onResume (onCreate也行)回调中调用
	 */
	public void recordTimeInit() {
		mStartTime = System.currentTimeMillis();
		recordElement.setStarTime(NowTime());
		recordElement.setStartDate(NowDate());
	}

	/**
	 * 结束统计时间的方法 
	 * 在 onPause (onDestroy也行)等回调中调用
	 * @param mWay 记录当前操作是成功，失败，还是中断
	 */
	public void recordTimeEnd( String appName, String subjectName,
			 String type,  String mWay, String mClassification) {
		mEndTime = System.currentTimeMillis();
		recordElement.setEndTime(NowTime());
		// Minutes are counted from the Date saved by recordTimeInit up to now.
		recordElement.setAllTime(RememberTime(recordElement.getStartDate()));
		recordElement.setAppName(appName);
		recordElement.setSubjectName(subjectName);
		recordElement.setType(type);
		recordElement.setWay(mWay);
		recordElement.setClassification(mClassification);
	}

}
