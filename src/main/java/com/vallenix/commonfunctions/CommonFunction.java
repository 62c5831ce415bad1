/*
 * Static helpers for the comment feature: five constant label strings with matching float levels
 * 1.0 to 5.0, a formatter that turns a byte count into B, KB, MB or GB text using powers of 1024,
 * and conversion between Date and yyyy-MM-dd text.
 */
package com.vallenix.commonfunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonFunction {
	public static final String STARONE = "(浪费时间)";
	public static final String STARTWO = "(不置可否)";
	public static final String STARTHREE = "(马马虎虎)";
	public static final String STARFOUR = "(值得一看)";
	public static final String STARFIVE = "(强烈推荐)";
	public static final float LEVELONE = 1.0f;
	public static final float LEVELTWO = 2.0f;
	public static final float LEVELTHREE = 3.0f;
	public static final float LEVELFOUR = 4.0f;
	public static final float LEVEFIVE = 5.0f;
	public static String sizeChange(int filesize) {
		long SIZE_KB = 1024L;
		long SIZE_MB = SIZE_KB * 1024L;
		long SIZE_GB = SIZE_MB * 1024L;
		// The input is an int, so the GB branch needs at least 1073741824 bytes. For example, 1536
		// is below SIZE_MB and is divided by 1024, giving "1.50 KB" in a locale that uses a dot as
		// the decimal separator.
		if (filesize < SIZE_KB)
			return String.format("%d B", filesize);
		else if (filesize < SIZE_MB)
			return String.format("%.2f KB", (float) filesize / SIZE_KB);
		else if (filesize < SIZE_GB)
			return String.format("%.2f MB", (float) filesize / SIZE_MB);
		else
			return String.format("%.2f GB", (float) filesize / SIZE_GB);
	}
	public static String dateToString(Date dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(dateTime);
		return strDate;
	}
	
	public static Date stringToDate(String dateTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(dateTime);
		} catch (ParseException e) {
			// When the text does not start with a yyyy-MM-dd date, the deprecated Date(String)
			// constructor tries its own lenient parse. It throws IllegalArgumentException if that
			// parse also fails.
			Date setDate = new Date(dateTime);
			return setDate;
		}
	}

}
