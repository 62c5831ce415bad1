/*
 * Carries a pack header's data type, file type, checksum, size, video type and raw file-name bytes
 * in public fields, which can be set through the setters or written directly; LibReader's
 * getPackHeader methods return this type.
 */
package com.gardebex.syncommon.jni;

public class PackHeader {
    public int ulDataType;
    public int ulFileType;
    public int ulCheckSum;
    public int ulFileSize;
    public int ulVideoType;

    public byte[] ucFileName;

    public void setCheckSum(int checkSum) {
        this.ulCheckSum = checkSum;
    }

    public void setFileSize(int fileSize) {
        this.ulFileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.ulFileType = fileType;
    }

    public void setDataType(int dataType) {
        this.ulDataType = dataType;
    }

    public void setVideoType(int videoType) {
        this.ulVideoType = videoType;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setFileName(byte[] name) {
        this.ucFileName = name;
    }
}
