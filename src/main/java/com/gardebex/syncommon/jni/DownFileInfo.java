/*
 * Holds ids and a data type for a downloadable file, plus its name as raw bytes that
 * getFileNameStr turns into a String.
 */
package com.gardebex.syncommon.jni;

import java.io.UnsupportedEncodingException;

/**
 * 下载文件信息
 */
public class DownFileInfo {
    public int ulFileID;

    public byte[] ucFileName;
    public String fileNameStr;

    /** 简介(文字)ID */
    public int ulIntroduceID;

    /** 大图片ID */
    public int ulBigPicID;

    /** 小图片ID */
    public int ulSmallPicID;

    /** 数据类型 */
    public int ulDataType;

    public void setDataType(int _ulDataType) {
        ulDataType = _ulDataType;
    }
    public void setSmallPicID(int _ulSmallPicID) {
        ulSmallPicID = _ulSmallPicID;
    }
    public void setBigPicID(int _ulBigPicID) {
        ulBigPicID = _ulBigPicID;
    }
    public void setIntroduceID(int _ulIntroduceID) {
        ulIntroduceID = _ulIntroduceID;
    }
    public void setFileID(int _ulFileID) {
        ulFileID = _ulFileID;
    }
    public void setFileName(byte[] _fileName) {
        ucFileName = _fileName;
    }

    // 文件名以GBK编码存储，首次调用时解码并缓存
    public String getFileNameStr() {
        // Decoding runs only while no string is cached, so after the first success later
        // setFileName calls do not change the result. A null byte array makes the String
        // constructor throw NullPointerException.
        if (fileNameStr == null) {
            try {
                fileNameStr = new String(ucFileName, "GBK");
            } catch (UnsupportedEncodingException e) {
                // On failure the cache stays null, so null is returned and the next call tries
                // again.
                e.printStackTrace();
            }
        }
        return fileNameStr;
    }
}
