/*
 * Holds a name as raw bytes and two address and length pairs, one for a word index array and one
 * for click reading units.
 */
package com.gardebex.syncommon.jni;

public class ClickReadingHeader {
    // 点读类型的名称
    public byte[] ucClickReadingName;
    // 关键词索引数组相对地址
    public int ulClickReadingWordAddr;
    // 关键词索引数组长度
    public int ulClickReadingWordLen;
    // 点读单元相对地址
    public int ulClickReadingAddr;
    // 点读单元长度
    public int ulClickReadingLen;

    /**
     * Fields are public and have no getters, so readers use them directly. The name array is
     * stored by reference.
     */
    public void setClickReadingName(byte[] _name) {
        ucClickReadingName = _name;
    }

    public void setClickReadingWordAddr(int _addr) {
        ulClickReadingWordAddr = _addr;
    }

    public void setClickReadingWordLen(int _len) {
        ulClickReadingWordLen = _len;
    }

    public void setClickReadingAddr(int _addr) {
        ulClickReadingAddr = _addr;
    }

    public void setClickReadingLen(int _len) {
        ulClickReadingLen = _len;
    }
}
