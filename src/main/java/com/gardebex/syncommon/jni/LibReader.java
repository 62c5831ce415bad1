/*
 * Declares a Java front end for reading one book-data file by path, where every lookup except
 * getDataOffset is a native method returning raw bytes, a list, or one of this package's holder
 * classes such as MenuHeader, MenuContent, PackHeader and WaistInfoBlock. The static block loads
 * both native libraries when the class is first initialised, before any native method can be
 * bound. Several lookups come as plain and Ex pairs, and the Ex form takes extra arguments such as
 * p2pMode, a length or a position.
 */
package com.gardebex.syncommon.jni;

import java.util.ArrayList;

public class LibReader {
    static {
        System.loadLibrary("Decrypt");
        System.loadLibrary("SynCommonReader");
    }

    /**
     * Returns 0 for every path, including null, without opening the file; the argument is never
     * read.
     */
    public int getDataOffset(String strFilePath) {
        return 0;
    }

    /**
     * Native: the body lives in the libraries loaded above, so what it returns or throws for a
     * missing or unreadable path is not visible from Java.
     */
    public native DataInfoHeader getDataInfoHeader(String filePath, int p2pMode);

    public native InfoHeader getInfoHeader(String strFilePath);

    public native InfoHeader getInfoHeaderEx(String strFilePath, int p2pMode);

    public native BasicDataInfo getContentBasicInfo(String strFilePath, int iResId);

    public native BasicDataInfo getContentBasicInfoEx(String strFilePath, int p2pMode, int iResId);

    public native ArrayList<BasicDataInfo> getBasicDataInfo(String strFilePath, int iArrayLen, int iResId);

    public native ArrayList<MenuContent> getMenuContent(String strFilePath, int menuIndex, int arrayLength);

    public native ArrayList<MenuContent> getMenuContentEx(String strFilePath, int p2pMode, int menuIndex, int arrayLength);

    public native ClickReadingHeader getClickReadingHeader(String strFilePath, int p2pMode, int menuIndex);

    public native DataIndex getDataIndex(String strFilePath, int p2pMode, int menuIndex);

    public native DataIndex getMathBookPtrDataIndex(String strFilePath);

    public native ClickReadingInfo getClickReadingData(String strFilePath, int p2pMode, int resId);

    public native byte[] getContentData(String strFilePath, int p2pMode, int resId);

    public native byte[] getMenuTitle(String strFilePath, int p2pMode, int resId, int iLength);

    public native byte[] getBookCover(String strFilePath, int p2pMode, int resId, int iLength);

    public native byte[] getBookCoverEx(String strFilePath, int p2pMode, int resId, int bookCoverPos, int iLength);

    public native byte[] getDownIntroduceData(String strFilePath, int p2pMode, int resId);

    public native byte[] getResPackName(String strFilePath, int p2pMode, int resId);

    public native byte[] getDataByTypeAndID(String strFilePath, int p2pMode, int resId);

    public native byte[] getDataByTypeAndIDEx(String strFilePath, int p2pMode, int resId, int iSize);

    public native MenuHeader getMenuHeader(String strFilePath);

    public native MenuHeader getMenuHeaderEx(String mathbook_path, int mathbook_size);

    public native PackHeader getPackHeader(String filePath);

    public native PackHeader getPackHeaderEx(String filePath, int length);

    public native WaistInfoBlock getWaistInfoBlock(String filepath);

    public native ArrayList<DownFileInfo> getDownFileInfo(String filepath, int fileNumStart, int index, int fileTotal);

    public native ArrayList<WaistcoatFileUnite> getUniteFileInfo(String filepath, int fileNumStart, int uniteFileNum);

    public native WaistUniteHead getWaistUniteHead(String filepath, int uniteInfoAddr, int pos);

    public native ArrayList<WaistUniteMenuItem> getWaistUniteMenuItem(String filepath, int menuIndexAddr, int menuNum);

    public native AttentionHeader getAttentionHeader(String filePath, int resourceId);
}
