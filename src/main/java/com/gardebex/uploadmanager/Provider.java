package com.gardebex.uploadmanager;

import android.net.Uri;
import android.provider.BaseColumns;

public class Provider {

	/**
	 * MIME type for a cursor over many rows. CONTENT_ITEM_TYPE below is the single-row
	 * counterpart, following the vnd.android.cursor.dir and vnd.android.cursor.item convention.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gardebex.uploadmanager.provider";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gardebex.uploadmanager.provider";

	/**
	 * Columns for the searchdict table. _ID comes from BaseColumns and becomes the autoincrement
	 * primary key in CREATE_TABLE_SQL.
	 */
	public static final class SearchDictColumns implements BaseColumns{
		public static final String AUTHORITY = "com.gardebex.uploadmanager.provider.searchdict";

		public static final String TABLE_NAME = "searchdict";

		// 用于访问数据的URI
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME + "s");

		public static final String MODULE_NAME = "moduleName";
		public static final String SEARCH_COUNTER = "searchCounter";
		public static final String SEARCH_CONTENT = "searchContent";
		public static final String GRADE_TYPE = "gradeType";

		/**
		 * IF NOT EXISTS makes the statement do nothing when the table already exists, so running
		 * it again does not fail. It also never adds new columns to an existing table.
		 */
		public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "("
				+ _ID
				+ " integer PRIMARY KEY autoincrement,"
				+ SEARCH_COUNTER
				+ " integer,"
				+ MODULE_NAME
				+ " text,"
				+ SEARCH_CONTENT
				+ " text,"
				+ GRADE_TYPE + " text" + ")";
	}

	/**
	 * Columns for the single-file upload tasks that UploadManager maps to UploadTask objects.
	 */
	public static final class UploadTaskColumns implements BaseColumns{
		public static final String AUTHORITY = "com.gardebex.uploadmanager.provider.uploadtask";

		public static final String TABLE_NAME = "uploadtask";

		// 用于访问数据的URI
		public static final Uri CONTENT_URI_TABLE = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME + "s");
		/**
		 * This URI is not a table path. UploadManager.addTask notifies it after an insert that
		 * returned a URI.
		 */
		public static final Uri CONTENT_URI_INSERT = Uri.parse("content://"
				+ AUTHORITY + "/" + "insert");

		public static final String STATE = "state";
		public static final String EXCEPTION_COUNTER = "exceptionCounter";
		public static final String URL = "url";
		public static final String FILE_NAME = "fileName";
		public static final String FILE_PATH = "filePath";
		/**
		 * Stored as text. UploadManager writes the long value as a decimal string and reads it
		 * back with Long.parseLong, so a non-numeric value breaks reading the row.
		 */
		public static final String UPDATE_TIME = "updateTime";
		public static final String REMARK = "remark";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + _ID
                + " integer PRIMARY KEY autoincrement,"
                + STATE
                + " integer,"
                + EXCEPTION_COUNTER
                + " integer,"
                + URL
                + " text,"
                + FILE_NAME
                + " text,"
                + FILE_PATH
                + " text,"
                + UPDATE_TIME + " text,"
                + REMARK + " text" + ")";
	}

    /**
     * Columns for the FTP tasks handled by FTPManager: one column for each value that FTPManager
     * copies to and from FTPTask, plus _ID.
     */
    public static final class FTPTaskColumns implements BaseColumns {
        // 权限标签
        public static final String AUTHORITY = "com.gardebex.uploadmanager.provider.ftptask";
        public static final String TABLE_NAME = "ftptask";
        // 用于访问数据的URI
        public static final Uri CONTENT_URI_TABLE = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "s");
        public static final Uri CONTENT_URI_OBSERVER = Uri.parse("content://"
                + AUTHORITY + "/" + "observer");
        /**
         * FTPManager.addFtpTask sends its optional change notification to this URI.
         */
        public static final Uri CONTENT_URI_SERVICE = Uri.parse("content://"
                + AUTHORITY + "/" + "service");


        public static final String STATE = "state";
        public static final String PROGRESS = "progress";
        public static final String CURLOCAL_FILE = "curLocalFile";
        public static final String CURREMOTE_FILE = "curRemoteFile";
        public static final String MODULE_NAME = "moduleName";
        public static final String REMARK = "remark";
        public static final String PATH_LIST = "pathList";
        public static final String SERVER_ADDRESS = "serverAddress";
        public static final String SERVER_PORT = "serverPort";
        public static final String USER_NAME = "userName";
        public static final String PASSWORD = "password";
        public static final String OUTPUT = "output";
        public static final String FIRST_DIR = "firstDir";
        public static final String SECOND_DIR = "secondDir";
        public static final String THIRD_DIR = "thirdDir";
        public static final String FILE_SUFFIX = "fileSuffix";
        public static final String HTTP_PREFIX = "httpPrefix";
        public static final String UPDATE_STEP = "updateStep";
        public static final String ERROR_CODE = "errorCode";

        public static final String COMPRESS_MAX_WIDTH = "compressMaxWidth";  //压缩图片最大宽度
        public static final String COMPRESS_MAX_HEIGHT = "compressMaxHeight";    //压缩图片最大高度
        /**
         * Declared as text in the schema below. FTPManager turns the float into a string by
         * concatenation and parses it back with Float.parseFloat.
         */
        public static final String DATA_RATE = "dataRate";  //上传速度
        /**
         * 压缩质量
         */
        public static final String COMPRESS_QUALITY = "compressQuality";
        /**
         * Readers fetch columns by name, so the column order here does not have to match any
         * constructor order. _ID is an autoincrement primary key, so inserts get their id from the
         * database.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + _ID
                + " integer PRIMARY KEY autoincrement,"
                + STATE
                + " integer,"
                + PROGRESS
                + " integer,"
                + CURLOCAL_FILE
                + " text,"
                + CURREMOTE_FILE
                + " text,"
                + MODULE_NAME
                + " text,"
                + REMARK
                + " text,"
                + PATH_LIST
                + " text,"
                + SERVER_ADDRESS
                + " text,"
                + SERVER_PORT
                + " integer,"
                + USER_NAME
                + " text,"
                + PASSWORD
                + " text,"
                + OUTPUT
                + " text,"
                + FIRST_DIR
                + " text,"
                + SECOND_DIR
                + " text,"
                + THIRD_DIR
                + " text,"
                + FILE_SUFFIX
                + " text,"
                + HTTP_PREFIX + " text,"
                + ERROR_CODE + " integer,"
                + UPDATE_STEP + " integer,"
                + COMPRESS_MAX_WIDTH + " integer,"
                + COMPRESS_MAX_HEIGHT + " integer,"
                + DATA_RATE + " text,"
                + COMPRESS_QUALITY + " integer"
                + ")";
    }
}
