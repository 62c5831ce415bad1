/*
 * Holds the counts of data content entries and key phrase entries, and the address and length of
 * each of those two tables. Values are stored and returned unchanged, without checks against one
 * another.
 */
package com.gardebex.syncommon.jni;

public class DataInfoHeader {
    //数据内容表个数
    private int dataNums;
    //搜索数据内容表个数
    private int keyPhraseNums;
    //数据内容表相对地址，即偏移值
    private int dataInfoAddr;
    //数据内容表长度
    private int dataInfoLen;
    //搜索关键词表相对地址，即偏移值
    private int keyPharaseAddr;
    //搜索关键词表长度
    private int keyPharaseLen;

    /**
     * A count is not tied to its table length here, so a count of 3 with a length of 0 is kept as
     * given.
     */
    public void setDataNums(int _num) {
        dataNums = _num;
    }

    public void setKeyPhraseNums(int _num) {
        keyPhraseNums = _num;
    }

    public void setDataInfoAddr(int _dataInfoAddr) {
        dataInfoAddr = _dataInfoAddr;
    }

    public void setDataInfoLenth(int _dataInfoLen) {
        dataInfoLen = _dataInfoLen;
    }

    public void setKeyPharaseAddr(int _keyPharaseAddr) {
        keyPharaseAddr = _keyPharaseAddr;
    }

    public void setKeyPharaseLenth(int _keyPharaseLen) {
        keyPharaseLen = _keyPharaseLen;
    }

    public int getDataNums() {
        return dataNums;
    }

    public int getKeyPhraseNums() {
        return keyPhraseNums;
    }

    public int getDataInfoAddr() {
        return dataInfoAddr;
    }

    public int getDataInfoLenth() {
        return dataInfoLen;
    }

    public int getKeyPharaseAddr() {
        return keyPharaseAddr;
    }

    /**
     * Reads the value written by setKeyPharaseLenth, whose name differs only in case.
     */
    public int getkeyPharaseLenth() {
        return keyPharaseLen;
    }
}
