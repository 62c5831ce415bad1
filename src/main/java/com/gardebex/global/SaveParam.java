/*
 * Keeps a selection of module name, grade type, grade, subject and press in a process-wide
 * singleton so it can be restored later. Either save overload writes the fields, and restroe
 * reports whether there is anything to restore.
 */
package com.gardebex.global;

import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.SiftInfo;
import com.gardebex.pojo.SiftSubjectInfo;

public class SaveParam {
	private static SaveParam instance = new SaveParam();
	
	/**
     * 模块名
     */
    private String mModuelName;
    
    /**
     * 默认年级类型
     */
    private int mGradeType = 1;
    
    /**
     * 年级
     */
    private GradeInfo mGradeInfo;

    /**
     * 学科
     */
    private SiftSubjectInfo mSiftSubjectInfo;

    /**
     * 出版社
     */
    private SiftInfo mSiftInfo;
    
    private SaveParam() {
        
    }
    
    public static SaveParam getInstance() {
        return instance;
    }
    
    /**
     * Overwrites all five fields; a null argument clears the matching one.
     */
    public void save(String moduelName, int gradeType, GradeInfo gradeInfo, SiftSubjectInfo siftSubjectInfo, SiftInfo siftInfo) {
        setModuelName(moduelName);
        setGradeType(gradeType);
        setGradeInfo(gradeInfo);
        setSubjectInfo(siftSubjectInfo);
        setPressInfo(siftInfo);
    }

    /**
     * Returns true when at least one of grade, subject or press is set. Module name and grade type
     * are ignored, so after only setModuelName it still returns false.
     */
    public boolean restroe() {
        if (mGradeInfo != null || mSiftSubjectInfo != null || mSiftInfo != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Updates only the three selections and leaves the module name and grade type as they were.
     */
    public void save(GradeInfo gradeInfo, SiftSubjectInfo siftSubjectInfo, SiftInfo siftInfo) {
        setGradeInfo(gradeInfo);
        setSubjectInfo(siftSubjectInfo);
        setPressInfo(siftInfo);
    }

    public String getModuelName() {
        return mModuelName;
    }

    public void setModuelName(String mModuelString) {
        this.mModuelName = mModuelString;
    }

    public int getGradeType() {
        return mGradeType;
    }

    public void setGradeType(int mGradeType) {
        this.mGradeType = mGradeType;
    }

    /**
     * Replaces the singleton; references taken earlier still point at the old object.
     */
    public static void setInstance(SaveParam instance) {
        SaveParam.instance = instance;
    }

    public SiftSubjectInfo getSubjectInfo() {
        return mSiftSubjectInfo;
    }

    public void setSubjectInfo(SiftSubjectInfo siftSubjectInfo) {
        this.mSiftSubjectInfo = siftSubjectInfo;
    }

    public GradeInfo getGradeInfo() {
        return mGradeInfo;
    }


    public void setGradeInfo(GradeInfo mGradeInfo) {
        this.mGradeInfo = mGradeInfo;
    }

    public SiftInfo getPressInfo() {
        return mSiftInfo;
    }

    public void setPressInfo(SiftInfo siftInfo) {
        this.mSiftInfo = siftInfo;
    }
	
}
