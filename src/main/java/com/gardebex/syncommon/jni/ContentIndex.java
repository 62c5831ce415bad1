/*
 * Keeps a checksum, a block id and a block size, plus two address and length pairs, one for data
 * info and one for key phrases. Each pair is set and read through accessors.
 */
package com.gardebex.syncommon.jni;

/**
 * 存储各功能内容索引表
 */
public class ContentIndex {
    //数据结构校验码
    private int checkSum;
    //数据块标识
    private byte[] blockId;
    //数据块长度
    private int blockSize;
    //数据信息相对地址，即偏移值
    private int dataInfoAddr;
    //数据信息长度
    private int dataInfoLen;
    //搜索关键词相对地址，即偏移值
    private int keyPharaseAddr;
    //搜索关键词长度
    private int keyPharaseLen;

    public void setDataInfoAddr(int _dataInfoAddr) {
        dataInfoAddr = _dataInfoAddr;
    }

    public void setDataInfoLenth(int _dataInfoLen) {
        dataInfoLen = _dataInfoLen;
    }

    public void setKeyPharaseAddr(int _keyPharaseAddr) {
        keyPharaseAddr = _keyPharaseAddr;
    }

    public void setkeyPharaseLenth(int _keyPharaseLen) {
        keyPharaseLen = _keyPharaseLen;
    }

    public int getDataInfoAddr() {
        return dataInfoAddr;
    }

    public int getDataInfoLenth() {
        return dataInfoLen;
    }

    /**
     * Returns the value stored by setKeyPharaseAddr and is the only reader for that field.
     */
    public int getContentOffsetAddr() {
        return keyPharaseAddr;
    }

    public int getkeyPharaseLenth() {
        return keyPharaseLen;
    }

}
