/*
 * Carries the description of one data unit: its type, difficulty, time and score, the address and
 * size of its content, a menu class byte array, an index, several ids and a serial number. Values
 * go in through setters and come out through matching getters unchanged, and nothing is computed
 * or checked.
 */
package com.gardebex.syncommon.jni;

/**
 * 存储各功能内容索引
 */
public class BasicDataInfo {
    //单元类型
    private int type = -1;
    //单元难度
    private int difficulty;
    //单元消耗的时间
    private int time;
    //单元分数
    private int score;
    //数据内容相对地址
    private int address;
    //数据内容的长度
    private int size;
    //单元菜单分级
    private byte[] menuClass;
    //ST关键词索引
    private int sTIndex;

    /**
     * These two ids, like type and the two audio ids, start at -1 rather than 0, so a getter
     * returning -1 shows the setter was never called. The other ints start at 0.
     */
    private int keyId = -1;
    private int phraseId = -1;

    private int audioId = -1;
    private int audioTxtId = -1;
    //序号
    private int serial;

    public void setType(int _type) {
        type = _type;
    }

    public void setDifficulty(int _difficulty) {
        difficulty = _difficulty;
    }

    public void setTime(int _time) {
        time = _time;
    }

    public void setScore(int _score) {
        score = _score;
    }

    public void setAddress(int _address) {
        address = _address;
    }

    public void setSize(int _size) {
        size = _size;
    }

    /**
     * Keeps the caller's array itself, not a copy, and getMenuClass returns that same array, so
     * changes made by either side are seen by both. Null is stored as given.
     */
    public void setMenuClass(byte[] _menuClass) {
        menuClass = _menuClass;
    }

    public void setSTIndex(int _sTIndex) {
        sTIndex = _sTIndex;
    }

    public void setKeyId(int _keyId) {
        keyId = _keyId;
    }

    public void setPhraseId(int _phraseId) {
        phraseId = _phraseId;
    }

    public void setAudioId(int _audioId) {
        audioId = _audioId;
    }

    public void setAudioTxtId(int _audioTxtId) {
        audioTxtId = _audioTxtId;
    }

    public void setSerial(int _serial){
        serial = _serial;
    }

    public int getType() {
        return type;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public int getAddress() {
        return address;
    }

    public int getSize() {
        return size;
    }

    public byte[] getMenuClass() {
        return menuClass;
    }

    public int getSTIndex() {
        return sTIndex;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getPhraseId() {
        return phraseId;
    }

    public int getAudioId() {
        return audioId;
    }

    public int getAudioTxtId() {
        return audioTxtId;
    }

    public int getSerial(){ return serial; }
}
