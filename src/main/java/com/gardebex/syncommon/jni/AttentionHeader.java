/*
 * Holds one record of ten int values in four groups: the level count, address and length; the info
 * count, address and length; the content address and length; and the head address and length. Each
 * value has a setter and a getter that store and return it unchanged. There are no range or
 * consistency checks, so a negative length or an address past the data is kept as given. Fields
 * start at zero, so a getter called before its setter returns 0.
 */
package com.gardebex.syncommon.jni;

/**
 * 关注功能的属性表
 */
public class AttentionHeader {
    //级别个数
    private int classLevelNum;
    //级别的相对地址
    private int classLevelAddr;
    //级别的长度
    private int classLevelLen;

    //关注信息的个数
    private int attentionInforNum;
    //关注信息的相对地址
    private int attentionInforAddr;
    //关注信息的长度
    private int attentionInforLen;

    //关注内容的相对地址
    private int attentionContAddr;
    //关注内容的长度
    private int attentionContLen;

    //关注头的相对地址
    private int attentionHeadAddr;
    //关注头的长度
    private int attentionHeadLen;

    /**
     * Setter and getter names drop the class and attention prefixes of the fields, so setLevelNum
     * writes classLevelNum, which getLevelNum reads back.
     */
    public void setLevelNum(int _classLevelNum) {
        classLevelNum = _classLevelNum;
    }

    public void setLevelAddr(int _classLevelAddr) {
        classLevelAddr = _classLevelAddr;
    }

    public void setLevelLen(int _classLevelLen) {
        classLevelLen = _classLevelLen;
    }

    public void setInforNum(int _attentionInforNum) {
        attentionInforNum = _attentionInforNum;
    }

    public void setInforAddr(int _attentionInforAddr) {
        attentionInforAddr = _attentionInforAddr;
    }

    public void setInforLen(int _attentionInforLen) {
        attentionInforLen = _attentionInforLen;
    }

    public void setContAddr(int _attentionContAddr) {
        attentionContAddr = _attentionContAddr;
    }

    public void setContLen(int _attentionContLen) {
        attentionContLen = _attentionContLen;
    }

    public void setHeadAddr(int _attentionHeadAddr) {
        attentionHeadAddr = _attentionHeadAddr;
    }

    public void setHeadLen(int _attentionHeadLen) {
        attentionHeadLen = _attentionHeadLen;
    }

    /**
     * Getters only read fields, so calling them in any order returns the last value set.
     */
    public int getLevelNum() {
        return classLevelNum;
    }

    public int getLevelAddr() {
        return classLevelAddr;
    }

    public int getLevelLen() {
        return classLevelLen;
    }

    public int getInforNum() {
        return attentionInforNum;
    }

    public int getInforAddr() {
        return attentionInforAddr;
    }

    public int getInforLen() {
        return attentionInforLen;
    }

    public int getContAddr() {
        return attentionContAddr;
    }

    public int getContLen() {
        return attentionContLen;
    }

    public int getHeadAddr() {
        return attentionHeadAddr;
    }

    public int getHeadLen() {
        return attentionHeadLen;
    }
}
