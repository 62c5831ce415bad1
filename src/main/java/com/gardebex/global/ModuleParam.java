/*
 * Holds the parameters of the current module in one shared, mutable singleton: module name,
 * open-file action, grade and school type, default grade, subject and press, and version and
 * extension names. Callers write values through the setters and read them elsewhere. Nothing is
 * persisted, so the values last only while the process lives. getSchoolType links the two types,
 * because a grade type of 1 forces the school type to 1.
 */
package com.gardebex.global;

/**
 * 当前模块参数
 */
public class ModuleParam {
    /**
     * Created eagerly at class load. setInstance can swap it, and any code that kept a reference
     * to the old object keeps using that object.
     */
    private static ModuleParam instance = new ModuleParam();
    /**
     * 模块名
     */
    private String mModuelName;

    /**
     * 打开文件的action
     */
    private String mOpenFileAction;

    /**
     * 默认年级类型
     */
    private int mGradeType = 1 ;
    
    /**
     * 默认学校类型
     */
    private int mSchoolType = Constants.DownloadCommod.MIDDLE_GRADE;
    /**
     * 保留的字段
     */
    private String reserve;
    /**
     * 是否同步
     */
    private boolean isSys;

    /**
     * 默认的年级名称
     */
    private String mDefaultGradeName;

    /**
     * 默认学科id
     */
    private int mDefaultSubjectId;
    
    /**
     * 默认学科名
     */
    private String mDefaultSubjectName;
    
    /**
     * 默认出版社
     */
    private String mDefaultPressName;

    /**
     * 模块版本号
     */
    private String versionName;
    /**
     * 拓展类型
     */
    private String extendName;

    /**
     * 清除打开文件的action
     */
    public void clean(){
        // Only the action is reset; every other field keeps its value between uses.
        mOpenFileAction = null;
    }
    
    private ModuleParam() {
        
    }
    
    public static ModuleParam getInstance() {
        return instance;
    }

    public String getModuelName() {
        return mModuelName;
    }

    public void setModuelName(String mModuelString) {
        this.mModuelName = mModuelString;
    }

    /**
     * Returns the current grade type, which starts at 1. Despite the name, setGradeType replaces
     * it.
     */
    public int getDefaultGradeType() {
        return mGradeType;
    }

    public void setGradeType(int mGradeType) {
        this.mGradeType = mGradeType;
    }

    public String getDefaultGradeName() {
        return mDefaultGradeName;
    }

    public void setDefaultGradeName(String mDefaultGradeName) {
        this.mDefaultGradeName = mDefaultGradeName;
    }

    public int getmDefaultSubjectId() {
        return mDefaultSubjectId;
    }

    public void setmDefaultSubjectId(int mDefaultSubjectId) {
        this.mDefaultSubjectId = mDefaultSubjectId;
    }

    public boolean isSynchronized() {
        return isSys;
    }

    public void setSynchronized(boolean isSynchronized) {
        this.isSys = isSynchronized;
    }

    public static void setInstance(ModuleParam instance) {
        ModuleParam.instance = instance;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getDefaultSubjectName() {
        return mDefaultSubjectName;
    }

    public void setDefaultSubjectName(String mDefaultSubjectName) {
        this.mDefaultSubjectName = mDefaultSubjectName;
    }

    public String getDefaultPressName() {
        return mDefaultPressName;
    }

    public void setDefaultPressName(String mDefaultPressName) {
        this.mDefaultPressName = mDefaultPressName;
    }

    public String getOpenFileAction() {
        return mOpenFileAction;
    }

    public void setOpenFileAction(String mOpenFileAction) {
        this.mOpenFileAction = mOpenFileAction;
    }


    /**
     * Reading has a side effect: when the grade type is 1, the stored school type is overwritten
     * with 1. For example, with the starting values of grade 1 and school 2, the first call
     * returns 1 and the field now holds 1. If the grade type is later set to 2, this still returns
     * 1 until setSchoolType is called.
     */
    public int getSchoolType() {
        //年级类型为1时，学校类型也取1
        if(mGradeType==1){
            mSchoolType=mGradeType;
        }
        return mSchoolType;
    }

    public void setSchoolType(int mSchoolType) {
        this.mSchoolType = mSchoolType;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

}
