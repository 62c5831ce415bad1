/*
 * Holds one menu entry as a mutable record whose fields are filled through setters and read back
 * through getters, with no checks on any value; LibReader's getMenuContent and getMenuContentEx
 * return lists of these. Offsets and lengths are stored exactly as given, and menuClass is kept by
 * reference. Most int fields start at 0, the three ID fields start at -1, and menuShowAttr starts
 * true, so a fresh object reads the same as one whose setters were called with those values.
 */
package com.gardebex.syncommon.jni;

public class MenuContent {
    /**
     * the attribute of every menu,it means that every menu exists or not.
     * means that will judge the menu whether shows or not.
     */
    private boolean menuShowAttr = true;
    /**
     * Each offset pairs with a length: titleOffsetAddr with titleLenth, contentOffsetAddr with
     * contentLenth, and dataOffset with dataLenth; the class keeps them independent and never
     * checks sign, overlap or bounds.
     */
    private int titleOffsetAddr;
    private int titleLenth;
    private int contentOffsetAddr;
    private int contentLenth;
    private int dataOffset;
    private int dataLenth;
    private int attribute;
    private int attributeEx;
    private int index;
    private int timer;
    private int classType;
    /**
     * src and audioPath stay null until their setters are called.
     */
    private String src;

    /**
     * The setter stores the caller's array reference, so later writes to that array by anyone
     * holding it show through getMenuClass.
     */
    private byte[] menuClass;
    private int dataSerial;

    private String audioPath;
    //自由阅读音频id
    private int ulAudioID = -1;
    private int ulDownStartID = -1;
    private int ulDownEndID = -1;

    public void setTitleOffsetAddr(int toa) {
        this.titleOffsetAddr = toa;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTitleLenth(int tl) {
        this.titleLenth = tl;
    }

    public void setContentOffsetAddr(int coa) {
        this.contentOffsetAddr = coa;
    }

    public void setContentLenth(int cl) {
        this.contentLenth = cl;
    }

    public void setDataOffset(int doffset) {
        this.dataOffset = doffset;
    }

    public void setDataLenth(int dl) {
        this.dataLenth = dl;
    }

    public void setAttribute(int arr) {
        this.attribute = arr;
    }

    public void setAttributeEx(int arr) {
        this.attributeEx = arr;
    }

    public void setIndex(int inde) {
        this.index = inde;
    }

    public void setMenuClass(byte[] mc) {
        this.menuClass = mc;
    }

    public void setTimer(int t) {
        this.timer = t;
    }

    public void setDataSerial(int ds) {
        this.dataSerial = ds;
    }

    public void setAudioId(int id) {
        this.ulAudioID = id;
    }

    public void setDownStartID(int id) {
        this.ulDownStartID = id;
    }

    public void setDownEndID(int id) {
        this.ulDownEndID = id;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException and leaves the old value in place.
     */
    public void setMenuShowAttr(Boolean attr) {
        this.menuShowAttr = attr;
    }

    public int getTitleOffsetAddr() {
        return this.titleOffsetAddr;
    }

    public int getTitleLenth() {
        return this.titleLenth;
    }

    public int getContentOffsetAddr() {
        return this.contentOffsetAddr;
    }

    public int getContentLenth() {
        return this.contentLenth;
    }

    public int getDataOffset() {
        return this.dataOffset;
    }

    public int getDataLenth() {
        return this.dataLenth;
    }

    public byte[] getMenuClass() {
        return this.menuClass;
    }

    public int getAttribute() {
        return this.attribute;
    }

    public int getAttributeEx() {
        return this.attributeEx;
    }

    public int getIndex() {
        return this.index;
    }

    public int getTimer() {
        return this.timer;
    }

    public int getDataSerial() {
        return this.dataSerial;
    }

    public int getAudioId() {
        return this.ulAudioID;
    }

    public int getDownStartID() {
        return this.ulDownStartID;
    }

    public int getDownEndID() {
        return this.ulDownEndID;
    }

    public boolean getMenuShowAttr() {
        return menuShowAttr;
    }
}
