package android.app;

import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the device's framework extensions of android.app.DownloadManager (the device's own framework is a
 * host part). Stock members are declared only so that the app compiles against this class; their bodies never run,
 * android-all's own ones (and Robolectric's shadow) do. tools/AndroidAllOverlay.java adds the extension members
 * (the resource fields of Request and Query, the column name, the manager's pause/resume/status/reserve calls) to
 * android-all for Robolectric. The manager-level extensions are served by the download service stand-in's shadow.
 */
public class DownloadManager {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_LOCAL_FILENAME = "local_filename";
    public static final String COLUMN_STATUS = "status";
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    // --- device extension: the device's name for the bytes-downloaded column ---
    public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";

    public void setAccessAllDownloads(boolean accessAllDownloads) { throw new UnsupportedOperationException("stub"); }
    public long enqueue(Request request) { throw new UnsupportedOperationException("stub"); }
    public int remove(long... ids) { throw new UnsupportedOperationException("stub"); }
    public Cursor query(Query query) { throw new UnsupportedOperationException("stub"); }
    public void restartDownload(long... ids) { throw new UnsupportedOperationException("stub"); }

    // --- device extensions of the manager ---
    /** Raw status of the download's row, including device codes such as 470 (MD5 mismatch). */
    public int getReallyStatus(long id) { throw new UnsupportedOperationException("served by the download service stand-in"); }
    public void pauseDownload(long... ids) { throw new UnsupportedOperationException("served by the download service stand-in"); }
    public void resumeDownload(long... ids) { throw new UnsupportedOperationException("served by the download service stand-in"); }
    /** Replaces the reserve column (the app's JSON) of one download. */
    public void updateReserve(long id, String reserve) { throw new UnsupportedOperationException("served by the download service stand-in"); }

    public static class Request {
        public static final int NETWORK_WIFI = 2;
        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

        // --- device extension fields (added to android-all's Request by the overlay) ---
        private String mDestinationDir;
        private String mDestinationFileName;
        private int mPriority;
        private int mMiddleFlag;
        private String mModuleName;
        private int mResId;
        private String mResGrade;
        private String mResSubject;
        private String mResPublisher;
        private String mFileExtension;
        private int mFileSize;
        private String mResMD5;
        private String mReserve;
        private boolean mNoIntergrity;

        public Request(Uri uri) { throw new UnsupportedOperationException("stub"); }
        public Request setTitle(CharSequence title) { throw new UnsupportedOperationException("stub"); }
        public Request setMimeType(String mimeType) { throw new UnsupportedOperationException("stub"); }
        public Request setNotificationVisibility(int visibility) { throw new UnsupportedOperationException("stub"); }
        public Request setAllowedNetworkTypes(int flags) { throw new UnsupportedOperationException("stub"); }
        public Request setVisibleInDownloadsUi(boolean isVisible) { throw new UnsupportedOperationException("stub"); }

        // --- device extensions ---
        /**
         * Saves the download as dir/fileName. Rejected with IllegalStateException when dir is not an existing
         * directory or fileName is empty.
         */
        public Request setDestinationDownloadPath(String dir, String fileName) {
            if (dir == null || !new java.io.File(dir).isDirectory()) {
                throw new IllegalStateException("destination directory does not exist: " + dir);
            }
            if (fileName == null || fileName.isEmpty()) {
                throw new IllegalStateException("no destination file name in " + dir);
            }
            mDestinationDir = dir;
            mDestinationFileName = fileName;
            return this;
        }
        public String getDestinationDir() { return mDestinationDir; }
        public String getDestinationFileName() { return mDestinationFileName; }
        public Request setPriority(int priority) { mPriority = priority; return this; }
        public int getPriority() { return mPriority; }
        public Request setMiddleFlag(int middleFlag) { mMiddleFlag = middleFlag; return this; }
        public int getMiddleFlag() { return mMiddleFlag; }
        public Request setModuleName(String moduleName) { mModuleName = moduleName; return this; }
        public String getModuleName() { return mModuleName; }
        public Request setResID(int resId) { mResId = resId; return this; }
        public int getResID() { return mResId; }
        public Request setResGrade(String grade) { mResGrade = grade; return this; }
        public String getResGrade() { return mResGrade; }
        public Request setResSubject(String subject) { mResSubject = subject; return this; }
        public String getResSubject() { return mResSubject; }
        public Request setResPublisher(String publisher) { mResPublisher = publisher; return this; }
        public String getResPublisher() { return mResPublisher; }
        public Request setFileExtension(String fileExtension) { mFileExtension = fileExtension; return this; }
        public String getFileExtension() { return mFileExtension; }
        public Request setFileSize(int fileSize) { mFileSize = fileSize; return this; }
        public int getFileSize() { return mFileSize; }
        public Request setResMD5(String md5) { mResMD5 = md5; return this; }
        public String getResMD5() { return mResMD5; }
        public Request setReserve(String reserve) { mReserve = reserve; return this; }
        public String getReserve() { return mReserve; }
        public Request setNoIntergrity(boolean noIntergrity) { mNoIntergrity = noIntergrity; return this; }
        public boolean getNoIntergrity() { return mNoIntergrity; }
    }

    public static class Query {
        // --- device extension fields (added to android-all's Query by the overlay) ---
        private int[] mResIds;
        private boolean mFilterByMiddleFlag;
        private int mMiddleFlag;
        private String[] mModuleNames;

        public Query() { throw new UnsupportedOperationException("stub"); }
        public Query setFilterById(long... ids) { throw new UnsupportedOperationException("stub"); }
        public Query setFilterByStatus(int flags) { throw new UnsupportedOperationException("stub"); }

        // --- device extensions ---
        /** Only rows whose res_id is one of resIds. */
        public Query setFilterByResID(int[] resIds) { mResIds = resIds; return this; }
        public int[] getFilterByResID() { return mResIds; }
        /** Only rows whose middle_flag equals middleFlag. */
        public Query setFilterByMiddleFlag(int middleFlag) { mMiddleFlag = middleFlag; mFilterByMiddleFlag = true; return this; }
        public boolean isFilterByMiddleFlag() { return mFilterByMiddleFlag; }
        public int getFilterByMiddleFlag() { return mMiddleFlag; }
        /** Only rows whose module_name is one of moduleNames. */
        public Query setFilterByModuleName(String[] moduleNames) { mModuleNames = moduleNames; return this; }
        public String[] getFilterByModuleName() { return mModuleNames; }
    }
}
