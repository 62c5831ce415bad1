package com.gardebex.platform.crashstats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.gardebex.platform.utils.LogUtils;
import com.gardebex.platform.utils.StoreUtils;
import com.gardebex.uploadmanager.FTPManager;
import com.gardebex.uploadmanager.task.DefaultFtpTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

/**
 * [Purpose: A custom crash handler]
 */
@SuppressWarnings("deprecation")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final boolean DEBUG = true;
    public static final String TAG = CrashHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CrashHandler mInstance;
    private Context mContext = null;
    // remember the handle flag
    public static final int CRASH_HANDLE_FLAG_CATCH = 0x01;
    /**
     * Flags are single bits (1, 2, 4) and are combined with OR. For example, CATCH | REPORT is 5.
     */
    public static final int CRASH_HANDLE_FLAG_UPLOAD = 0x01 << 1;
    public static final int CRASH_HANDLE_FLAG_REPORT = 0x01 << 2;
    private int mHandleFlag = CRASH_HANDLE_FLAG_CATCH;
    // remember the count file path
    private String mCountFilePath = null;
    // the max crash cache size
    private static final long DEFAULT_CRASH_CACHE_SIZE = 1 * 1024 * 1024L;
    private long mCrashCacheSize = DEFAULT_CRASH_CACHE_SIZE;
    // crash log file extension
    private static final String CRASH_REPORTER_EXTENSION = ".cr";
    // the default storage path of crash log
    private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
    private static final String DEFAULT_CRASH_LOG_PATH = SDCARD_PATH + File.separator 
            + ".crash" + File.separator;
    // log path
    private String mLogPath = DEFAULT_CRASH_LOG_PATH;
    // the product key of Build fields
    private static final String PRODUCT = "PRODUCT";
    // the crash tack trace
    private static final String STACK_TRACE = "STACK_TRACE";
    // crash device and version info
    private String mProduct = "unknow";
    private String mPkgName = "unknow";
    private String mVersionName = "unknow";
    private int mVersionCode = 0;
    private Properties mDeviceCrashInfo = new Properties();
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    // the max re-start count
    private static final int RESTART_COUNT = 3;
    
    private CrashHandler(){}

    /** 
     * [Description]
     * get the instance of CrashHandler
     * [How to use]
     * 
     * @return the CrashHandler instance 
     */
    public static CrashHandler getInstance() {
        // Created on first use. Every caller shares this one instance and its settings.
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    /** 
     * [Description]
     * the init function, normally, call this for init function, it will init crash utils
     * with some default config parameters
     * [How to use]
     * 
     * @param context app context
     */
    public void init(Context context) {
        // By default logs go to ".crash/<package name>/" on external storage, with CATCH as the
        // only flag.
        String defLogPath = DEFAULT_CRASH_LOG_PATH + context.getPackageName() + File.separator;
        init(context, CRASH_HANDLE_FLAG_CATCH, defLogPath, DEFAULT_CRASH_CACHE_SIZE);
    }

    /** 
     * [Description]
     * if you want to specify some init configurations, call this function to init the utils
     * [How to use]
     * 
     * @param context app's context
     * @param flag the handle flag, with some different values of {@link #setCrashHandleFlag(int)}
     * @param logPath the crash logs storage path
     * @param cacheSize the max crash logs size
     */
    public void init(Context context, int flag, String logPath, long cacheSize) {
        mContext = context;
        mPkgName = context.getPackageName();
        mHandleFlag = flag;
        mLogPath = logPath;
        mCrashCacheSize = cacheSize;
        // The restart count lives in the app cache dir, apart from the log path, so
        // setCrashLogPath does not move it.
        mCountFilePath = context.getCacheDir().toString() + File.separator + "CrashLaunchCount.sav";
    }

    /** 
     * [Description]
     * register current crash handle 
     * [How to use]
     */
    public void registerCrashHandler() {
        // The current default is kept before this instance replaces it. A second call would record
        // this instance as the previous handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true on every path and usually kills the process first, so the
        // previous handler is not reached here.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /** 
     * [Description]
     * set the handle flag, normally, it's one of 
     * {@link #CRASH_HANDLE_FLAG_CATCH CRASH_HANDLE_FLAG_CATCH}, 
     * {@link #CRASH_HANDLE_FLAG_UPLOAD CRASH_HANDLE_FLAG_UPLOAD}, 
     * {@link #CRASH_HANDLE_FLAG_REPORT CRASH_HANDLE_FLAG_REPORT}
     * or their't combinations, you can use ( CRASH_HANDLE_FLAG_REPORT | CRASH_HANDLE_FLAG_CATCH ),
     * ( CRASH_HANDLE_FLAG_REPORT | CRASH_HANDLE_FLAG_CATCH | CRASH_HANDLE_FLAG_UPLOAD )......
     * [How to use]
     * 
     * @param flag the handle flag of crash
     */
    public void setCrashHandleFlag(int flag) {
        mHandleFlag = flag;
    }

    /** 
     * [Description]
     * set the crash log storage path
     * [How to use]
     * 
     * @param path path of crash logs
     */
    public void setCrashLogPath(String path) {
        mLogPath = path;
    }

    /** 
     * [Description]
     * set the crash cache storage size
     * [How to use]
     * 
     * @param cacheSize max size of crash cache size
     */
    public void setCrashCacheSize(long cacheSize) {
        // Zero or negative sizes are ignored and the previous limit stays. init does not apply
        // this check.
        if (cacheSize > 0) {
            mCrashCacheSize = cacheSize;
        }
    }

    /** 
     * [Description]
     * load the last crash log report
     * [How to use]
     * 
     * @return the last crash log info, normally, it's the .cr file's content
     */
    public String loadLastCrashReport() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        Properties properties = new Properties();
        String crFile = getLastCrashReportFile();
        // With no report found, the result is an empty string.
        if (crFile != null) {
            File cr = new File(crFile);
            try {
                FileInputStream is = new FileInputStream(cr);
                try {
                    properties.load(is);
                } finally {
                    is.close();
                }
                // Output is the file path followed by " -----", one key=value line per entry, then
                // two blank lines.
                pw.println(crFile + " -----");
                printProperties(properties, pw);
                properties.clear();
                
                pw.println();
                pw.println();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return sw.toString();
    }
    
    /** 
     * [Description]
     * get the last .cr file's path
     * [How to use]
     *
     * @return the last crash log path
     */
    public String getLastCrashReportFile() {
        String lastFile = null;
        String logPath = resolveLogPath();
        if (logPath != null) {
            File file = new File(logPath);
            // The log path may name a single file, and that file is returned as is.
            if (file.isFile()) {
                lastFile = file.getAbsolutePath();
            } else {
                File[] files = file.listFiles();
                long lastFileModifed = 0;
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) continue;
                        // ">=" means that of files with equal timestamps, the later one in the
                        // listing wins. An empty or unreadable folder gives null.
                        if (files[i].lastModified() >= lastFileModifed) {
                            lastFile = files[i].getAbsolutePath();
                            lastFileModifed = files[i].lastModified();
                        }
                    }
                }
            }
        }
        
        return lastFile;
    }

    /** 
     * [Description]
     * record the re-start count 
     * [How to use]
     */
    private void recordReStartCount() {
        int count = readReStartCount();
        LogUtils.d(TAG, "read re-start count: " + count);
        count += 1;
        saveReStartCount(count);
    }

    /** 
     * [Description]
     * clean re-start count 
     * [How to use]
     */
    public void cleanReStartCount() {
        LogUtils.d(TAG, "clean re-start count !!");
        saveReStartCount(0);
    }

    /** 
     * [Description]
     * is current re-start too many
     * [How to use]
     * 
     * @return ture if re-start count reaches {@link #RESTART_COUNT RESTART_COUNT}
     */
    public boolean isReStartTooMany() {
        return readReStartCount() >= RESTART_COUNT;
    }

    /** 
     * [Description]
     * if we need catch the crash, please remember to init CrashHandler 
     * before any crash which we want to catch happens
     * [How to use]
     * 
     * @return true if catch a crash and saved it's content to local file
     */
    public boolean needCatchCrash() {
        return (mHandleFlag & CRASH_HANDLE_FLAG_CATCH) != 0;
    }

    /** 
     * [Description]
     * if we need upload catched crash log to remote server, if this function return
     * true, we will upload the log to the server
     * [How to use]
     * 
     * @return true if  need upload catch crash to remote server
     */
    public boolean needUpload() {
        return (mHandleFlag & CRASH_HANDLE_FLAG_UPLOAD) != 0;
    }

    /** 
     * [Description]]
     * if we need report crash log to user when crash occured
     * if it's return value is false, when crash occured, this app will be killed
     * if it's return value is true, when crash happen, this app will be restart,
     * so if you want to init some configurations when app is restart, maybe you can
     * do it here
     * [How to use]
     * 
     * @return true if need report
     */
    public boolean needReport() {
        return (mHandleFlag & CRASH_HANDLE_FLAG_REPORT) != 0;
    }

    /** 
     * [Description]
     * send crash logs to remote server, implement the upload function as you like...
     * [How to use]
     * 
     * @param crashFile the crash file that need upload
     */
    public void sendCrashReportToServer(String crashFile) {
        /* upload with the Default Ftp Task */
        LogUtils.d(TAG, "sendCrashReportsToServer: upload path is: "
                + assemblyUploadPath() + ", crash file is: " + crashFile);
        
        DefaultFtpTask uploadTask = new DefaultFtpTask(crashFile);
        // This gives the remote folders product/package/version, each with a trailing separator.
        // Values stay "unknow" until device info has been collected.
        uploadTask.setFirstDir(mProduct + File.separator);
        uploadTask.setSecondDir(mPkgName + File.separator);
        uploadTask.setThirdDir(mVersionName + File.separator);
        uploadTask.setModuleName(mPkgName);
        uploadTask.setRemark("Crash report");
        uploadTask.setUserName("YOUR_FTP_USER");
        uploadTask.setPassword("YOUR_FTP_PASSWORD");
        uploadTask.setServerPort(638);
        uploadTask.setFileSuffix(CRASH_REPORTER_EXTENSION);
        try {
            FTPManager.addFtpTask(mContext, uploadTask, true);
        } catch (Exception e) {
            LogUtils.e(TAG, "upload crash file: " + crashFile + " failed !", e);
        }
    }

    /** 
     * [Description]
     * handle crash info that happen
     * [How to use]
     * 
     * @param ex the exception occured
     * @return true if we has process the exception
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;    
        }
        ex.printStackTrace();
        
        // Without the CATCH flag nothing is collected or saved, and the UPLOAD and REPORT flags
        // have no effect.
        if (!needCatchCrash()) {
            selfKill();
        } else {
            // This must run before saving and uploading, because it fills the version and product
            // values used for the remote folders.
            collectCrashDeviceInfo();
            saveCrashInfoToFile(ex);
            if (needUpload()) {
                // This uploads the newest file in the log folder, not a path returned by the save
                // above. If saving failed, it may be an older report or null.
                sendCrashReportToServer(getLastCrashReportFile());
            }
            
            if (needReport()) {
                autoRestart();
            } else {
                selfKill();
            }
        }

        return true;
    }

    /** 
     * [Description]
     * collect crash device info
     * [How to use]
     */
    private void collectCrashDeviceInfo() {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as "unknow" so the Properties entry is always set.
                mDeviceCrashInfo.put(VERSION_NAME, (pi.versionName == null) ? "unknow" : pi.versionName);
                mDeviceCrashInfo.put(VERSION_CODE, String.valueOf(pi.versionCode));
                mVersionName = (pi.versionName == null) ? "unknow" : pi.versionName;
                mVersionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Error while collect package info", e);
        }

        // Reads every declared static field of Build. setAccessible also lets non-public fields be
        // read, and a failure on one field skips only that field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String key = field.getName();
                Object value = field.get(null);
                LogUtils.d(TAG, key + " : " + value);
                // Properties is a Hashtable and rejects null values. A null field throws there,
                // the catch below logs it, and the key is left out.
                mDeviceCrashInfo.put(key, (value != null) ? value.toString() : value);
                if (PRODUCT.equals(key)) {
                    mProduct = (value != null) ? value.toString() : "unknow";
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Error while collect crash info", e);
            }
        }
    }

    /** 
     * [Description]
     * assembly upload path,normally, it's rule is: PRODUCT/PACKAGE NAME/VERSION NAME 
     * [How to use]
     *
     * @return upload path
     */
    private String assemblyUploadPath() {
        return mProduct + File.separator + mPkgName + File.separator + mVersionName + File.separator;
    }

    /** 
     * [Description]
     * save re-start count
     * [How to use]
     * 
     * @param count the count to save
     */
    private void saveReStartCount(int count) {
        if (mCountFilePath != null) {
            try {
                if (false == StoreUtils.checkFileDirExisted(mCountFilePath)) {
                    LogUtils.e(TAG, "save count file: create count file dir error !");
                } else {
                    FileOutputStream os = new FileOutputStream(mCountFilePath);
                    // Only the low 8 bits of the count are written, so the stored value runs 0 to
                    // 255 and a count of 257 reads back as 1.
                    byte bCount = (byte) count;
                    os.write(bCount);
                    os.flush();
                    os.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "an error occured while writing count file ...", e);
            }
        }
    }

    /** 
     * [Description]
     * read re-start count
     * [How to use]
     * 
     * @return the read count
     */
    private int readReStartCount() {
        int count = 0;
        if (mCountFilePath != null) {
            File file = new File(mCountFilePath);
            if (file.exists()) {
                try {
                    FileInputStream is = new FileInputStream(file);
                    // read() returns -1 when the file exists but is empty, so the count can come
                    // back as -1 and the next increment stores 0.
                    count = is.read();
                    is.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "an error occured while writing count file ...", e);
                }
            }
        }

        return count;
    }

    /** 
     * [Description]
     * save crash info to local file
     * [How to use]
     * 
     * @param ex the exception occured
     */
    private void saveCrashInfoToFile(Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        // printStackTrace already includes the "Caused by" sections, so each cause is printed once
        // more here on its own.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = info.toString();
        result = formatStackTrace(result);
        printWriter.close();
        // Device info and the trace share one Properties object, so each report file holds both.
        // Entries stay in it between calls.
        mDeviceCrashInfo.put(STACK_TRACE, result);
        
        // save crash file
        try {
            String logPath = resolveLogPath();
            if (logPath == null) {
                LogUtils.e(TAG, "log path invalid, can't save crash log file !!");    
            } else {
                String fileName = resolveLogFileName();
                if (fileName == null) {
                    LogUtils.e(TAG, "log file name invalid, can't save crash log file !!");
                } else {
                    // Names only go down to the second, so two crashes in the same second write to
                    // the same file.
                    String filePath = logPath + File.separator + fileName;
                    if (false == StoreUtils.checkFileDirExisted(filePath)) {
                        LogUtils.e(TAG, "save crash info: create crash file dir error !");
                    } else {
                        // The size is checked before the new report is written, so the folder can
                        // pass the limit by one report. Reaching the limit clears the whole
                        // folder, not just the oldest files.
                        checkCacheSize();
                        FileOutputStream trace = new FileOutputStream(filePath);
                        mDeviceCrashInfo.store(trace, "");
                        trace.flush();
                        trace.close();
                        LogUtils.e(TAG, "save a crash file: " + logPath + fileName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "an error occured while writing report file...", e);
        }
    }

    /** 
     * [Description]
     * format crash info
     * [How to use]
     * 
     * @param info the info that need format
     * @return the formatted info
     */
    private String formatStackTrace(String info) {
        return info;
    }

    /** 
     * [Description]
     * resolve log path
     * [How to use]
     * 
     * @return log path
     */
    private String resolveLogPath() {
        String path = null;
        if (mLogPath == null) {
            try {
                // A null log path falls back to the app cache dir. If that lookup fails, null is
                // returned and callers skip reading or saving.
                path = mContext.getCacheDir().toString();
            } catch (Exception e) {
                // do nothing
            }
        } else {
            path = mLogPath;
        }

        return path;
    }

    /** 
     * [Description]
     * resolve log file name, that i use the format like this: 
     * "crash--%d-%d-%d-%d.%d.%d%s", Year, Month, Day, Hour24, Minute, Second
     * [How to use]
     * 
     * @return file name of the log file name, 
     */
    private String resolveLogFileName() {
        String fileName = null;
        try {
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so January is written as 1. Fields are not
            // zero-padded, so 9 seconds appears as "9".
            fileName = String.format("crash--%d-%d-%d-%d.%d.%d%s", 
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH) + 1, 
                    now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    now.get(Calendar.SECOND),
                    CRASH_REPORTER_EXTENSION);
        } catch (Exception e) {
            // do nothing
        }

        return fileName;
    }
    
    /** 
     * [Description]
     * check current crash cache size, you can remember to call this function 
     * before save the crash info
     * [How to use]
     */    
    private void checkCacheSize() {
        String cachePath = resolveLogPath();
        if (cachePath != null) {
            long cacheSize = StoreUtils.getFileSize(cachePath);
            // ">=" means a folder of exactly the limit is cleared. With the default, that is
            // 1,048,576 bytes.
            if (cacheSize >= mCrashCacheSize) {
                boolean ret = StoreUtils.DeleteFolder(cachePath);
                LogUtils.d(TAG, "the cache size is rearch max size, we will clear it, clear: " + ret);
            }
        }
    }
    
    /** 
     * [Description]
     * print properties as key=value lines to the writer
     * [How to use]
     * 
     * @param properties properties that need print
     * @param writer the writer
     */
    private void printProperties(Properties properties, PrintWriter writer) {
        @SuppressWarnings("rawtypes")
        Enumeration keys = properties.propertyNames();    
        while (keys.hasMoreElements()) {
            // propertyNames() also lists default keys, but get() does not see defaults, which is
            // why a null value is possible below.
            String key = (String)keys.nextElement();
            writer.print(key);
            writer.print('=');
            String property = (String)properties.get(key);
            if (property == null) {
                property = "unknow.";
            }
            writer.println(property);
        }
    }
    
    /** 
     * [Description]
     * restart current app, it will restart the app that crash occured
     * so if you want to init some configurations when app is restart, maybe you can
     * do it here
     * [How to use]
     */
    private void autoRestart() {
        Intent intent = new Intent(mContext, CrashReportActivity.class);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity on every
        // call. That is why cancel() below matches an alarm set by an earlier crash.
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
        // The count is raised before the check so this crash is included. With RESTART_COUNT at 3,
        // the first two consecutive crashes restart the app and the third only kills it. Only
        // cleanReStartCount sets it back to 0.
        recordReStartCount();
        if (isReStartTooMany()) {
            // Removes any restart alarm still pending from the previous crash so no further launch
            // happens.
            mgr.cancel(restartIntent);
            selfKill();
        } else {
            // The alarm fires about 300 ms after the process is killed on the next line, and it
            // starts CrashReportActivity in a new process. RTC does not wake a sleeping device, so
            // the launch can wait until the device is awake.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
            LogUtils.d(TAG, "we restart the app");
            selfKill();
        }
    }
    
    /** 
     * [Description]
     * kill current process
     * [How to use]
     */
    public void selfKill() {
        // System.exit only takes effect if the kill has not already ended the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
    
    public interface CrashReportCallBack {
        public void reports(File crashFile);
    }
}
