/*
 * Holds six int values describing a click reading entry, plus a fixed struct size constant of 52.
 * Each setter just assigns its public field.
 */
package com.gardebex.syncommon.jni;

/**
 * 点读类型信息结构
 */
public class ClickReadingInfo {
    /** ClickReadingInfo的结构大小 */
    public static final int CLICK_INFO_STRUCT_SIZE = 52;

    /** 点读类型 */
    public int ulType;
    /** 点读模块 */
    public int ulModule;
    /** 单元号 */
    public int ulUnit;
    /** 课号 */
    public int ulLesson;
    /** 点读起始页 */
    public int ulStartPage;
    /** 点读终止页 */
    public int ulEndPage;

    /** 点读类型 */
    public void setType(int _ulType) {
        // No setter checks its value, so an end page below the start page, for example, is stored
        // as given.
        ulType = _ulType;
    }

    /** 点读模块 */
    public void setModule(int _ulModule) {
        ulModule = _ulModule;
    }

    /** 单元号 */
    public void setUnit(int _ulUnit) {
        ulUnit = _ulUnit;
    }

    /** 课号 */
    public void setLesson(int _ulLesson) {
        ulLesson = _ulLesson;
    }

    /** 点读起始页 */
    public void setStartPage(int _ulStartPage) {
        ulStartPage = _ulStartPage;
    }

    /** 点读终止页 */
    public void setEndPage(int _ulEndPage) {
        ulEndPage = _ulEndPage;
    }
}
