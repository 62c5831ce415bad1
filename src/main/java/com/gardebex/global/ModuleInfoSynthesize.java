/*
 * Maps module names to default selector drawables from the networkdata resources. The string
 * constants repeat the text of those in Constants.ModuleInfoSynthesize, so a name taken from
 * either class matches here. getDefaultPicByModuleName is the only method, and it compares names
 * by exact text.
 */
package com.gardebex.global;

import com.gardebex.networkdata.R;

public class ModuleInfoSynthesize {
    /** 背诵词库 */
    public static final String RECITEWORDS ="背诵词库";

    /** 可视复读  */
    public static final String VISUALREPETITION = "可视复读";

    /** 听力测试  */
    public static final String LISTENINGTEST ="听力测试";

    /**影视欣赏*/
    public static final String VIDEOAPPRECIATE = "影视欣赏";

    /**古文观止*/
    public static final String ANCIENTPROSE = "古文观止";

    /** 下载词典 */
    public static final String DOWNLOAD_DICT = "下载词典";

    /**  密卷点评  */
    public static final String EXAMCOMMENT="密卷点评";

    /**  专业词典  */
    public static final String DICT="专业词典";


    public static final String ELECTRICS_LAB = "电学实验室";


    public static final String PHOTICS_LAB = "光学实验室";


    public static final String CHEMSTRY_LAB = "化学实验室";


    public static final String MATH_LAB = "数学实验室";


    public static final String MECHANICS_LAB = "力学实验室";


    public static final String VIRTRALL_LAB = "虚拟实验室";


    public static final String HUANG_GANG_CLASSROOM = "黄冈课堂";
    /**
     * 黄冈课堂ID
     */
    public static final int HUANG_GANG_CLASSROOM_ID = 128;

    public static final String ELITE_CLASSROOM = "精华课堂";
    /**
     * 精华课堂ID
     */
    public static final int ELITE_CLASSROOM_ID = 130;



    public static final String NEW_ORIENTAL_CLASSROOM = "新东方课堂";
    /**
     * 新东方课堂ID
     */
    public static final int NEW_ORIENTAL_CLASSROOM_ID = 225;
    /**
     * 学科同步
     */
    public static final String NINESYNC = "学科同步";
    /**
     * 软件升级及工具
     */
    public static final String SOFTUPGRADE = "软件升级及工具";

    /**
     * Tests seven names in order with equals and returns the matching drawable. Every other name,
     * including DOWNLOAD_DICT, the labs, the classrooms, NINESYNC and SOFTUPGRADE, falls through
     * to the generic other selector. For example, LISTENINGTEST returns the listening selector and
     * DOWNLOAD_DICT returns the other selector. name must be non-null, because equals is called on
     * it.
     */
    public static int getDefaultPicByModuleName(String name) {
        if(name.equals(VISUALREPETITION)) {
            return R.drawable.networkdata_ralepas_selector;
        }else if(name.equals(RECITEWORDS)) {
            return R.drawable.networkdata_dictionary_selector;
        }else if(name.equals(LISTENINGTEST)) {
            return R.drawable.networkdata_listening_selector;
        }else if(name.equals(VIDEOAPPRECIATE)) {
            return R.drawable.networkdata_video_selector;
        }else if(name.equals(ANCIENTPROSE)) {
            return R.drawable.networkdata_ancient_selector;
        }else if(name.equals(DICT)) {
            return R.drawable.networkdata_dict_selector;
        }else if(name.equals(EXAMCOMMENT)) {
            return R.drawable.networkdata_exam_selector;
        }
        return R.drawable.networkdata_other_selector;
    }

}
