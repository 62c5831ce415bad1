/*
 * Groups app-wide constants into nested static holder classes: module display names and a few
 * numeric ids, book download states, device details, file extensions, a network error key and
 * storage roots. Module name strings act as keys that other code compares by exact text, so
 * editing one changes what matches. MachineInfo and Path take their values from Utils and
 * Environment once, at class initialization, and never refresh them. DownloadCommod.MIDDLE_GRADE
 * supplies ModuleParam's starting school type.
 */
package com.gardebex.global;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.gardebex.utils.DebugTool;
import com.gardebex.utils.Utils;

public final class Constants {
    /**
     * 模块名
     */
    public static class ModuleInfoSynthesize {
        /**
         * 学科同步
         */
        public static final String SYNC_NINE = "学科同步";
        /**
         * 学科同步id
         */
        public static final int SYNC_NINE_ID = 216;
        /**
         * 同步数学
         */
        public static final String SYN_MATH = "同步数学";
        /**
         * 同步数学id
         */
        public static final int SYN_MATH_ID = 217;
        /**
         * 同步英语
         */
        public static final String SYN_ENGLISH = "同步英语";
        /**
         * 同步英语id
         */
        public static final int SYN_ENGLISH_ID = 218;
        /**
         * 同步语文
         */
        public static final String SYN_CHINESE = "同步语文";
        /**
         * 同步语文id
         */
        public static final int SYN_CHINESE_ID = 219;

        /**
         * 可视复读
         */
        public static final String VISUAL_REPETITION = "可视复读";

        /**
         * 背诵词库
         */
        public static final String RECITE_WORDS = "背诵词库";

        /**
         * 听力测试
         */
        public static final String LISTENINGTEST = "听力测试";

        public static final String VIDEOAPPRECIATE = "影视欣赏";
        /**
         * 古文观止
         */
        public static final String ANCIENTPROSE = "古文观止";

        /**
         * 下载词典
         */
        public static final String DOWNLOAD_DICT = "下载词典";

        /**
         * 专业词典
         */
        public static final String DICT = "专业词典";

        public static final String ELECTRICS_LAB = "电学实验室";

        public static final String PHOTICS_LAB = "光学实验室";

        public static final String CHEMSTRY_LAB = "化学实验室";

        public static final String MATH_LAB = "数学实验室";

        public static final String MECHANICS_LAB = "力学实验室";

        public static final String VIRTRALL_LAB = "虚拟实验室";

        public static final String COMO_ENGLISH = "剑桥英语";

        public static final String HUANG_GANG_CLASSROOM = "黄冈课堂";
        
        /**
         * Numeric id paired with the name above. The standalone ModuleInfoSynthesize class
         * declares the same value, so the two copies need to change together.
         */
        public static final int HUANG_GANG_CLASSROOM_ID = 128;

        public static final String ELITE_CLASSROOM = "精华课堂";
        
        public static final int ELITE_CLASSROOM_ID = 130;

        public static final String CHINESE_CLASSROOM = "语文课堂";

        public static final String MATH_CLASSROOM = "数学课堂";

        public static final String ENGLISH_CLASSROOM = "英语课堂";

        public static final String NEW_ORIENTAL_CLASSROOM = "新东方课堂";
        
        public static final int NEW_ORIENTAL_CLASSROOM_ID = 225;

        public static final String ENGLISH_POINT = "英语点读";
        /**
         * 英汉词典有声版
         */
        public static final String ENGLISH_CHINESE_DIC = "英汉词典有声版";
        /**
         * 动漫词典
         */
        public static final String SCANNER_DIC = "动漫词典";
        /**
         * 奥数精讲
         */
        public static final String MATHEMATICAL_OLYMPIAD = "奥数精讲";

        public static final String FLASH_SCANNER = "我的动漫";
        
        /**
         * 宠物单词
         */
        public static final String PET_WORD = "宠物单词";
        
        /**
         * Holds the same text as PET_WORD, so a module name equal to one is equal to the other.
         */
        public static final String PET_WORDS = "宠物单词";
        
        /**
         * 密卷点评
         */
        public static final String EXAMCOMMENT = "密卷点评";
        /**
         * 软件升级及工具
         */
        public static final String SOFTUPGRADE = "软件升级及工具";
    }

    /**
     * 书籍下载的状态
     */
    public static class BookDownloadState {
        /**
         * Plain int codes rather than an enum, so any int can be passed where these are expected;
         * compare against these constants rather than literal numbers.
         */
        public static final int DownloadManager_STATUS_INIT = 0;
        public static final int DownloadManager_STATUS_UPDATE = 10023;
        public static final int DownloadManager_STATUS_DECOMPRESSING = 10024;
    }

    public static class MachineInfo {
        /**
         * These three are computed by Utils once, when MachineInfo is first initialized, and stay
         * fixed for the life of the process.
         */
        public static final String DEVICE_MODEL = Utils.getDeviceModel();
        public static final String DEVICE_OS_VERSION = Utils.getDeviceOsVersion();
        public static final String MACHINE_ID = Utils.getMachineId();

        /**
         * 获取模块版本名
         */
        public static String VersionName(Context mContext) {
            // This placeholder is returned when Utils throws NameNotFoundException. Only that
            // exception is caught; any other one still reaches the caller.
            String versionName="notFoundVersionName";
            try {
                versionName=Utils.getVersionName(mContext);
            } catch (PackageManager.NameNotFoundException e) {
                DebugTool.Loge("Ace", "==========================");
                DebugTool.Loge("Ace", "===========获取模块版本名失败==============");
                DebugTool.Loge("Ace", "==========================");
            }
            return versionName;
        }

    }

    public static class DownloadCommod {
        /**
         * Starting school type read by ModuleParam's field initializer. ModuleParam.getSchoolType
         * replaces it with 1 whenever the grade type is 1.
         */
        public static final int MIDDLE_GRADE = 2;
    }

    public static class FileExtension {
        /**
         * The extensions have no leading dot, so compare them with the text after a file name's
         * last dot.
         */
        public static final String ZIP = "zip";
        public static final String RAR = "rar";
    }

    /**
     * 网络错误错误的key值
     */
    public static class NetworkErrorKey {
        /**
         * 客户端连接服务器超时
         */
        public static final String CONNECTION_TIMEOUT_KEY = "E05";
    }

    public static class Path {
        /**
         * Storage roots captured once at class initialization; Global declares the same three
         * values separately.
         */
        public static final String SDCARD_PATH = Environment.getExternalFlashStorageDirectory().toString();
        public static final String DISK_A_PATH = Environment.getInternalStorageDirectory().toString();
        public static final String DISK_B_PATH = Environment.getExternalStorageDirectory().toString();
    }

}
