/*
 * Holds one address and length pair in public fields, which can be set directly or through the
 * setters.
 */
package com.gardebex.syncommon.jni;

public class DataIndex {
    public int dataAddr;
    public int dataLen;

    public void setDataAddr(int _addr){
        dataAddr = _addr;
    }

    public void setDataLen(int _len){
        dataLen = _len;
    }
}
