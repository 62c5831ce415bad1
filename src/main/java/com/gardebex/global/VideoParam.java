/*
 * Holds a module name and a grade type, starting at 1, in a singleton created at class load; the
 * values live only in memory, and setInstance swaps the whole object.
 */
package com.gardebex.global;

/**
 * 当前模块参数
 */
public class VideoParam {
    private static VideoParam instance = new VideoParam();
    /**
     * 模块名
     */
    private String mModuelName;

    /**
     * 默认年级类型
     */
    private int mGradeType = 1;

    private VideoParam() {
        
    }
    
    public static VideoParam getInstance() {
        return instance;
    }

    public String getModuelName() {
        return mModuelName;
    }

    public void setModuelName(String mModuelString) {
        this.mModuelName = mModuelString;
    }

    /**
     * Returns whatever setGradeType last stored, not a fixed default.
     */
    public int getDefaultGradeType() {
        return mGradeType;
    }

    public void setGradeType(int mGradeType) {
        this.mGradeType = mGradeType;
    }

    public static void setInstance(VideoParam instance) {
        VideoParam.instance = instance;
    }
}
